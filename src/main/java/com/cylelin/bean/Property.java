package com.cylelin.bean;

import java.io.Serializable;

/**
 * A product parameter: name and value.
 */
public class Property implements Serializable {
	/**参数名*/
	private String name;
	/**参数值*/
	private String value;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * The value is kept as given and is not parsed.
	 */
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
