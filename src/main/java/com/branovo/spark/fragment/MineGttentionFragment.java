package com.branovo.spark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.InterestListActivity;
import com.branovo.spark.adapter.MineGttentionAdapter;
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

public class MineGttentionFragment extends Fragment {
	/** 进度 **/
	private ProgressBar mProgress;
	private TextView nodata_tips;
	private ExpandableListView mExpandableListView;
	private List<String> mGroupName = new ArrayList<String>();
	private List<List<Interest>> mListChild = new ArrayList<List<Interest>>();
	private MineGttentionAdapter adapter;

	private void initData() {
		Map<String, Object> map = new HashMap<String, Object>();
		if (isAdded()) {
			SparkApplication.getInstance().httpRequest("interest/mylist/",
					map, new AbStringHttpResponseListener() {
						public void onStart() {
						}

						public void onFinish() {
							if (mProgress != null) {
								mProgress.setVisibility(View.GONE);
							}
						}

						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(getActivity(),
									R.string.request_failure);
						}

						public void onSuccess(int statusCode, String content) {
							try {
								String rt = SparkUtil.checkResponse(content);
								if (rt != null) {
									JSONObject mJSONObject = new JSONObject(rt);
									int code = mJSONObject.getInt("code");
									if (code == 1) {
										JSONObject bodyJSONObject = mJSONObject
												.getJSONObject("body");
										JSONObject cate = bodyJSONObject
												.getJSONObject("cate");
										JSONArray jsonArray = cate
												.getJSONArray("list");
										List<InterestCate> list = JsonUtil
												.fromJson(jsonArray.toString(),
														new TypeToken<List<InterestCate>>() {
														});
										initDataToAdapter(list);
									} else {
										SparkApplication.getInstance().checkCode(code);
									}
								} else {
									AbToastUtil.showToast(getActivity(),
											R.string.request_failure);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								AbToastUtil.showToast(getActivity(),
										R.string.request_failure);
							}
						}
					});
		}
	}

	private void initDataToAdapter(List<InterestCate> list) {
		if (isAdded()) {
			mGroupName.clear();
			mListChild.clear();
			for (int i = 0; i < list.size(); i++) {
				InterestCate mInterestCate = list.get(i);
				mGroupName.add(mInterestCate.name);
				mListChild.add(mInterestCate.interest.list);
			}
			adapter = new MineGttentionAdapter(getActivity(), mGroupName,
					mListChild);
			mExpandableListView.setAdapter(adapter);
			if (mGroupName.size() <= 0) {
				nodata_tips.setVisibility(View.VISIBLE);
			} else {
				nodata_tips.setVisibility(View.GONE);
			}
			int count = mExpandableListView.getCount();
			for (int i = 0; i < count; i++) {
				mExpandableListView.expandGroup(i);
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_gttention_fragment, null);
		mProgress = (ProgressBar) view.findViewById(R.id.progress);
		mExpandableListView = (ExpandableListView) view
				.findViewById(R.id.ex_list);
		nodata_tips = (TextView) view.findViewById(R.id.nodata_tips);
		mExpandableListView.setGroupIndicator(null);
		mProgress.setVisibility(View.VISIBLE);
		initView();
		return view;
	}

	private void initView() {
		if (isAdded()) {
			adapter = new MineGttentionAdapter(getActivity(), mGroupName,
					mListChild);
			mExpandableListView.setAdapter(adapter);
			mExpandableListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							return true;
						}
					});

			// ExpandableListView的子item点击时会触发ChildClick事件
			mExpandableListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition, long id) {
							Intent intent = new Intent(getActivity(),
									InterestListActivity.class);
							Interest mInterest = mListChild.get(groupPosition)
									.get(childPosition);
							intent.putExtra("interestid", mInterest.id);
							intent.putExtra("INTEREST_NAME", mInterest.name);
							startActivity(intent);
							return false;
						}
					});
		}
	}

	public void onResume() {
		super.onResume();		
	}
	// 刷新数据
	public void refreshData(){
		initData();
	}
}
