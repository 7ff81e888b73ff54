package com.cylelin.bean;

/**
 * One option of a filter group.
 */
public class ItemGroup {
	/**筛选项ID*/
	private String id;
	/**名称*/
	private String name;
	/**
	 * The option id, with name as its label.
	 */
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
}
