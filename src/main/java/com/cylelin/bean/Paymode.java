/*
 * Serializable pair of a numeric payment mode code and its display name. PreSubmitBean keeps a
 * list of these as the payment choices.
 */
package com.cylelin.bean;

import java.io.Serializable;

public class Paymode implements Serializable {
	private int paymodecode;
	private String paymodename;
	public String getPaymodename() {
		return paymodename;
	}
	public void setPaymodename(String paymodename) {
		this.paymodename = paymodename;
	}
	public int getPaymodecode() {
		return paymodecode;
	}
	public void setPaymodecode(int paymodecode) {
		this.paymodecode = paymodecode;
	}
}
