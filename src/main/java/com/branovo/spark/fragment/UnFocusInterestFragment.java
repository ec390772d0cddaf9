/*
 * Loads the "interest/notfollowcate/" categories into a ListView below a header row, and opens
 * InterestChildCateActivity with the tapped category's id and name. initData is started from
 * onCreateView, from refreshData, and from onResume whenever HttpConstant.unFocusRefresh is set or
 * mList is still empty, so the first display starts two requests. Each successful response
 * replaces mList and then either creates the adapter or notifies it.
 */
package com.branovo.spark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.InterestChildCateActivity;
import com.branovo.spark.adapter.UnFocusInterestAdapter;
import com.branovo.spark.model.InterestCate;
import com.branovo.spark.util.HttpConstant;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnFocusInterestFragment extends Fragment {

	private ListView listView;
	private UnFocusInterestAdapter adapter;
	private List<InterestCate> mList = new ArrayList<InterestCate>();
	private TextView nodata_tips;
	private ProgressBar mProgress;
	
	private void initData() {
		Map<String,Object> map = new HashMap<String,Object>();
		SparkApplication.getInstance().httpRequest("interest/notfollowcate/", map,new AbStringHttpResponseListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onFailure(int statusCode, String content,Throwable error) {
						AbToastUtil.showToast(getActivity(), R.string.request_failure);
					}
		
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil.checkResponse(content);
							if(strResult != null){
								JSONObject jsonObject = new JSONObject(strResult);
								int code = jsonObject.getInt("code");
								if(code == 1){
									JSONArray cateJson = jsonObject.getJSONObject("body").getJSONObject("cate").getJSONArray("list");
									List<InterestCate> list = JsonUtil.fromJson(cateJson.toString(),new TypeToken<List<InterestCate>>(){});
									// An empty result shows the no-data tip but still clears the
									// list below.
									if(list != null && list.size() > 0){
										nodata_tips.setVisibility(View.GONE);
									}else{
										nodata_tips.setVisibility(View.VISIBLE);
									}
									// Each load replaces the categories rather than appending.
									mList.clear();
									mList.addAll(list);
									initDataToAdapter();
									 // Also hidden in onFinish, which runs on failure as well.
									 mProgress.setVisibility(View.GONE);
								}else{
									SparkApplication.getInstance().checkCode(code);
								}
							}else{
								AbToastUtil.showToast(getActivity(), R.string.request_failure);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFinish() {
						mProgress.setVisibility(View.GONE);
					}
				});
	}
	
	private void initDataToAdapter() {
		// The listener is set again on every load; it reads mList at click time, so it always
		// matches the current data.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),InterestChildCateActivity.class);
				//位置0为列表头
				if(arg2 != 0){
					// Position 0 is the header row, so position n maps to mList item n-1.
					InterestCate cate = mList.get(arg2-1);
					intent.putExtra("cateid", cate.id);
					intent.putExtra("name",cate.name);
					startActivity(intent);
				}
			}
		});
		// The adapter is created once around mList, and later loads only notify it.
		if(adapter == null){
			adapter = new UnFocusInterestAdapter(getActivity(),mList);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.un_focus_interest_fragment, null);
		listView = (ListView) v.findViewById(R.id.listView);
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.list_head, null);
		listView.addHeaderView(headView);
		listView.setHeaderDividersEnabled(false);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);
		nodata_tips = (TextView) v.findViewById(R.id.nodata_tips);
		initData();
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared once a new request has been started.
		if(HttpConstant.unFocusRefresh || mList.size() == 0){
			initData();
			HttpConstant.unFocusRefresh = false;
		}
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshData() {
		initData();
	}
}
