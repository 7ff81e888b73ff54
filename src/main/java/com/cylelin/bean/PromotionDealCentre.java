package com.cylelin.bean;

import java.io.Serializable;

/**
 * A coupon; status "0" means usable.
 */
public class PromotionDealCentre implements Serializable {
	/**激活时间*/
	private String activetime;
	/**券号*/
	private String code;
	/**名称*/
	private String name;
	/**状态*/
	private String status;
	/**有效期*/
	private String validtime;
	public void setActivetime(String activetime) {
		this.activetime = activetime;
	}
	/**
	 * The coupon number is kept as text, so leading zeros survive.
	 */
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Status "0" means usable. Compare it as text, since the field is a String.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}
}
