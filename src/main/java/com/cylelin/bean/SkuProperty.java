package com.cylelin.bean;

import java.util.List;

/**
 * A selectable product property (colour, size...) with its values.
 */
public class SkuProperty {
	/**属性名称*/
	private String name;
	/**属性值*/
	private List<PropertyValue> propertyValueList;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Values for this property, such as each colour, returned as stored, not copied.
	 */
	public List<PropertyValue> getPropertyValueList() {
		return propertyValueList;
	}
	public void setPropertyValueList(List<PropertyValue> propertyValueList) {
		this.propertyValueList = propertyValueList;
	}
}
