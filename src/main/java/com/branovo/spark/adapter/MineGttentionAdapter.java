/*
 * Shows followed interests grouped by category, one row per interest. Group names and child lists
 * are matched by index between mGroupName and mListChild.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.branovo.spark.R;
import com.branovo.spark.model.Interest;

import java.util.List;

/**
 * 我关注的兴趣: 按分类分组, 子项为兴趣, 点击由列表处理
 */
public class MineGttentionAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> mGroupName;
	private List<List<Interest>> mListChild;

	public MineGttentionAdapter(Context context, List<String> groupName, List<List<Interest>> listChild) {
		mContext = context;
		mGroupName = groupName;
		mListChild = listChild;
	}

	@Override
	public int getGroupCount() {
		return mGroupName.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Interest> list = mListChild.get(groupPosition);
		// A null child list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupName.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the Interest itself, so a child-click handler can cast the result directly.
		return mListChild.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group only and aren't unique across groups, which is why
		// hasStableIds is false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mine_group_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_group_name)).setText(mGroupName.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mine_child_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_child_name))
				.setText(mListChild.get(groupPosition).get(childPosition).name);
		return convertView;
	}

	/** 子项可点, 列表的子项点击才会触发 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
