/*
 * Shows interest categories as expandable groups whose only child is a tag cloud of that group's
 * interests. Selecting a tag calls followInterest, which sends the tag's isfollow as the request
 * type, so the flag is expected to hold its new state already. On success it sets shared refresh
 * flags and broadcasts a refresh. Every other outcome calls restore, which flips the flag back and
 * redraws.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.model.Interest;
import com.branovo.spark.util.HttpConstant;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.view.SparkTagCloudView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兴趣管理: 按分类分组, 每组一个标签云, 勾选即关注, 取消即取消关注
 */
public class InterestTagAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> mGroupName;
	private List<List<Interest>> mListChild;

	public InterestTagAdapter(Context context, List<String> groupName, List<List<Interest>> listChild) {
		mContext = context;
		mGroupName = groupName;
		mListChild = listChild;
	}

	@Override
	public int getGroupCount() {
		return mGroupName.size();
	}

	/** 有兴趣的分类只有一个子项: 标签云 */
	@Override
	public int getChildrenCount(int groupPosition) {
		List<Interest> list = mListChild.get(groupPosition);
		// A category with interests has one child whatever its size, e.g. 5 interests give 1
		// child; null or empty gives 0, so the group expands to nothing.
		return list == null || list.isEmpty() ? 0 : 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupName.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole list, because the one child stands for every interest in the group.
		return mListChild.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.interest_tag_group_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_group_name)).setText(mGroupName.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.interest_child_item, null);
		}
		SparkTagCloudView tagView = (SparkTagCloudView) convertView.findViewById(R.id.spark_tag);
		// Old tags are cleared first, because the child view may be recycled from another group.
		tagView.removeAll();
		for (Interest interest : mListChild.get(groupPosition)) {
			tagView.add(interest);
		}
		// Runs after all the add calls, so the full set is laid out at once.
		tagView.drawTags();
		tagView.setOnTagSelectListener(new SparkTagCloudView.OnTagSelectListener() {
			@Override
			public void onTagSelected(Interest tag, int position) {
				followInterest(tag);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows themselves can't be selected; taps are handled by the tags inside the cloud.
		return false;
	}

	/** 按标签的新状态关注(1)或取消关注(0), 失败时恢复 */
	private void followInterest(final Interest tag) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("interestid", tag.id);
		// isfollow is sent as it is: 1 asks to follow, 0 to unfollow.
		map.put("type", tag.isfollow);
		SparkApplication.getInstance().httpRequest("interest/followinterest/", map,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(mContext, content);
						restore(tag);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil.checkResponse(content);
							if (strResult != null) {
								int code = new JSONObject(strResult).getInt("code");
								if (code == 1) {
									// 让未关注兴趣页和兴趣相关页面重新加载
									HttpConstant.unFocusRefresh = true;
									HttpConstant.mineGttentionRefresh = tag.id;
									SparkUtil.sendRefreshBroadCast(mContext, 1);
									// Returning here is the only way to skip restore; every other
									// path reaches it.
									return;
								}
								// Any code other than 1 goes to checkCode, then the flag is
								// reverted below.
								SparkApplication.getInstance().checkCode(code);
							} else {
								AbToastUtil.showToast(mContext, "操作失败，请稍后重试");
							}
						} catch (JSONException e) {
							// A JSON error also falls through to restore.
							e.printStackTrace();
						}
						restore(tag);
					}
				});
	}

	private void restore(Interest tag) {
		// Turns 1 into 0 and any other value into 1, then redraws so the cloud shows the previous
		// state.
		tag.isfollow = tag.isfollow == 1 ? 0 : 1;
		notifyDataSetChanged();
	}
}
