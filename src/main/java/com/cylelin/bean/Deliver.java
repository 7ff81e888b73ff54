/*
 * Serializable holder for delivery choices: a list of delivery times, a list of pickup points, and
 * one default of each. AddressValidateParse fills it and copies an entry whose type is 1 into the
 * matching default. Each default is therefore a separate object with the same content as a list
 * entry, not the same reference.
 */
package com.cylelin.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Deliver implements Serializable{

	/**
	 * 送货时间
	 */
	private  ArrayList<DeliverTime> deliverTimeList; 

	/**
	 * 自提点
	 */
	private ArrayList<Fetch> fetchList;
	/**
	 * 默认送货时间
	 */
	private DeliverTime defaultDilivertime;
	
	/**
	 * 默认自提点
	 */
	private Fetch defaultFetch;
	public ArrayList<DeliverTime> getDeliverTimeList() {
		return deliverTimeList;
	}
	public void setDeliverTimeList(ArrayList<DeliverTime> deliverTimeList) {
		this.deliverTimeList = deliverTimeList;
	}
	
	public ArrayList<Fetch> getFetchList() {
		return fetchList;
	}
	public void setFetchList(ArrayList<Fetch> fetchList) {
		this.fetchList = fetchList;
	}

	/**
	 * Stays null when no parsed delivery time has type 1. When several do, the last one parsed
	 * wins.
	 */
	public DeliverTime getDefaultDilivertime() {
		return defaultDilivertime;
	}
	public void setDefaultDilivertime(DeliverTime defaultDilivertime) {
		this.defaultDilivertime = defaultDilivertime;
	}
	public Fetch getDefaultFetch() {
		return defaultFetch;
	}
	public void setDefaultFetch(Fetch defaultFetch) {
		this.defaultFetch = defaultFetch;
	}
	
	
	
}
