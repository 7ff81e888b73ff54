package com.cylelin.json;

/**
 * Result of sale.create; responsecode "200" means the order was created.
 */
public class SubmitBean {
	/**订单金额*/
	private String amount;
	/**订单号*/
	private String ordernumber;
	/**支付方式*/
	private int paymodecode;
	/**返回码*/
	private String responsecode;
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getOrdernumber() {
		return ordernumber;
	}
	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}
	public void setPaymodecode(int paymodecode) {
		this.paymodecode = paymodecode;
	}
	/**
	 * Responsecode "200" means the order was created. Compare it as text; it is a String while
	 * paymodecode is an int.
	 */
	public String getResponsecode() {
		return responsecode;
	}
	public void setResponsecode(String responsecode) {
		this.responsecode = responsecode;
	}
}
