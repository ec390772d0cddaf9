/*
 * Shows a paged list of users fetched from the "user/fins/" endpoint for the user id passed in the
 * launching intent, and opens OtherPageActivity for a tapped row. getData fetches the pages and is
 * started three ways: once on create, by pull-down refresh through refreshData, and by the list's
 * scroll listener through loadMoreTask when the last row comes into view. All three paths share
 * the page and totalPage fields: each non-empty response advances page, and load-more stops once
 * page passes totalPage. A registered broadcast receiver calls refresh(User) to update a listed
 * user's follow state.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.FansAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFansActivity extends SparkBaseActivity implements PullToRefreshView.OnHeaderRefreshListener
  ,PullToRefreshView.OnFooterLoadListener,RefreshCallBack{
	private PullToRefreshView mPullToRefresh;
	
	private ListView mListView;
	private TextView nodata_tips;
	
	private FansAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; it is changed in place, so the adapter keeps seeing the
	 * same instance.
	 */
	private List<User> mList = new ArrayList<User>();
	
	/**
	 * Next page to request, starting at 1; it advances only after a response that holds at least
	 * one user, and refreshData resets it to 1.
	 */
	private int page = 1;
	/**
	 * Page count from the last response; it stays 0 until the first response arrives, so the
	 * scroll listener cannot start a load-more before then.
	 */
	private int totalPage = 0;
	private int count = 0;
	private int size = 0;
	
	/**
	 * Request parameters, reused across calls, so each request overwrites the page entry in place.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	
	/**
	 * -1 means the intent carried no id; in that case onCreate makes no request and only shows a
	 * toast.
	 */
	private int userid = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userid = getIntent().getIntExtra("userid", -1);
		
		initData();
		
		if(userid == -1){
			AbToastUtil.showToast(this, "获取信息失败，请稍后重试");
		}else{
			getData(false, false, false);
		}
	}
	
	/**
	 * Expects initView to have run already, since mListView is used here; a tapped row maps to
	 * mList by position.
	 */
	private void initData() {
		mAdapter = new FansAdapter(this,mList,FansAdapter.FANS_TYPE);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserFansActivity.this,OtherPageActivity.class);
				User user = mList.get(position);
				intent.putExtra("userid", user.id);
				intent.putExtra("name", user.name);
				startActivity(intent);
			}
		});
	}
	
	private void getData(final boolean isClear, final boolean isRefresh,
			final boolean isLoadMoore) {
		// Example: with totalPage 3, three non-empty pages bring page to 4, so a later load-more
		// only shows the tip and removes the footer instead of requesting page 4.
		if (page > totalPage && isLoadMoore) {
			// 没有数据了
			AbToastUtil.showToast(this, R.string.load_more_tips);
			hideHeaderAndFooter(isRefresh, isLoadMoore);
		}else{
			map.put("page", page);
			
			if(userid != -1)
				map.put("userid", userid);
			
			SparkApplication.getInstance().httpRequest("user/fins/",map,new AbStringHttpResponseListener(){

				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFinish() {
					// Clears whatever this request showed, the refresh header or the load-more
					// footer, and also hides the progress indicator.
					hideHeaderAndFooter(isRefresh, isLoadMoore);
					hideProgress();
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(UserFansActivity.this, content);
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						String strResult = SparkUtil.checkResponse(content);
						if(strResult != null){
							JSONObject jsonResult = new JSONObject(strResult);
							int code = jsonResult.getInt("code");//取得 code
							if(code == 1){
								if(page == 1){
									closeLoadAnim(mPullToRefresh);
								}
								
								JSONObject jsonUsers = jsonResult.getJSONObject("body").getJSONObject("user");
								
								count = jsonUsers.getInt("count");
								size = jsonUsers.getInt("size");
								
								// The page count comes from SparkUtil, using the total count and
								// page size reported by the server.
								totalPage = SparkUtil.getTotalPage(count, size);
								
								JSONArray jsonList = jsonUsers.getJSONArray("list");
								List<User> list = JsonUtil.fromJson(jsonList.toString(),new TypeToken<List<User>>(){});
								// An empty page leaves both mList and page untouched, so a refresh
								// that returns no users keeps the old rows rather than clearing
								// them.
								if (list.size() > 0) {
									if (isClear) {
										mList.clear();
									}
									mList.addAll(list);
									page++;
								}
								
								if(mList.size() <= 0){
									nodata_tips.setVisibility(View.VISIBLE);
								}else{
									nodata_tips.setVisibility(View.GONE);
								}
                                
								// Re-arms the scroll listener, so the next time the bottom of the
								// list comes into view another page can be requested.
								mIsBoom = true;
								if (!isLoadMoore) {
									mAdapter.notifyDataSetChanged();
								}else{
									// When a load-more brings page to totalPage + 1, the last page
									// has just arrived, so startLoadAnim is called on the pull
									// view.
									if(page == (totalPage + 1)){
										startLoadAnim(mPullToRefresh);
									}
								}
								
								
								// A single-page result gets the same startLoadAnim call at once,
								// because no load-more will follow it.
								if(totalPage == 1){
									startLoadAnim(mPullToRefresh);
								}
								
							}else{
								// Any code other than 1 is handed to the application's checkCode
								// handler.
								SparkApplication.getInstance().checkCode(code);
							}
						}else{
							// checkResponse returned null, so the body is not parsed and a failure
							// toast is shown.
							AbToastUtil.showToast(UserFansActivity.this, "获取数据失败，请稍后重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AbToastUtil.showToast(UserFansActivity.this, "获取数据失败，请稍后重试");
					}
				}
			});
			
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshData();
	}

	/**
	 * Only the widgets for this request type are reset: the header for a refresh, the list footer
	 * for a load-more.
	 */
	private void hideHeaderAndFooter(boolean isRefresh, boolean isLoadMoore) {
		if (isRefresh) {
			mPullToRefresh.onHeaderRefreshFinish();
        } 
		if (isLoadMoore) {
            removeListFootView(mListView);
        }
	}
	
	private void refreshData() {
		// Paging is reset before fetching with isClear true, so the first page replaces the
		// current rows.
		page = 1;
		getData(true, true, false);
	}
	
	private void loadMoreTask() {
        getData(false, false, true);
    }

	@Override
	public void setView() {
		setAbContentView(R.layout.user_fans_activity);
	}

	@Override
	public void initView() {
		mListView = (ListView)findViewById(R.id.lv_fans);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires once the last item is visible; mIsBoom and mStartLoad gate it, so a single
				// scroll burst starts at most one request.
				if ((visibleItemCount + firstVisibleItem == totalItemCount)
						&& !mStartLoad && mIsBoom ) {
					if (page > totalPage) {
						mIsBoom = false;
						AbToastUtil.showToast(UserFansActivity.this, R.string.load_more_tips);
					}else{
						// The footer added here is removed by hideHeaderAndFooter when the request
						// finishes.
						mListView.addFooterView(mFootView); 
						mIsBoom = false;
						loadMoreTask();
					}
				}
			}
		});
		
		initTitleBar(R.string.fans, null);
		nodata_tips = (TextView)findViewById(R.id.nodata_tips);
		mPullToRefresh = (PullToRefreshView)findViewById(R.id.mPullToRefresh);
		mPullToRefresh.setOnHeaderRefreshListener(this);
		mPullToRefresh.setOnFooterLoadListener(this);
		// Footer loading on the pull view is turned off; paging goes through the scroll listener
		// instead.
		mPullToRefresh.setLoadMoreEnable(false);
	
		// The receiver gets this activity as its RefreshCallBack, so broadcasts with the
		// REFRESH_BROADCAST action reach the refresh methods below.
		refreshReceiver = new RefreshBroadcastReceiver(this);    
        //设置广播的Action动作  
        IntentFilter intentFilter = new IntentFilter("REFRESH_BROADCAST");    
        //注册广播接收器    
        registerReceiver(refreshReceiver, intentFilter);         
	}

	@Override
	public void refresh(TopicListItem topic) {
		
	}

	@Override
	public void refresh(User user) {
		// Only the first user with a matching id is updated, and the adapter is notified even when
		// no row matches.
		for(int i = 0;i<mList.size();i++){
			User u = mList.get(i);
			if(u.id == user.id){
				mList.get(i).isfollow = user.isfollow;
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refresh(Integer type) {
		
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Ends the footer state at once and shows the no-more-data tip without requesting
		// anything.
		mPullToRefresh.onFooterLoadFinish();
		AbToastUtil.showToast(UserFansActivity.this, R.string.load_more_tips);
	}
}
