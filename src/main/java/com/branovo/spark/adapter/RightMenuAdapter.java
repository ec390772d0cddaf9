/*
 * Backs a list of TopicRightItem rows, showing each item's name in a row view that is reused.
 * getItem returns null for filler rows, so a click handler that asks for the item can skip them
 * without checking ids itself.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branovo.spark.R;
import com.branovo.spark.model.TopicRightItem;

import java.util.List;

/**
 * 右侧菜单的选题列表; id 为空的是末尾的占位行
 */
public class RightMenuAdapter extends BaseAdapter {

	private Context mContext;
	private List<TopicRightItem> mList;

	public RightMenuAdapter(Context context, List<TopicRightItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/** 占位行为 null */
	@Override
	public Object getItem(int position) {
		TopicRightItem item = mList.get(position);
		// Example: an item whose id is null or "" yields null, while one whose id is "12" yields
		// the item itself.
		return item.id == null || item.id.length() == 0 ? null : item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.right_menu_item, null);
			// 点击交给列表处理
			View select = convertView.findViewById(R.id.cb_select);
			// A clickable or focusable child would take the touch, and the ListView's item click
			// would then never fire.
			select.setClickable(false);
			select.setFocusable(false);
		}
		((TextView) convertView.findViewById(R.id.cb_select)).setText(mList.get(position).name);
		return convertView;
	}
}
