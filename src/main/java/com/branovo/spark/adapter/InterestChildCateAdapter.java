/*
 * Shows the names of the interests in one category as plain rows, hiding the check mark in the
 * shared row layout.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branovo.spark.R;
import com.branovo.spark.model.Interest;

import java.util.List;

/**
 * 一个分类下未关注的兴趣列表, 点击由列表处理
 */
public class InterestChildCateAdapter extends BaseAdapter {

	private Context mContext;
	private List<Interest> mList;

	public InterestChildCateAdapter(Context context, List<Interest> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.interest_list_item, null);
			// The check mark is hidden once at inflation; recycled rows keep it hidden because
			// nothing here shows it again.
			convertView.findViewById(R.id.checked).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(mList.get(position).name);
		return convertView;
	}
}
