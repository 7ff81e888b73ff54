package com.cylelin.bean;

/**
 * A product of a special (promotion topic).
 */
public class Special {
	/**图片地址*/
	private String imgUrl;
	/**商品编号*/
	private String itemcode;
	/**商品名称*/
	private String name;
	/**价格*/
	private String price;
	/**标识*/
	private String sign;
	/**
	 * Same fields as Product but named imgUrl and itemcode, so map them by name, not by position.
	 */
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
}
