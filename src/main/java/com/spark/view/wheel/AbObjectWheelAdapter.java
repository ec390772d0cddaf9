/*
 * Wheel adapter over a fixed array: each item's text is its toString(), the count is the array
 * length, and the maximum length is whatever was passed in, -1 by default.
 */
package com.spark.view.wheel;

public class AbObjectWheelAdapter<T> implements AbWheelAdapter{
	/** 定义空白字符数 . */
	public static final int DEFAULT_LENGTH = -1;

	/** 项目 */
	private T[] items;

	/** 长度. */
	private int length;
	
    /**
     * 根据项目生成适配器.
     *
     * @param items 项目
     * @param length 长度
     */
    public AbObjectWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    /**
     * 根据项目生成适配器.
     *
     * @param items 项目
     */
    public AbObjectWheelAdapter(T[] items ) {
        this(items, DEFAULT_LENGTH);
    }


    @Override
    public String getItem(int index) {
        // Out-of-range indices give null instead of throwing; items[index] must not be null.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
