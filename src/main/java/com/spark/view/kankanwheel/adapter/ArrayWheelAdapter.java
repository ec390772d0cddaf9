/*
 * Supplies WheelView's row views from an array, turning each element into text with toString. A
 * row is inflated from a layout set with setItemResource, or else built as a default centred
 * TextView; a view passed back in is rebound instead of rebuilt. The row whose index equals
 * mCurrent gets the current colour. This class never changes mCurrent, so it must be set from
 * outside.
 */
package com.spark.view.kankanwheel.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组数据的滚轮适配器.
 */
public class ArrayWheelAdapter<T> {

	/** 当前选中项的索引，用于显示选中颜色 */
	public int mCurrent = 0;

	private Context mContext;
	private T[] mItems;
	/**
	 * Row layout id and the id of the TextView inside it; 0 means not set.
	 */
	private int mItemResource, mItemTextResource;
	/**
	 * ARGB colours; both start as the same dark grey, so no highlight shows until one of them is
	 * changed.
	 */
	private int mCurrentTextColor = 0xFF333333, mTextColor = 0xFF333333;

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	/** 设置项的布局 */
	public void setItemResource(int itemResource) {
		mItemResource = itemResource;
	}

	/** 设置项布局中显示文字的 TextView 的 id */
	public void setItemTextResource(int itemTextResource) {
		mItemTextResource = itemTextResource;
	}

	/** 设置选中项的文字颜色 */
	public void setCurrentTextColor(int color) {
		mCurrentTextColor = color;
	}

	/** 设置其他项的文字颜色 */
	public void setTextColor(int color) {
		mTextColor = color;
	}

	/** 项数 */
	public int getItemsCount() {
		// A null array counts as no items.
		return mItems == null ? 0 : mItems.length;
	}

	/** 取得第 index 项的视图，可复用 convertView */
	public View getItem(int index, View convertView) {
		View view = convertView;
		// A new view is built only when none is passed in; a passed view is expected to come from
		// this adapter.
		if (view == null) {
			if (mItemResource != 0) {
				// The row is inflated with no parent, so layout params are set just below.
				view = LayoutInflater.from(mContext).inflate(mItemResource, null);
			} else {
				TextView text = new TextView(mContext);
				text.setGravity(Gravity.CENTER);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				// 8dp of vertical padding, e.g. 16px at density 2.
				int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
				text.setPadding(0, padding, 0, padding);
				view = text;
			}
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Without a text id, the row view itself must be a TextView or the cast fails.
		TextView text = (TextView) (mItemTextResource != 0 ? view.findViewById(mItemTextResource) : view);
		// index must be within 0..getItemsCount()-1.
		text.setText(mItems[index].toString());
		text.setTextColor(index == mCurrent ? mCurrentTextColor : mTextColor);
		return view;
	}
}
