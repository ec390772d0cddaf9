/*
 * Shows a paged list of topics from the "thread/listbyfollow/" request, with the first page loaded
 * when the view is created. Pull-down refresh, scroll-to-bottom loading and retry on resume all go
 * through loadData with mRefreshType set to 0 (initial), 1 (pull-down) or 2 (load more). Success
 * and failure are both handled in the response callbacks. mCurrentPage, mPageTotal, mIsBoom and
 * mStartLoad decide which page is requested next and whether scrolling may load again. mList is
 * the same list the adapter shows, so it is only ever changed in place.
 */
package com.branovo.spark.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.AttentionAdapter;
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

public class AttentionFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterLoadListener, View.OnClickListener {

	/**
	 * Shared with AttentionAdapter and SparkUtil.refreshPostItem, so it is cleared and refilled
	 * rather than replaced.
	 */
	private List<TopicListItem> mList;
	private AttentionAdapter mAdapter;
	private ListView mListView;

	/** --------------当前页面数据相关-------------- */
	//获取分页总数
	private int mPageTotal = 0;
	/**
	 * Page number sent as "page". loadMore raises it before the request, and loadFailed lowers it
	 * again when a load-more request fails.
	 */
	private int mCurrentPage = 1;
	
	/** 判断是否能触发底部的加载更多 */
	private boolean mIsBoom;
	/** 底部的加载更多布局 */
	private View mFootView;
	/**刷新的类型 */
	private int mRefreshType = 0;
	private ProgressBar mProgressBar;
	/**
	 * Set once the last page has arrived; while true, reaching the list bottom no longer adds the
	 * footer or requests a page.
	 */
	private boolean mStartLoad;

	private TextView nodata_tips;

	/** ---------下拉刷新相关---------- */
	private PullToRefreshView mPullRefreshView;

