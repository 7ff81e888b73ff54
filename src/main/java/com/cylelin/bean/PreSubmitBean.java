/*
 * Serializable holder for what is shown before an order is submitted: delivery choices, address,
 * money totals, payment modes, product lines and coupons. Each field is reached only through a
 * plain getter and setter that store and return the reference as is. A list passed to a setter is
 * therefore shared with the caller, and changes made on either side show on both.
 */
package com.cylelin.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PreSubmitBean implements Serializable {
	/**
	 * Delivery times and pickup points with their defaults, as built in Deliver.
	 */
	private  Deliver deliver;
	/**地址*/
	private  AddressBean address;
	/**总金额*/
	private String amount;
	/**总优惠*/
	private String preamount;
	/**总返现*/
	private String backmoney;
	/**自定义优惠*/
	private String discount;
	/**运费*/
	private String freight;
	/**商品总价*/
	private String itemamount;
	/**支付方式*/
	private ArrayList<Paymode>paymodeList;
	/**商品信息优惠详情*/
	private ArrayList<ProductDealCentre> productDealCentreList;
	/**网上订单*/
	private String opermode;
	/**存优惠券   活动券*/
	private ArrayList<PromotionDealCentre> promotionDealCentreList;
	/**
	 * Returns null until setDeliver is called, since none of the fields has an initialiser.
	 */
	public Deliver getDeliver() {
		return deliver;
	}
	public void setDeliver(Deliver deliver) {
		this.deliver = deliver;
	}
	public AddressBean getAddress() {
		return address;
	}
	public void setAddress(AddressBean address) {
		this.address = address;
	}
	/**
	 * Money values are kept as the strings received, so the caller must parse them before doing
	 * any sum or comparison.
	 */
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPreamount() {
		return preamount;
	}
	public void setPreamount(String preamount) {
		this.preamount = preamount;
	}
	public String getBackmoney() {
		return backmoney;
	}
	public void setBackmoney(String backmoney) {
		this.backmoney = backmoney;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getFreight() {
		return freight;
	}
	public void setFreight(String freight) {
		this.freight = freight;
	}
	public String getItemamount() {
		return itemamount;
	}
	public void setItemamount(String itemamount) {
		this.itemamount = itemamount;
	}
	/**
	 * The payment choices, each a code plus display name.
	 */
	public ArrayList<Paymode> getPaymodeList() {
		return paymodeList;
	}
	public void setPaymodeList(ArrayList<Paymode> paymodeList) {
		this.paymodeList = paymodeList;
	}
	/**
	 * Product lines; each may carry its own gift list, as AddressValidateParse builds it.
	 */
	public ArrayList<ProductDealCentre> getProductDealCentreList() {
		return productDealCentreList;
	}
	public void setProductDealCentreList(
			ArrayList<ProductDealCentre> productDealCentreList) {
		this.productDealCentreList = productDealCentreList;
	}
	public String getOpermode() {
		return opermode;
	}
	public void setOpermode(String opermode) {
		this.opermode = opermode;
	}
	/**
	 * Coupons and activity vouchers, stored in the same PromotionDealCentre type that
	 * ActivateDiscountParse produces.
	 */
	public ArrayList<PromotionDealCentre> getPromotionDealCentreList() {
		return promotionDealCentreList;
	}
	public void setPromotionDealCentreList(
			ArrayList<PromotionDealCentre> promotionDealCentreList) {
		this.promotionDealCentreList = promotionDealCentreList;
	}
	
}
