/*
 * Holds one favourite product: image URL, product code, name, price and the date it was saved.
 */
package com.cylelin.bean;

/**
 * A product in the favourites list.
 */
public class Favorite {
	/**收藏日期*/
	private String data;
	/**图片地址*/
	private String imgUrl;
	/**商品编号*/
	private String itemcode;
	/**商品名称*/
	private String name;
	/**价格*/
	private String price;
	/**
	 * The saved date can be set, but this class offers no getter for it.
	 */
	public void setData(String data) {
		this.data = data;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getItemcode() {
		return itemcode;
	}
	public void setItemcode(String itemcode) {
		this.itemcode = itemcode;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Price is kept as text, as received.
	 */
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
