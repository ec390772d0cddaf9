/*
 * Grid that measures tall enough to show every row, so it can sit inside a scrolling parent
 * without scrolling itself.
 */
package com.branovo.spark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部行的GridView, 用于嵌套在列表或ScrollView中
 */
public class SparkGridView extends GridView {
	public SparkGridView(Context context) {
		super(context);
	}

	public SparkGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SparkGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge limit lets the grid size to its full content height; the
		// shift keeps the number inside the bits MeasureSpec reserves for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
