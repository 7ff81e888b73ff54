package com.cylelin.bean;

/**
 * One value of a selectable product property.
 */
public class PropertyValue {
	/**名称*/
	private String name;
	/**商品ID*/
	private String pid;
	/**图片地址*/
	private String url;
	/**值*/
	private String value;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * pid is the product id tied to this value, and url holds its image address.
	 */
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
