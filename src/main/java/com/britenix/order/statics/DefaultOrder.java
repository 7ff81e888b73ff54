/*
 * Holds one customer order and turns its item list into XML item elements for sending. Every
 * setter replaces null with a default, "" for text, "0" for amount and an empty list for items; a
 * field that was never set stays null. generateItemdata escapes each item attribute for XML and
 * then passes it through toUnicode, which writes non-ASCII characters as hex character references.
 */
package com.britenix.order.statics;

import org.apache.commons.lang.StringEscapeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DefaultOrder implements Order {
	/**
	 * 订单编号
	 */
	private String orderid;
	/**
	 * 用户帐户
	 */
	private String username;
	/**
	 * 用户名称
	 */
	private String fullname;
	/**
	 * 电话
	 */
	private String cellphone;
	/**
	 * 省名称
	 */
	private String province;
	/**
	 * 市名称
	 */
	private String city;
	/**
	 * 县名称
	 */
	private String county;
	/**
	 * 详细地址
	 */
	private String address;
	/**
	 * 订单留言
	 */
	private String ordermessage;
	/**
	 * 订单金额
	 */
	private String amount;
	/**
	 * 订单中的产品列表明细
	 */
	private List<DefaultOrderItem> orderItemsList;

	/**
	 * 订单时间
	 */
	private String orderTime;

	/**
	 * Kept separate from orderItemsList; the database helper receives detail text as its own
	 * argument.
	 */
	private String orderDetail; // 订单中的重要信息

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime == null ? "" : orderTime;
	}

	public String getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(String orderDetail) {
		this.orderDetail = orderDetail == null ? "" : orderDetail;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid == null ? "" : orderid;
	}

	public String getOrdermessage() {
		return ordermessage;
	}

	public void setOrdermessage(String ordermessage) {
		this.ordermessage = ordermessage == null ? "" : ordermessage;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username == null ? "" : username;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname == null ? "" : fullname;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone == null ? "" : cellphone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province == null ? "" : province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city == null ? "" : city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county == null ? "" : county;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address == null ? "" : address;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount == null ? "0" : amount;
	}

	public List<DefaultOrderItem> getOrderItemsList() {
		return orderItemsList;
	}

	public void setOrderItemsList(List<DefaultOrderItem> orderItemsList) {
		this.orderItemsList = orderItemsList == null ? new ArrayList<DefaultOrderItem>()
				: orderItemsList;
	}

	/**
	 * Returns "" for a null or empty list. Items are joined with no separator or wrapper element.
	 * For example, code "A&B" becomes code="A&amp;B", because escapeXml produces &amp; and
	 * toUnicode leaves ASCII text unchanged.
	 */
	@Override
	public String generateItemdata() throws UnsupportedEncodingException {

		String itemdata = "";
		if (orderItemsList != null && orderItemsList.size() >= 1) {
			for (DefaultOrderItem item : orderItemsList) {

				String code = toUnicode(
						StringEscapeUtils.escapeXml(item.getCode()), "UTF-8");
				String name = toUnicode(
						StringEscapeUtils.escapeXml(item.getName()), "UTF-8");
				String price = toUnicode(
						StringEscapeUtils.escapeXml(item.getPrice()), "UTF-8");
				String quantity = toUnicode(
						StringEscapeUtils.escapeXml(item.getQuantity()),
						"UTF-8");
				String color = toUnicode(
						StringEscapeUtils.escapeXml(item.getColor()), "UTF-8");
				String size = toUnicode(
						StringEscapeUtils.escapeXml(item.getSize()), "UTF-8");
				itemdata += "<item code=\"" + code + "\" name =\"" + name
						+ "\" price =\"" + price + "\" quantity=\"" + quantity
						+ "\" color=\"" + color + "\" size=\"" + size + "\"/>";
			}
		}
		return itemdata;
	}

	/**
	 * Replaces each character with code above 128 by a hex character reference, e.g. '中' (0x4e2d)
	 * becomes "&#x4e2d;", and a surrogate pair becomes one reference to its code point. A char of
	 * exactly 128 is kept as is.
	 */
	public String toUnicode(String strText, String szEncode)
			throws UnsupportedEncodingException {
		String strRet = "";
		// The text is encoded as UTF-8 and decoded with szEncode, so with "UTF-8" (the value every
		// caller in this class passes) the text comes back unchanged.
		strText = new String(strText.getBytes("UTF-8"), szEncode);
		int intAsc;
		String strHex;
		for (int i = 0; i < strText.length(); i++) {
			intAsc = strText.codePointAt(i);
			if (intAsc > 128) {
				strHex = Integer.toHexString(intAsc);
				strRet += "&#x" + strHex + ";";
				// After a supplementary code point, the low surrogate is skipped so that it is not
				// written out as a second reference.
				i += Character.charCount(intAsc) - 1;
			} else {
				strRet += strText.charAt(i);
			}
		}
		return strRet;
	}

}
