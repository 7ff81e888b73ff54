package com.cylelin.bean;

import java.io.Serializable;

/**
 * A delivery-time option; type 1 marks the default.
 */
public class DeliverTime implements Serializable {
	/**送货时间ID*/
	private String id;
	/**送货时间*/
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
	 * Type 1 marks the default delivery time; any other value is an ordinary choice.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
