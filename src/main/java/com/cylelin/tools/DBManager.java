package com.cylelin.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 省市县地区库：首次打开时由assets/region.tsv（级别、编号、名称、上级编号、拼音）建表
 */
public class DBManager {
	private final Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public SQLiteDatabase openDatabase() {
		synchronized (DBManager.class) {
			try {
				database = context.openOrCreateDatabase("region.db", Context.MODE_PRIVATE, null);
				if (database.getVersion() == 0) {
					load();
				}
			} catch (Exception e) {
				e.printStackTrace();
				closeDatabase();
				database = null;
			}
		}
		return database;
	}

	private void load() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("region.tsv"), "UTF-8"));
		database.beginTransaction();
		try {
			database.execSQL("create table province_table(ProvinceId text, ProvinceName text, PYCode text)");
			database.execSQL("create table city_table(CityId text, CityName text, ProvinceId text, PYCode text)");
			database.execSQL("create table county_table(CountyId text, CountyName text, CityId text, PYCode text)");
			SQLiteStatement[] insert = { database.compileStatement("insert into province_table values(?,?,?)"),
					database.compileStatement("insert into city_table values(?,?,?,?)"),
					database.compileStatement("insert into county_table values(?,?,?,?)") };
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t");
				int level = Integer.parseInt(f[0]);
				insert[level - 1].bindAllArgsAsStrings(level == 1 ? new String[] { f[1], f[2], f[4] }
						: new String[] { f[1], f[2], f[3], f[4] });
				insert[level - 1].executeInsert();
			}
			database.setVersion(1);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			in.close();
		}
	}

	public boolean isOpen() {
		return database != null && database.isOpen();
	}

	/** 城市名对应的城市编号，没有时为null */
	public String selectCityId(String cityName) {
		Cursor cursor = database.rawQuery("select CityId from city_table where CityName=?", new String[] { cityName });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 按拼音排列的城市（名称, 编号），每个首字母前插一行字母；flag不为0时不含港澳台
	 */
	public ArrayList<BasicNameValuePair> selectAllCity(int flag) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		Cursor cursor = database.rawQuery("select CityName, CityId, PYCode from city_table order by PYCode", null);
		String letter = "";
		while (cursor.moveToNext()) {
			String id = cursor.getString(1);
			// 编号第3位为大区，7、8为港澳台
			if (flag != 0 && id.charAt(2) > '6') {
				continue;
			}
			String first = cursor.getString(2).substring(0, 1).toUpperCase();
			if (!first.equals(letter)) {
				letter = first;
				list.add(new BasicNameValuePair(letter, ""));
			}
			list.add(new BasicNameValuePair(cursor.getString(0), id));
		}
		cursor.close();
		return list;
	}

	public void closeDatabase() {
		if (isOpen()) {
			database.close();
		}
	}
}
