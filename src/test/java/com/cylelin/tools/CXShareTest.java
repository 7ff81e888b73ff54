package com.cylelin.tools;

import static org.junit.Assert.assertEquals;


import org.robolectric.RuntimeEnvironment;

import com.cylelin.bean.ShopCarBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CXShareTest {
	private final CXShare share = CXShare.getInstance(RuntimeEnvironment.getApplication());

	@Test
	public void cartTextFollowsAddUpdateDeleteAndClear() {
		assertEquals("[]", share.getShopCarData());
		assertEquals(0, share.getShopCarSize());

		share.addShopCar("110102", 1, "7");
		share.addShopCar("110102", 2, "7");
		share.addShopCar("2005", 1, "9");
		assertEquals("[{\"itemtype\":1,\"refmainitemid\":110102,\"itemcount\":3,\"itemId\":110102},"
				+ "{\"itemtype\":1,\"refmainitemid\":2005,\"itemcount\":1,\"itemId\":2005}]", share.getShopCarData());
		assertEquals(2, share.getShopCarSize());
		assertEquals("9", share.getProductFromId("2005"));
		assertEquals("0", share.getProductFromId("1"));

		// ShopCart's edit: the priced bean (main items, gifts nested) replaces the stored cart
		ShopCarBean bean = new ShopCarBean();
		bean.shopCarItems = new ArrayList<ShopCarBean.ShopCarItem>();
		ShopCarBean.ShopCarItem item = new ShopCarBean.ShopCarItem();
		item.itemtype = "1";
		item.itemcode = "2005";
		item.itemmaincode = "2000";
		item.count = 4;
		item.giftCarItems = new ArrayList<ShopCarBean.ShopCarItem>();
		item.giftCarItems.add(new ShopCarBean.ShopCarItem());
		bean.shopCarItems.add(item);
		share.upDataShopCar(bean);
		assertEquals("[{\"itemtype\":1,\"refmainitemid\":2000,\"itemcount\":4,\"itemId\":2005}]", share.getShopCarData());
		assertEquals(1, share.getShopCarSize());

		bean.shopCarItems.remove(item);
		share.upDataShopCar(bean);
		assertEquals("[]", share.getShopCarData());
		share.upDataShopCar((ShopCarBean) null);
		assertEquals("[]", share.getShopCarData());

		share.addShopCar("2005", 1, "9");
		share.clearShopCar();
		assertEquals("[]", share.getShopCarData());
		assertEquals(0, share.getShopCarSize());
	}
}
