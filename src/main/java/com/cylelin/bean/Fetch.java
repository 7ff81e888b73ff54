package com.cylelin.bean;

import java.io.Serializable;

/**
 * A pickup point; type 1 marks the default.
 */
public class Fetch implements Serializable {
	/**自提点ID*/
	private String id;
	/**自提点名称*/
	private String name;
	/**类型 1为默认*/
	private int type;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Type 1 marks the default pickup point; any other value is an ordinary choice.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
