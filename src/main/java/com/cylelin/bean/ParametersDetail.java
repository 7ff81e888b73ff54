/*
 * Holds one named group of product parameters and the list of Property entries in it; it is
 * Serializable, so it can be written into a Bundle.
 */
package com.cylelin.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One parameter group of a product.
 */
public class ParametersDetail implements Serializable {
	/**参数组名称*/
	private String propertyname;
	/**参数*/
	private ArrayList<Property> properties;
	public String getPropertyname() {
		return propertyname;
	}
	public void setPropertyname(String propertyname) {
		this.propertyname = propertyname;
	}
	/**
	 * Returns the stored list itself, or null if none was set.
	 */
	public ArrayList<Property> getProperties() {
		return properties;
	}
	public void setProperties(ArrayList<Property> properties) {
		this.properties = properties;
	}
}
