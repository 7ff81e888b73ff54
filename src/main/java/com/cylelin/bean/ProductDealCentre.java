/*
 * Holds one line of a checkout: product code, name, image, unit price, count, line total and stock
 * status. Gifts are lines of this same type held in giftList, and itemmaincode holds a main
 * product code. All values are stored as given.
 */
package com.cylelin.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A checkout line; itemtype "1" is a product, other types are gifts kept in the product's giftList.
 */
public class ProductDealCentre implements Serializable {
	/**小计*/
	private String totalprice;
	/**类型*/
	private String itemtype;
	/**主商品编号*/
	private String itemmaincode;
	/**数量*/
	private String count;
	/**图片地址*/
	private String imageUrl;
	/**商品编号*/
	private String productCode;
	/**商品名称*/
	private String name;
	/**价格*/
	private String price;
	/**库存状态*/
	private String instock;
	/**赠品*/
	private ArrayList<ProductDealCentre> giftList;
	/**
	 * The subtotal is stored as received and is not computed from price and count here, so it can
	 * differ from them.
	 */
	public String getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}
	/**
	 * itemtype can be set, but this class has no getter for it.
	 */
	public void setItemtype(String itemtype) {
		this.itemtype = itemtype;
	}
	public String getItemmaincode() {
		return itemmaincode;
	}
	public void setItemmaincode(String itemmaincode) {
		this.itemmaincode = itemmaincode;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * Stock status is text; its values are not checked here.
	 */
	public String getInstock() {
		return instock;
	}
	public void setInstock(String instock) {
		this.instock = instock;
	}
	/**
	 * giftList is null until set, and the getter returns the stored list itself, so changes made
	 * through it show in this object.
	 */
	public ArrayList<ProductDealCentre> getGiftList() {
		return giftList;
	}
	public void setGiftList(ArrayList<ProductDealCentre> giftList) {
		this.giftList = giftList;
	}
}
