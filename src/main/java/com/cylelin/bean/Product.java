package com.cylelin.bean;

/**
 * A product row of a product list; sign is the badge code "0"..."9".
 */
public class Product {
	/**图片地址*/
	private String imageUrl;
	/**商品编号*/
	private String productCode;
	/**商品名称*/
	private String name;
	/**价格*/
	private String price;
	/**标识*/
	private String sign;
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * The price is kept as text, and nothing here parses or rounds it.
	 */
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * sign is the badge code "0" to "9", held as text, and no range check happens on set.
	 */
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
}
