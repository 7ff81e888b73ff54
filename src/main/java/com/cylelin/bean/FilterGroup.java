package com.cylelin.bean;

import java.util.List;

/**
 * One filter group of a category with its options.
 */
public class FilterGroup {
	/**标题*/
	private String title;
	/**筛选键*/
	private String key;
	/**筛选项*/
	private List<ItemGroup> groupList;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes show through; it is null until set.
	 */
	public List<ItemGroup> getGroupList() {
		return groupList;
	}
	public void setGroupList(List<ItemGroup> groupList) {
		this.groupList = groupList;
	}
}
