/*
 * Holds one delivery address as plain strings: recipient, region ids with their names, street
 * address, postcode and contact details. Getters and setters store and return values as given,
 * with no trimming, null handling or format checks. It is Serializable, so an instance can be put
 * into an Intent extra or a Bundle.
 */
package com.cylelin.bean;

import java.io.Serializable;

/**
 * A delivery address; the region ids come from the local region database.
 */
public class AddressBean implements Serializable {
	/**地址ID*/
	private String addressid;
	/**收货人姓名*/
	private String fullname;
	/**省ID*/
	private String provinceid;
	/**市ID*/
	private String cityid;
	/**区ID*/
	private String areaid;
	/**省*/
	private String province;
	/**市*/
	private String city;
	/**区*/
	private String area;
	/**详细地址*/
	private String local;
	/**邮编*/
	private String post;
	/**手机*/
	private String mobile;
	/**邮箱*/
	private String email;
	/**电话*/
	private String phone;
	public String getAddressid() {
		return addressid;
	}
	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}
	public String getFullname() {
		return fullname;
	}
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	/**
	 * Each region id sits beside a separate name field. Nothing here keeps provinceid, cityid and
	 * areaid matching province, city and area, so a caller that changes one must change the other.
	 */
	public String getProvinceid() {
		return provinceid;
	}
	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getAreaid() {
		return areaid;
	}
	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getLocal() {
		return local;
	}
	public void setLocal(String local) {
		this.local = local;
	}
	public String getPost() {
		return post;
	}
	public void setPost(String post) {
		this.post = post;
	}
	/**
	 * Mobile, phone and email are separate fields. Nothing here requires any of them, so an
	 * address may carry some, all or none.
	 */
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
