/*
 * Serializable holder for a product's packing list and warranty text as strings, plus a list of
 * parameter entries. All three are plain get/set fields with no defaults, so each reads null until
 * it is set.
 */
package com.cylelin.bean;

import java.io.Serializable;
import java.util.List;

public class PropertyDetail implements Serializable{
	/**
	 * 包装清单
	 */
	private   String productinfos;
	
	/**
	 * 三包
	 */
	private   String repairs;
	
	/**
	 * 参数集
	 */
	private   List<ParametersDetail> parametersDetail;
	public List<ParametersDetail> getParametersDetail() {
		return parametersDetail;
	}
	public void setParametersDetail(List<ParametersDetail> parametersDetail) {
		this.parametersDetail = parametersDetail;
	}
	public String getProductinfos() {
		return productinfos;
	}
	public void setProductinfos(String productinfos) {
		this.productinfos = productinfos;
	}
	public String getRepairs() {
		return repairs;
	}
	public void setRepairs(String repairs) {
		this.repairs = repairs;
	}
	
	
}
