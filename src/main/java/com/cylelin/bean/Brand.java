package com.cylelin.bean;

/**
 * A brand in the brand list.
 */
public class Brand {
	/**品牌ID*/
	private String id;
	/**品牌图片地址*/
	private String url;
	/**品牌名称*/
	private String name;
	/**
	 * Fields stay null until set, and no setter checks or copies its argument.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
