/*
 * Passes an item array and its length unchanged to the AbObjectWheelAdapter base.
 */
package com.branovo.spark.adapter;

import com.spark.view.wheel.AbObjectWheelAdapter;

public class InterestWheelAdapter<T> extends AbObjectWheelAdapter<T> {

	public InterestWheelAdapter(T[] items, int length) {
		super(items, length);
	}

}
