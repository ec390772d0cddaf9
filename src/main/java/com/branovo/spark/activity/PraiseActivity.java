/*
 * Shows a paged list of praise entries fetched from the "thread/praise/" endpoint, with pull-down
 * refresh and loading of the next page when the list is scrolled to its bottom. initView finds the
 * views, attaches the adapter and sends the first request. getData sends the current page, reads
 * body.thread for count, size and list, wraps each TopicListItem in a PraiseItem and appends it to
 * mList, which the PraiseAdapter shares. page and totalPage carry paging state between requests,
 * and mIsBoom stops the scroll listener from starting a second load-more until a response has
 * arrived.
 */
package com.branovo.spark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.PraiseAdapter;
import com.branovo.spark.model.PraiseItem;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PraiseActivity extends SparkBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener {
	private ListView praise_listview;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<PraiseItem> mList = new ArrayList<PraiseItem>();
	private PraiseAdapter adapter;
	/**
	 * One map is reused for every request; only "page" is put, which overwrites the previous
	 * value.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private int count = 0;
	/**
	 * The 1-based page number of the next page to request.
	 */
	private int page = 1;
	private int size = 0;
	/**
	 * Starts at 0, so until the first response arrives any load-more is refused, because page 1 is
	 * greater than 0.
	 */
	private int totalPage = 0;
	private TextView nodata_tips;
	private PullToRefreshView mPullToRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must run after praise_listview has been found in initView.
	 */
	private void initData() {
		adapter = new PraiseAdapter(this, mList);
		praise_listview.setAdapter(adapter);
	}

	/**
	 * needClear empties mList before the new page is appended, isRefresh finishes the pull-down
	 * header, and isLoadMoore removes the list footer and turns on the end-of-list toast.
	 */
	private void getData(final boolean needClear, final boolean isRefresh,
			final boolean isLoadMoore) {
		// With totalPage 3, three non-empty pages move page to 4, so a further load-more sends no
		// request and only hides the footer.
		if (page > totalPage && isLoadMoore) {
			AbToastUtil.showToast(this, R.string.load_more_tips);
			hideHeaderAndFooter(isRefresh, isLoadMoore);
		} else {
			map.put("page", page);
			SparkApplication.getInstance().httpRequest("thread/praise/", map,
					new AbStringHttpResponseListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
							hideProgress();
							// Header and footer are hidden when the request finishes, so the pull
							// view and list footer are reset whatever the response was.
							hideHeaderAndFooter(isRefresh, isLoadMoore);
							hideProgress();
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(PraiseActivity.this, content);
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								String strResult = SparkUtil
										.checkResponse(content);
								// A null result from checkResponse is dropped without a toast.
								if (strResult != null) {
									JSONObject jsonResult = new JSONObject(
											strResult);
									int code = jsonResult.getInt("code");
									if (code == 1) {
										if (page == 1) {
											closeLoadAnim(mPullToRefresh);
										}
										JSONObject jsonBody = jsonResult
												.getJSONObject("body");
										JSONObject jsonThread = jsonBody
												.getJSONObject("thread");
										JSONArray jsonList = jsonThread
												.getJSONArray("list");
										count = jsonThread.getInt("count");
										size = jsonThread.getInt("size");
										// totalPage is recomputed on every response, so a changed
										// count on the server changes how far load-more can go.
										totalPage = SparkUtil.getTotalPage(
												count, size);
										// The list is cleared only after the JSON has been parsed
										// this far, so a malformed refresh response keeps the old
										// items.
										if (needClear) {
											mList.clear();
										}
										if (jsonList.length() > 0) {
											List<TopicListItem> list = JsonUtil
													.fromJson(jsonList
															.toString(),
															new TypeToken<List<TopicListItem>>() {
															});
											mList.addAll(toPraiseItems(list));
											// page only advances on a non-empty page, so an empty
											// response makes the next load-more ask for the same
											// page again.
											page++;
										} else {
											if (isLoadMoore) {
												AbToastUtil.showToast(
														PraiseActivity.this,
														R.string.load_more_tips);
											}
										}
										if (mList.size() <= 0) {
											nodata_tips
													.setVisibility(View.VISIBLE);
										} else {
											nodata_tips
													.setVisibility(View.GONE);
										}
										// Re-arms the scroll listener so the next bottom-of-list
										// scroll may start another load.
										mIsBoom = true;
										adapter.notifyDataSetChanged();
										// When the final page came in by load-more: with totalPage
										// 3, loading page 3 moves page to 4, which equals 3 + 1.
										if (isLoadMoore && page == totalPage + 1) {
											startLoadAnim(mPullToRefresh);
										}
										// A single-page result gets the same call, since no
										// load-more will ever reach the last page.
										if (totalPage == 1) {
											startLoadAnim(mPullToRefresh);
										}
									} else {
										SparkApplication.getInstance()
												.checkCode(code);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								AbToastUtil.showToast(PraiseActivity.this,
										"获取数据失败，请稍后重试...");
							}
						}
					});
		}
	}

	private void hideHeaderAndFooter(boolean isRefresh, boolean isLoadMoore) {
		if (isRefresh) {
			mPullToRefresh.onHeaderRefreshFinish();
		}
		if (isLoadMoore) {
			removeListFootView(praise_listview);
		}
	}

	/**
	 * Starts this activity from any Context.
	 */
	public static void getPraiseActivity(Context con) {
		Intent intent = new Intent(con, PraiseActivity.class);
		con.startActivity(intent);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshData();
	}

	/**
	 * page is reset before getData, so the request asks for page 1 and needClear replaces the list
	 * instead of adding to it.
	 */
	private void refreshData() {
		page = 1;
		getData(true, true, false);
	}

	private void loadMoreTask() {
		getData(false, false, true);
	}

	/**
	 * Returns a new list, empty for null or empty input, with one PraiseItem per topic holding
	 * that topic in topicItem.
	 */
	private List<PraiseItem> toPraiseItems(List<TopicListItem> list) {
		List<PraiseItem> pList = new ArrayList<PraiseItem>();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				PraiseItem item = new PraiseItem();
				item.topicItem = list.get(i);
				pList.add(item);
			}
			return pList;
		} else {
			return pList;
		}
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.praise_msg_activty);
	}

	@Override
	public void initView() {
		initTitleBar(R.string.praise, null);
		nodata_tips = (TextView) findViewById(R.id.nodata_tips);
		praise_listview = (ListView) findViewById(R.id.praise_listview);
		praise_listview
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// True when the last row is visible, for example first 5 plus 10 visible
						// equals 15 rows in total.
						if (visibleItemCount + firstVisibleItem == totalItemCount
								&& !mStartLoad && mIsBoom) {
							if (page > totalPage) {// 全部加载完
								mIsBoom = false;
								AbToastUtil.showToast(PraiseActivity.this,
										R.string.load_more_tips);
							} else {
								// The footer added here is removed in hideHeaderAndFooter once the
								// load-more request finishes.
								praise_listview.addFooterView(mFootView);
								mIsBoom = false;
								loadMoreTask();
							}
						}
					}
				});
		mPullToRefresh = (PullToRefreshView) findViewById(R.id.mPullToRefresh);
		mPullToRefresh.setOnHeaderRefreshListener(this);
		mPullToRefresh.setOnFooterLoadListener(this);
		// Paging comes from the scroll listener instead of the pull view's footer, whose callback
		// only finishes and shows a toast.
		mPullToRefresh.setLoadMoreEnable(false);
		initData();
		// The progress shown here is hidden in onFinish of the first request.
		showProgress("", "读取中...");
		getData(false,false,false);
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		mPullToRefresh.onFooterLoadFinish();
		AbToastUtil.showToast(this, R.string.load_more_tips);
	}
}
