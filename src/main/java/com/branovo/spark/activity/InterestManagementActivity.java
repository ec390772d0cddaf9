/*
 * Lists every interest category in an expandable list, with each category name as a group and its
 * interests as the group's children. onCreate shows a progress dialog, and initView finds the list
 * and calls initData. initData fetches the categories and passes them to initDataToAdapter. The
 * dialog is hidden both in onFinish and at the end of onSuccess. All groups are expanded at once,
 * and group clicks are consumed so they stay open.
 */
package com.branovo.spark.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.InterestTagAdapter;
import com.branovo.spark.model.Interest;
import com.branovo.spark.model.InterestCate;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兴趣管理
 */
public class InterestManagementActivity extends SparkBaseActivity {



	/** 一级View的适配数据 **/
	private InterestTagAdapter mAdapter;

	/** 一级view **/
	private ExpandableListView mExpandableListView;

	/** 一级View **/
	private List<String> mGroupName;

	/** 二级View **/
	private List<List<Interest>> mListChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProgress("", getString(R.string.trying_to_load));
	}

	private void initData() {
		// The request carries no parameters and fetches every category.
		Map<String, Object> map = new HashMap<String, Object>();
		SparkApplication.getInstance().httpRequest("interest/list/", map,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						hideProgress();
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(InterestManagementActivity.this, R.string.request_failure);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil.checkResponse(content);

							if (strResult != null) {
								JSONObject jsonObject = new JSONObject(strResult);
								final int code = jsonObject.getInt("code");
								if (code == 1) {
									JSONObject bodyJson = jsonObject.getJSONObject("body");
									JSONObject cateJson = bodyJson.getJSONObject("cate");
									JSONArray array = cateJson.getJSONArray("list");
									List<InterestCate> list = JsonUtil.fromJson(array.toString(),
											new TypeToken<List<InterestCate>>() {
											});
									// The list is built only on code 1; other codes go to
									// checkCode and leave the list empty.
									initDataToAdapter(list);
								} else {
									SparkApplication.getInstance().checkCode(code);
								}
							} else {
								AbToastUtil.showToast(InterestManagementActivity.this, R.string.request_failure);
							}
						} catch (JSONException e) {
							// A parse error is only printed and leaves the list without an
							// adapter.
							e.printStackTrace();
						}
						hideProgress();
					}
				});
	}

	/** 数据适配 **/
	private void initDataToAdapter(List<InterestCate> list) {
		// Both lists are rebuilt on each call and filled in the same loop, so mGroupName index i
		// always names the children at mListChild index i.
		mGroupName = new ArrayList<String>();
		mListChild = new ArrayList<List<Interest>>();
		for (int i = 0; i < list.size(); i++) {
			InterestCate cate = list.get(i);
			mGroupName.add(cate.name);
			mListChild.add(cate.interest.list);
		}
		mAdapter = new InterestTagAdapter(this, mGroupName, mListChild);
		mExpandableListView.setAdapter(mAdapter);
		// The count is read once, before any group is expanded, while it equals the number of
		// groups. With four categories, groups 0 to 3 are expanded.
		for (int i = 0, count = mExpandableListView.getCount(); i < count; i++) {
			mExpandableListView.expandGroup(i);
		}
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so a group cannot be collapsed by tapping it.
				return true;
			}
		});
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.interest_management_activity);
	}

	@Override
	public void initView() {
		initTitleBar(R.string.interest_manager, null);
		mExpandableListView = (ExpandableListView) findViewById(R.id.ex_list);
		// initData runs after the list view is found, because its response handler sets the
		// adapter on mExpandableListView.
		initData();
	}
}
