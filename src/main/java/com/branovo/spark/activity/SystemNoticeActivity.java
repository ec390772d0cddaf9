/*
 * Paged list of system notices. The base onCreate runs initView, which finds the views and wires
 * scroll and pull listeners; then the adapter is bound, item clicks are set, and the first page is
 * fetched. getData posts the current page to "user/system/", reads count, size and list from
 * body.system, appends the items and advances page. A pull-down refresh resets page to 1 and
 * replaces the list. Scrolling to the bottom fetches the next page, and mIsBoom is cleared during
 * a request and set again on success so that only one load starts at a time.
 */
package com.branovo.spark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.spark.view.pullview.PullToRefreshView.OnFooterLoadListener;
import com.spark.view.pullview.PullToRefreshView.OnHeaderRefreshListener;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.NoticeAdapter;
import com.branovo.spark.model.NoticeItem;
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
 * 系统消息
 */
public class SystemNoticeActivity extends SparkBaseActivity implements OnHeaderRefreshListener,OnFooterLoadListener{

	/** LIST数据 */
	private List<NoticeItem> mList = new ArrayList<NoticeItem>();
	/** 公告适配器 */
	private NoticeAdapter mAdapter;
	/**
	 * Its footer load-more is enabled only once every page has arrived (see startLoadAnim).
	 */
	private PullToRefreshView mPullRefreshView;
	private ListView notice_listview;
	/** 页数 */
	private int page = 1;
	/*** 总数量 */
	private int count = 0;
	/** 一页的数量 */
	private int size = 0;
	/** 总页数 */
	private int totalPage = 0;
	/** 显示没有数据提示 */
	private TextView nodata_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Safe to bind the adapter here because super.onCreate has already run initView and found
		// notice_listview.
		initData();
		setListener();
		// Initial load: nothing is cleared, and there is no header or footer to hide afterwards.
		getData(false, false, false);
	}

	private void setListener() {
		notice_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				NoticeItem item = (NoticeItem) mAdapter.getItem(position);
				if (item != null) {
					Intent intent;
					// Type 1 opens the notification detail with the message id; any other type
					// opens the post page with the thread id.
					if (item.type == 1) {//系统消息
						intent = new Intent(SystemNoticeActivity.this, NotifictionDetailActivity.class);
						intent.putExtra("messageid", item.message.id);
					}else {
						intent = new Intent(SystemNoticeActivity.this, FinalPagePostActivity.class);
						intent.putExtra("threadid", item.thread.id);
					}
					startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		mAdapter = new NoticeAdapter(this, mList);
		notice_listview.setAdapter(mAdapter);
	}

	public static void getSystemNoticeActivity(Context con) {
		Intent intent = new Intent(con,SystemNoticeActivity.class);
		con.startActivity(intent);
	}

	@Override
	public void setView() {
		this.setAbContentView(R.layout.system_notice_activity);
	}

	@Override
	public void initView() {
		// A null listener makes the back logo finish this screen.
		initTitleBar(R.string.system_notice, null);

		nodata_tips = (TextView) findViewById(R.id.nodata_tips);
		notice_listview = (ListView) findViewById(R.id.notice_listview);
		notice_listview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 判断是否滚动到底部
				if(visibleItemCount + firstVisibleItem == totalItemCount){
					// Paging by scroll happens only when the bottom is reached, mStartLoad is
					// false (the last page has not been signalled), and mIsBoom allows another
					// request.
					if (!mStartLoad) {//不处于下拉动画
						if (mIsBoom) {
							// For example, with totalPage 3, page becomes 4 after the third page
							// arrives, so a toast is shown instead of a request.
							if (page > totalPage) {//总页数限制
								mIsBoom = false;
								AbToastUtil.showToast(SystemNoticeActivity.this, R.string.load_more_tips);
							}else {
								notice_listview.addFooterView(mFootView);
								// Cleared before the request so that repeated onScroll calls at
								// the bottom do not start a second one; onSuccess sets it again.
								mIsBoom = false;
								loadMoreTask();
							}
						}
					}
				}
			}
		});
		mPullRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
		// 设置监听器
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		//关闭上拉加载
		mPullRefreshView.setLoadMoreEnable(false);
	}

	/**
	 * 获取数据
	 */
	private void getData(final boolean needClear, final boolean isRefresh, final boolean isLoadMoore) {
		
		// If a load-more is asked for with no pages left, the user gets a toast and any header or
		// footer is hidden without a request.
		if (isLoadMoore && page > totalPage) {
			AbToastUtil.showToast(SystemNoticeActivity.this, R.string.load_more_tips);
			hideHeaderAndFooter(isRefresh, isLoadMoore);
		}else {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			SparkApplication.getInstance().httpRequest("user/system/",
					map, new AbStringHttpResponseListener() {
						
						@Override
						public void onStart() {
							
						}

						@Override
						public void onFinish() {
							// Runs after both success and failure, ending the refresh animation or
							// removing the footer that the scroll handler added.
							hideHeaderAndFooter(isRefresh, isLoadMoore);
						}

						@Override
						public void onFailure(int statusCode, String content, Throwable error) {
							AbToastUtil.showToast(SystemNoticeActivity.this, content);
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								String strResult = SparkUtil.checkResponse(content);
								if (strResult != null) {
									JSONObject resultJson = new JSONObject(strResult);
									int code = resultJson.getInt("code");
									if (code == 1) {
										if (page == 1) {
											// A first load or refresh starts again with the pull
											// view's load-more off and mStartLoad cleared.
											closeLoadAnim(mPullRefreshView);
										}

										JSONObject bodyObject = resultJson.getJSONObject("body");
										JSONObject systemObj = bodyObject.getJSONObject("system");
										count = systemObj.getInt("count");
										size = systemObj.getInt("size");
										// count is the total number of items and size is the page
										// size; both come from the server on every response.
										totalPage = SparkUtil.getTotalPage(count,size);

										JSONArray array = systemObj.getJSONArray("list");
										// 解析对象
										List<NoticeItem> list = JsonUtil.fromJson(
												array.toString(),new TypeToken<List<NoticeItem>>() {});
										// An empty page leaves both page and mList unchanged, so a
										// refresh that returns nothing keeps the old items.
										if (list != null && list.size() > 0) {
											if (needClear) {
												mList.clear();
											}
											mList.addAll(list);
											page++;
										}
										if (mList.size() <= 0) {
											nodata_tips.setVisibility(View.VISIBLE);
										}else {
											nodata_tips.setVisibility(View.GONE);
										}
										mIsBoom = true;
										// A first load or refresh notifies the adapter. A
										// load-more that has just fetched the last page hands
										// paging to the pull view; for example, with totalPage 2,
										// page becomes 3 after page 2 arrives.
										if (!isLoadMoore) {//非加载更多时
											mAdapter.notifyDataSetChanged();
										}else if (page == (totalPage + 1)) {
											startLoadAnim(mPullRefreshView);
										}
										// With a single page there is nothing more to fetch, so
										// load-more moves to the pull view at once, including
										// after a refresh.
										if (totalPage == 1) {
											startLoadAnim(mPullRefreshView);
										}
									}else {
										// A non-1 code is passed to the application's shared code
										// handling.
										SparkApplication.getInstance().checkCode(code);
									}
								}else {
									// Shown when checkResponse returns null.
									AbToastUtil.showToast(SystemNoticeActivity.this, "加载数据失败，请稍后重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								AbToastUtil.showToast(SystemNoticeActivity.this, "解析数据失败，请稍后重试");
							}
						}
					});
		}
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshData();
	}
	
	private void hideHeaderAndFooter(boolean isRefresh,boolean isLoadMoore){
		if (isRefresh) {
			//关闭刷新
			mPullRefreshView.onHeaderRefreshFinish();
		}
		if (isLoadMoore) {
			//移除底部view
			removeListFootView(notice_listview);
		}
	}
	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Resetting page first makes the request ask for page 1, and needClear then replaces the
		// old list.
		page = 1;
		getData(true, true, false);
	}

	/**
	 * 加载更多
	 */
	private void loadMoreTask() {
		getData(false, false, true);
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Reached only after the last page, so it just stops the footer animation and says there
		// is no more data.
		mPullRefreshView.onFooterLoadFinish();
		AbToastUtil.showToast(SystemNoticeActivity.this, R.string.load_more_tips);
	}
}
