/*
 * Adapts an array to WheelAdapter by calling toString on each element. getMaximumLength scans
 * every item and returns 0 for an empty array. Null elements are not allowed.
 */
package com.valvavan.custom.wheel;

/**
 * 数组数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] _items;

	public ArrayWheelAdapter(T[] items) {
		_items = items;
	}

	@Override
	public int getItemsCount() {
		return _items.length;
	}

	@Override
	public String getItem(int index) {
		return _items[index].toString();
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : _items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
