package com.cylelin.others;

/**
 * Wheel adapter interface.
 * Provides the items shown by a wheel view.
 */
public interface WheelAdapter {
	/**
	 * @return the number of items in the adapter.
	 */
	public int getItemsCount();
	
	/** 
	 * Gets a short name of the item.
	 * 
	 * @param index the item index.
	 * @return the name of the item.
	 */
	public String getItem(int index);
	
	
	/**
	 *  Gets the maximum length of short names.
	 */
	public int getMaximumLength();
}
