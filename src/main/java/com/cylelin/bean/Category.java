/*
 * Describes one category: its id, name, the id of its parent and a type.
 */
package com.cylelin.bean;

/**
 * A category; top-level ones have parentId "-1".
 */
public class Category {
	/**分类ID*/
	private String id;
	/**分类名称*/
	private String name;
	/**父分类ID*/
	private String parentId;
	/**类型*/
	private String type;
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
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	/**
	 * type can be set, but this class has no getter for it.
	 */
	public void setType(String type) {
		this.type = type;
	}
}