	public AttentionFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_attention_fragment, null);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
		mProgressBar.setVisibility(View.VISIBLE);
		mListView = (ListView) view.findViewById(R.id.lv_attention);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last item is visible. onScroll fires many times, so mIsBoom is
				// cleared before loadMore and only a successful response sets it again, which
				// keeps one request in flight.
				if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
					if (!mStartLoad && mIsBoom) {
						mListView.addFooterView(mFootView);
						// 标记当前加载完毕
						mIsBoom = false;
						// 加载更多
						loadMore();
					}
				}
			}
		});
		nodata_tips = (TextView) view.findViewById(R.id.nodata_tips);
		mPullRefreshView = (PullToRefreshView) view
				.findViewById(R.id.mPullRefreshView);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		// 关闭上拉加载，当请求到数据后在开启。
		mPullRefreshView.setLoadMoreEnable(false);
		// Inflated once and reused; onScroll adds it and removeFootView takes it off again.
		mFootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.foot_pull_view, null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 如果是处于重新加载该页时
		if (mAdapter != null && mList != null && mList.size() <= 0) {
			// 标记刷新数据类别 0默认、1表示下拉刷新、2表示加载更多
			mRefreshType = 0;
			// Runs only after a first load created the adapter but left the list empty, so
			// returning to the page retries page 1.
			loadData();
		}
		MobclickAgent.onPageStart("FocusPage");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FocusPage");
	};

	/**
	 * 
	* @Description: 初始化数据
	 */
	private void initData() {
		// 初始化列表管理器
		mList = new ArrayList<TopicListItem>();
		// With no adapter, the next successful response creates one in initDataToAdapter.
		mAdapter = null;
		mCurrentPage = 1;
		mPageTotal = 0;
		mRefreshType = 0;
		loadData();

	}
	
	/**
	 * 加载数据
	 * 
	 */
	private void loadData() {
		// The request is skipped while detached because the callbacks use getActivity and the
		// views.
		if (isAdded()) {
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("page", mCurrentPage);// 当前页数
			SparkApplication.getInstance().httpRequest("thread/listbyfollow/", requestMap,
					new AbStringHttpResponseListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {
							// Runs after success and failure alike, so the spinner is hidden
							// either way.
							if (mProgressBar != null) {
								mProgressBar.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, String content, Throwable error) {
							AbToastUtil.showToast(getActivity(), R.string.request_failure);
							loadFailed();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								// A null result counts as a failed request.
								String strResult = SparkUtil.checkResponse(content);
								if (strResult != null) {
									JSONObject jsonObject = new JSONObject(strResult);
									int code = jsonObject.getInt("code");
									if (code == 1) {
										// 如果是第1页，则关闭上拉加载
										if (mCurrentPage == 1) {
											// On page 1, mStartLoad is cleared and the pull-up
											// hint is turned off, so scrolling can load pages
											// again after a refresh.
											closeLoadAnim();
										}
										
										// count and size are read only while mPageTotal is 0,
										// which initData and onHeaderRefresh reset, so each cycle
										// takes them from its page 1.
										JSONObject threadJson = jsonObject
												.getJSONObject("body").getJSONObject("thread");
										// 总页数尚未计算时才计算
										if (mPageTotal == 0) {
											// 总数
											int nCount = threadJson.getInt("count");
											// 每页数据
											int nPageSize = threadJson.getInt("size");
											// 判断总页数
											mPageTotal = SparkUtil.getTotalPage(nCount, nPageSize);
										}
										JSONArray listJson = threadJson.getJSONArray("list");
										List<TopicListItem> list = JsonUtil
										.fromJson(listJson.toString(),new TypeToken<List<TopicListItem>>() {
										}) ;
										if (list != null) {
											// 如果是初始化或者是下拉刷新，清空原有列表项
											if (mRefreshType == 0 || mRefreshType == 1) {
												mList.clear();
											}
											mList.addAll(list);
										}
										// 显示无数据提示文字
										if (mList.size() <= 0) {
											nodata_tips.setVisibility(View.VISIBLE);
										} else {
											nodata_tips.setVisibility(View.GONE);
										}
										// 标记当前加载完毕，可以加载下一页
										mIsBoom = true;
										// 如果达到最后一页，开启上拉提示
										if (mCurrentPage == mPageTotal) {
											// For example, with mPageTotal 3 and mCurrentPage 3,
											// startLoadAnim sets mStartLoad, and pulling up only
											// shows a tip.
											startLoadAnim();
										}
										// 为适配器填充数据
										initDataToAdapter();
									} else {
										// Any code other than 1 is passed to the application, then
										// handled like a failure.
										SparkApplication.getInstance().checkCode(code);
										loadFailed();
									}

								} else {
									AbToastUtil.showToast(getActivity(),
											R.string.request_failure);
									loadFailed();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

	}

		
	/**
	 * 
	* @Description: 初始化适配器
	 */
	private void initDataToAdapter() {
		if (isAdded()) {
			// Only the first successful response after initData creates the adapter over mList. Later responses
			// are handled according to mRefreshType.
			if (mAdapter == null) {
				mAdapter = new AttentionAdapter(getActivity(), mList);
				mListView.setAdapter(mAdapter);
			} else {
				// 如果是下拉刷新
				if (mRefreshType == 1) {
					// A pull-down refresh cleared and refilled mList, so the adapter is told the
					// data changed.
					mAdapter.notifyDataSetChanged();
					// 收回下拉刷新的控件
					mPullRefreshView.onHeaderRefreshFinish();
				} else if (mRefreshType == 2) {
					// 移除底部视图
					removeFootView();
				}
			}
		}

	}

	/**
	 * 请求失败: 收回下拉刷新的控件, 或移除底部视图并回到上一页; 下拉刷新成功后才再触发底部加载
	 */
	private void loadFailed() {
		if (mRefreshType == 1) {
			mPullRefreshView.onHeaderRefreshFinish();
		} else if (mRefreshType == 2) {
			// Undoes the increment from loadMore, so the next attempt requests the same page.
			mCurrentPage--;
			removeFootView();
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// For example, on page 3 of 3 it becomes 4, which is past the total, so only the tip
		// shows. The page stays at 4 and mIsBoom stays false until a refresh.
		mCurrentPage++;
		if (mCurrentPage > mPageTotal) {
			// 提示没有更多数据了
			if (isAdded()) {
				AbToastUtil.showToast(getActivity(), R.string.no_more_data);
				removeFootView();
			}
			return;
		} else {
			// 标记刷新数据类别 0默认、1表示下拉刷新、2表示加载更多
			mRefreshType = 2;
			// 加载数据
			loadData();
		}
	}

	private void removeFootView() {
		try {
			// Called from success, failure and no-more-data paths alike; any exception is only
			// printed.
			mListView.removeFooterView(mFootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so clicks do nothing.
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * 重新加载数据
	 */
	public void refreshData() {
		// Ignored until a first load has created the adapter.
		if (mAdapter != null) {
			onHeaderRefresh(mPullRefreshView);
		}

	}

	/**
	 * Header头部下拉刷新的回调监听器
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging so page 1 is requested and the page total is read again.
		mCurrentPage = 1;
		mPageTotal = 0;
		// 标记刷新数据类别 0默认、1表示下拉刷新、2表示加载更多
		mRefreshType = 1;
		// 加载数据
		loadData();

	}

	/**
	 * 刷新对应的列表项
	 */
	public void refreshItem(TopicListItem postItem) {
		// Passes the shared list and adapter so the matching entry can be updated in place.
		SparkUtil.refreshPostItem(mList, postItem,  mAdapter);
	}

	private void startLoadAnim() {
		mStartLoad = true;
		// 开启上拉加载
		mPullRefreshView.setLoadMoreEnable(true);

	}

	/**
	 * 关闭加载动画
	 */
	private void closeLoadAnim() {
		mStartLoad = false;
		// 关闭上拉加载，当请求到数据后在开启。
		mPullRefreshView.setLoadMoreEnable(false);
	}

	/**
	 * 上拉提示
	 */
	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Ends the footer animation at once and only shows a tip; no request is made.
		mPullRefreshView.onFooterLoadFinish();
		AbToastUtil.showToast(getActivity(), R.string.load_more_tips);
	}
}
