/*
 * Serves a wheel's items from an array, using each element's toString.
 */
package com.cylelin.adapter;

import com.cylelin.others.WheelAdapter;

/**
 * 数组滚轮适配器，数组为null时没有项
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public String getItem(int index) {
		// Indexes out of range, or any index on a null array, give null.
		return index >= 0 && index < getItemsCount() ? items[index].toString() : null;
	}

	@Override
	public int getMaximumLength() {
		// Longest text among the items; 0 for an empty or null array.
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			max = Math.max(max, items[i].toString().length());
		}
		return max;
	}
}
