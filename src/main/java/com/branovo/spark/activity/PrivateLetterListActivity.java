/*
 * Shows the signed-in user's private-letter conversations as a paged list that grows as the user
 * scrolls. onCreate builds the adapter over mList and requests page 1. Each getData call posts the
 * current page number to "user/message/" and appends the parsed items to mList. page, totalPage
 * and the inherited mIsBoom flag are shared state between the scroll listener, the pull-down
 * refresh and the response callbacks. Tapping a row opens PrivateChatActivity for that row's user.
 */
package com.branovo.spark.activity;

import android.content.Intent;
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
import com.branovo.spark.adapter.PrivateLetterAdapter;
import com.branovo.spark.model.MessageItem;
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
 * 私信列表
 * 
 */
public class PrivateLetterListActivity extends SparkBaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterLoadListener{
	private ListView mListView;
	private PrivateLetterAdapter mAdapter;
	private PullToRefreshView mPullRefreshView;
	/**
	 * The same list instance is given to the adapter in initData, and responses clear or append to
	 * it in place, so it must not be replaced by a new list.
	 */
	private List<MessageItem> mList;
	
	private TextView nodata_tips;
	/**
	 * The next page to request. It starts at 1, refreshData resets it to 1, and it rises by one
	 * after each response that carries at least one item.
	 */
	private int page = 1;
	private int count = 0;
	private int size = 0;
	/**
	 * Recomputed from count and size on every successful response. It stays 0 until the first
	 * response, so a load-more attempt before then sees page 1 > 0 and stops early.
	 */
	private int totalPage = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化数据适配器
		initData();
		//加载数据
		getData(false, false, false);
	}
	private void initData() {
		// mListView is only assigned in initView, so initView must have run before this.
		mList = new ArrayList<MessageItem>();
		mAdapter = new PrivateLetterAdapter(this,mList);
		mListView.setAdapter(mAdapter);
	}
	@Override
	public void setView() {
		setAbContentView(R.layout.private_letter_list_activity);
	}
	@Override
	public void initView(){
		initTitleBar(R.string.private_letter_list, null);
		mListView = (ListView) findViewById(R.id.lv_letter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible, nothing is loading and mIsBoom is set.
				// onScroll runs many times per scroll, and the flag keeps this to one request per
				// trigger.
				if((visibleItemCount + firstVisibleItem) == totalItemCount && !mStartLoad &&mIsBoom){	
					// Every page has been fetched. Clearing the flag stops this toast from
					// repeating on later scroll events.
					if(page>totalPage){
						mIsBoom = false;
						AbToastUtil.showToast(PrivateLetterListActivity.this, R.string.load_more_tips);
						return;
					}
					// The footer stays until hideHeaderAndFooter removes it in onFinish. The flag
					// is cleared before the request so that scrolling during the load starts no
					// second request, and a successful response sets it back.
					mListView.addFooterView(mFootView);
					mIsBoom = false;
					loadMoreTask();
				}
			}
		});
		
		mPullRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
		nodata_tips = (TextView) findViewById(R.id.nodata_tips);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		
		//屏蔽footer加载更多
		mPullRefreshView.setLoadMoreEnable(false);
		
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The extras "userid" and "name" are what the chat screen receives for the
						// tapped row's user.
						MessageItem item = (MessageItem)mAdapter.getItem(position);
						if(item != null){
							Intent mIntent = new Intent(PrivateLetterListActivity.this,PrivateChatActivity.class);
							mIntent.putExtra("userid", item.user.id);
							mIntent.putExtra("name", item.user.name);
							startActivity(mIntent);
						}
					}
				});
	}
	
	/**
	 * 获取数据
	 * @param needClear 是否清空已有数据
	 */
	private void getData(final boolean needClear,final boolean isRefresh, final boolean isLoadMoore) {
		// Load-more guard against asking past the last page. The header or footer is still hidden
		// here because onFinish will not run when no request is sent.
		if (isLoadMoore&&page>totalPage) {
			AbToastUtil.showToast(this,R.string.load_more_tips);
			hideHeaderAndFooter(isRefresh, isLoadMoore);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		SparkApplication.getInstance().httpRequest("user/message/", params,
				new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// A null result from checkResponse is treated like a failed request
							// and shows the same toast.
							String result = SparkUtil.checkResponse(content);
							if(result != null){
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 1) {
									// page still holds the number just requested at this point,
									// because it is only incremented further down.
									if(page ==1){
										closeLoadAnim(mPullRefreshView);
									}
									JSONObject body = jsonObject.getJSONObject("body");
									JSONObject message = body.getJSONObject("message");
									count = message.getInt("count");
									size = message.getInt("size");
									// count and size come from the response's "message" object on
									// each call, so totalPage follows the server's latest totals.
									totalPage = SparkUtil.getTotalPage(count, size);
									JSONArray listJson = message.getJSONArray("list");
									List<MessageItem> messages = JsonUtil.fromJson(listJson.toString(), new TypeToken<List<MessageItem>>() {});
									// When the list is empty, page does not advance and needClear
									// is not applied, so a refresh that returns no items leaves
									// the old rows shown.
									if (messages != null && messages.size()>0) {
										if (needClear) {
											mList.clear();
										}
										mList.addAll(messages);
										page++;
									}
									if(mList.size()<=0){
										nodata_tips.setVisibility(View.VISIBLE);
									}else{
										nodata_tips.setVisibility(View.GONE);
									}
									mIsBoom = true;
									if(!isLoadMoore){
										mAdapter.notifyDataSetChanged();
									}else{
										// Example: with totalPage 3, a successful load of page 3
										// moves page to 4, which equals totalPage + 1, so this
										// branch runs only after the last page arrives.
										if(page==totalPage+1){
											startLoadAnim(mPullRefreshView);
										}
									}
									if(totalPage==1){
										startLoadAnim(mPullRefreshView);
									}
								} else {
									AbToastUtil.showToast(PrivateLetterListActivity.this,"获得私信列表失败，请稍后重试");
								}
							}else {
								AbToastUtil.showToast(PrivateLetterListActivity.this,"获得私信列表失败，请稍后重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AbToastUtil.showToast(PrivateLetterListActivity.this,"解析数据失败，请稍后重试");
						}
					}

					// 开始执行前
					@Override
					public void onStart() {

					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						hideHeaderAndFooter(isRefresh, isLoadMoore);
					}

					// 返回失败，调用此方法
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(PrivateLetterListActivity.this,content);
					}
				});
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshData();
	}
	
	/**
	 * 隐藏Header和Footer
	 */
	private void hideHeaderAndFooter(boolean isRefresh, boolean isLoadMoore) {
		// The flags match those passed to getData, so only the view that started the request is
		// reset.
		if(isRefresh){
			mPullRefreshView.onHeaderRefreshFinish();
		}
		if(isLoadMoore){
			removeListFootView(mListView);
		}
	}
	
	private void refreshData() {
		// The reset must happen before getData, since getData reads page both for the request and
		// for its guard.
		page = 1;
		getData(true, true, false);// 查询最新数据
	}
	
	private void loadMoreTask() {
		getData(false, false, true);// 查询下页数据
	}
	
	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Reached only if footer loading is turned back on. It ends the footer state at once and
		// only shows the tip.
		mPullRefreshView.onFooterLoadFinish();
		AbToastUtil.showToast(this,R.string.load_more_tips);
	}
}
