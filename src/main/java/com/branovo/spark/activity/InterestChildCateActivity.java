/*
 * Shows the interests of one category as a list. initView reads the category id and title from the
 * launching intent, adds a header row and shows a spinner. initData then posts the id to the
 * server, copies the category's interests into mList and rebuilds the adapter, and a tap on a row
 * opens InterestListActivity for that interest. The activity also registers as a refresh receiver,
 * and a refresh of type 1 reruns the same request, so the list is reloaded after another screen
 * reports a change.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.InterestChildCateAdapter;
import com.branovo.spark.model.Interest;
import com.branovo.spark.model.InterestCate;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.User;
import com.branovo.spark.receiver.RefreshBroadcastReceiver;
import com.branovo.spark.receiver.RefreshCallBack;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多兴趣子分类详情页面
 */
public class InterestChildCateActivity extends SparkBaseActivity implements RefreshCallBack {

	/**
	 * A header view is added in initView, so item p of mList appears at list position p + 1.
	 */
	private ListView listView;

	/** 子兴趣列表集合 **/
	private List<Interest> mList = new ArrayList<Interest>();

	/** listView的适配器 **/
	private InterestChildCateAdapter mAdapter;

	/** 分类ID **/
	private int mCateid;

	/** 加载 **/
	private ProgressBar mProgress;

	/** 标题 **/
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData reads mCateid and mProgress, which initView sets, so it expects initView to
		// have run before this point.
		initData();
		refreshReceiver = new RefreshBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter("REFRESH_BROADCAST");
		registerReceiver(refreshReceiver, intentFilter);
	}

	private void initData() {

		Map<String, Object> map = new HashMap<String, Object>();
		// An intent without "cateid" leaves mCateid at 0, and that 0 is still sent.
		map.put("cateid", mCateid);
		SparkApplication.getInstance().httpRequest("interest/notfollowinterest/", map,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// Hides the spinner whatever the outcome; the success branches also hide
						// it themselves.
						mProgress.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(InterestChildCateActivity.this, R.string.request_failure);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil.checkResponse(content);

							if (strResult != null) {
								JSONObject jsonObject = new JSONObject(strResult);
								final int code = jsonObject.getInt("code");
								// Code 1 is success, codes 0 and -1 show the failure toast, and
								// any other code takes neither branch here.
								if (code == 1) {
									JSONObject bodyJson = jsonObject.getJSONObject("body");
									JSONObject cateJson = bodyJson.getJSONObject("cate");
									InterestCate cate = JsonUtil.fromJson(cateJson.toString(),
											InterestCate.class);
									// Clearing before addAll replaces the list instead of
									// appending, so a reload after a follow change shows the
									// server's current set without duplicates.
									mList.clear();
									mList.addAll(cate.interest.list);
									initDataToAdapter();
									mProgress.setVisibility(View.GONE);
								} else if (code == 0 || code == -1) {
									AbToastUtil.showToast(InterestChildCateActivity.this,
											R.string.request_failure);
									mProgress.setVisibility(View.GONE);
								}
							} else {
								AbToastUtil.showToast(InterestChildCateActivity.this, R.string.request_failure);
								mProgress.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							mProgress.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * 数据适配
	 */
	private void initDataToAdapter() {
		// A new adapter and click listener are built on each successful load, both over the same
		// mList object.
		mAdapter = new InterestChildCateAdapter(this, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/** 跳过头部 **/
				if (position != 0) {
					Intent intent = new Intent(InterestChildCateActivity.this, InterestListActivity.class);
					// Subtracting one undoes the header offset: a tap on list position 3 reads
					// mList.get(2).
					Interest interest = mList.get(position -1);
					intent.putExtra("INTEREST_NAME", interest.name);
					intent.putExtra("interestid", interest.id);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.un_focus_interest_fragment);
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			mCateid = intent.getIntExtra("cateid", 0);
			mTitle = intent.getStringExtra("name");
		}
		initTitleBar(mTitle, null);
		listView = (ListView) findViewById(R.id.listView);
		View view = LayoutInflater.from(this).inflate(R.layout.list_head, null);
		listView.addHeaderView(view);
		listView.setHeaderDividersEnabled(false);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void refresh(TopicListItem topicListItem) {

	}

	@Override
	public void refresh(User user) {

	}

	@Override
	public void refresh(Integer type) {
		// Only type 1 reloads; InterestListActivity sends type 1 after a follow or unfollow
		// succeeds.
		if (type == 1) {
			// 刷新数据
			initData();
		}
	}
}
