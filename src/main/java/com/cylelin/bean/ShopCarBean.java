package com.cylelin.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: ShopCarBean
 * @Description: 购物车中的全部信息
 */
public class ShopCarBean implements Serializable {
	/**购物车中商品总数*/
	public int itemcount;
	/**购物车中商品总实际价格*/
	public String amount;
	/**购物车中商品总返现金额*/
	public String backmoney;
	/**购物车中商品总优惠金额*/
	public String preamount;
	/**购物车中商品总重量*/
	public String weight;
	/**购物车中商品详情*/
	public ArrayList<ShopCarItem> shopCarItems;
	
	/**
	 * @ClassName: ShopCarItem
	 * @Description: 购物车中每个商品的信息
	 */
	public static class ShopCarItem implements Serializable {
		/**该商品类别 1：商品 其他：礼品*/
		public String itemtype;
		/**商品条码*/
		public String itemcode;
		/**商品的主码*/
		public String itemmaincode;
		/**商品名称*/
		public String name;
		/**商品图片Url*/
		public String imgurl;
		/**商品现价*/
		public String price;
		/**商品数量*/
		public int count;
		/**商品总价*/
		public String totalprice;
		/**商品相关的礼品列表*/
		public ArrayList<ShopCarItem> giftCarItems;
	}
}
