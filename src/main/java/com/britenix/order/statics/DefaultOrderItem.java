/*
 * Holds one ordered item's code, name, price, quantity, colour and size, all as strings. Every
 * setter turns null into "", so once a field has been set its getter never returns null. A getter
 * on a field that was never set still returns null, because the fields start unset.
 */
package com.britenix.order.statics;

/**
 * 订单中的一个商品，setter 把 null 换成 ""
 */
public class DefaultOrderItem {
	/**
	 * 商品编号
	 */
	private String code;
	/**
	 * 商品名称
	 */
	private String name;
	/**
	 * 单价
	 */
	private String price;
	/**
	 * 数量
	 */
	private String quantity;
	/**
	 * 颜色
	 */
	private String color;
	/**
	 * 尺码
	 */
	private String size;

	/**
	 * Price and quantity are kept as text, so any arithmetic on them needs the caller to parse
	 * them first.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code == null ? "" : code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price == null ? "" : price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity == null ? "" : quantity;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color == null ? "" : color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size == null ? "" : size;
	}
}
