/*
 * List that measures tall enough to show every row, so it can sit inside a scrolling parent
 * without scrolling itself.
 */
package com.branovo.spark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的ListView, 用于嵌套在列表或ScrollView中
 */
public class SparkListView extends ListView {
	public SparkListView(Context context) {
		super(context);
	}

	public SparkListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SparkListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge limit lets the list size to its full content height; the
		// shift keeps the number inside the bits MeasureSpec reserves for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
