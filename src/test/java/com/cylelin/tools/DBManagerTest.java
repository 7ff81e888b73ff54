package com.cylelin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	/** MoreCityActivity's titleSet for flag 0 and for other flags */
	static final List<Integer> TITLES0 = Arrays.asList(0, 13, 37, 66, 87, 91, 102, 114, 161, 190, 196, 227, 236, 253,
			263, 280, 283, 318, 340, 360, 389, 418);
	static final List<Integer> TITLES1 = Arrays.asList(0, 12, 36, 65, 86, 90, 101, 113, 160, 189, 195, 226, 235, 252,
			262, 279, 282, 317, 338, 358, 386, 415);

	private final DBManager db = new DBManager(RuntimeEnvironment.getApplication());

	@Test
	public void cityListHasLetterRowsAtTitlePositions() {
		db.openDatabase();
		ArrayList<BasicNameValuePair> all = db.selectAllCity(0), stock = db.selectAllCity(1);
		assertEquals(TITLES0, headers(all));
		assertEquals(TITLES1, headers(stock));
		assertEquals("A", all.get(0).getName());
		assertEquals("Z", all.get(418).getName());
		assertEquals(all.size() - 3, stock.size());
		assertTrue(names(all).containsAll(Arrays.asList("香港", "澳门", "台湾", "北京市", "广州市")));
		assertTrue(!names(stock).contains("香港") && names(stock).contains("北京市"));
		db.closeDatabase();
	}

	@Test
	public void cityNamesMapToIdsAndAddressTablesHoldCounties() {
		SQLiteDatabase database = db.openDatabase();
		assertTrue(db.isOpen());
		assertEquals("101101", db.selectCityId("北京市"));
		assertEquals("104104101", db.selectCityId("广州市"));
		assertEquals("105100", db.selectCityId("重庆市"));
		assertNull(db.selectCityId("不存在市"));
		Cursor c = database.rawQuery("select CityId from county_table where CountyName=?", new String[] { "海淀区" });
		assertTrue(c.moveToFirst());
		assertEquals("101101", c.getString(0));
		c.close();
		c = database.rawQuery("select c.CityName from city_table c, province_table p where c.ProvinceId=p.ProvinceId"
				+ " and p.ProvinceName=? order by c.PYCode", new String[] { "广东省" });
		assertEquals(21, c.getCount());
		c.close();
		db.closeDatabase();
		assertTrue(!db.isOpen());
	}

	private static List<Integer> headers(ArrayList<BasicNameValuePair> list) {
		List<Integer> at = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getName().matches("[A-Z]"))
				at.add(i);
		return at;
	}

	private static List<String> names(ArrayList<BasicNameValuePair> list) {
		List<String> names = new ArrayList<String>();
		for (BasicNameValuePair p : list)
			names.add(p.getName());
		return names;
	}
}
