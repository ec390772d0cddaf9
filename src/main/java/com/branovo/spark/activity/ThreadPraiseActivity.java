/*
 * Shows, page by page, the users who praised one thread, and opens a user's page when a row is
 * tapped. initView reads the thread id from the launching intent; if the id is nonzero, it binds
 * FansAdapter to mList and requests page 1. getData posts the thread id and current page to
 * "thread/praise/". A successful reply appends users to mList, advances page and recomputes
 * totalPage. Later pages are requested from the list's scroll listener, and pull-down refresh
 * resets page to 1 and clears the list once the reply arrives.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.FansAdapter;
import com.branovo.spark.model.User;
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
 * 获取点赞用户列表
 */
public class ThreadPraiseActivity extends SparkBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterLoadListener {
	/**
	 * Backing list shared with mAdapter; getData appends to it in place, so the adapter only sees
	 * new rows after notifyDataSetChanged.
	 */
	private List<User> mList = new ArrayList<User>();
	private PullToRefreshView mPullToRefresh;
	/**
	 * Request parameters reused for every call; threadid and page are overwritten before each
	 * request.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private FansAdapter mAdapter;
	private ListView praise_listview;
	// 页码
	private int page = 1;
	// 总数
	private int count = 0;
	// 每页加载数量
	private int size = 0;
	// 总页数
	private int totalPage = 0;
	// 帖子id
	private int threadid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.praise_msg_activty);
	}

	@Override
	public void initView() {
		initTitleBar(R.string.praise, null);
		praise_listview = (ListView) findViewById(R.id.praise_listview);
		praise_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// 到达底部
				if ((visibleItemCount + firstVisibleItem == totalItemCount)
						&& !mStartLoad && mIsBoom) {
					// Reached when the last row is on screen, no load is running and mIsBoom is
					// set. Clearing mIsBoom before loading keeps repeated scroll events from
					// starting more requests until onSuccess sets it again. Once page has passed
					// totalPage (for example page 4 with totalPage 3), only the end-of-list tip is
					// shown.
					if (page > totalPage) {
						mIsBoom = false;
						AbToastUtil.showToast(ThreadPraiseActivity.this, R.string.load_more_tips);
					} else {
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
		// Footer pull-loading is turned off; paging is driven by the scroll listener above
		// instead.
		mPullToRefresh.setLoadMoreEnable(false);

		// A missing extra yields 0, which leaves the adapter unset and sends no request.
		threadid = getIntent().getIntExtra("threadid", 0);
		if (threadid == 0) {
			AbToastUtil.showToast(this,"获取帖子id失败，请稍后重试");
		} else {
			mAdapter = new FansAdapter(this, mList, FansAdapter.FINAL_TYPE);
			praise_listview.setAdapter(mAdapter);
			// First load is neither a refresh nor a load-more, so the page > totalPage guard in
			// getData is skipped even though totalPage is still 0.
			getData(false, false, false);
			showProgress("", "读取中...");
			praise_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
					// This list gets no header views, so position maps directly to the adapter
					// index.
					User user = (User) mAdapter.getItem(position);
					if (user != null) {
						// 跳转其他的用户中心
						Intent intent = new Intent(ThreadPraiseActivity.this, OtherPageActivity.class);
						intent.putExtra("userid", user.id);
						intent.putExtra("name", user.name);
						startActivity(intent);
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
	 * 下拉刷新
	 */
	private void refreshData() {
		// page is reset before the request so that page 1 is fetched; mList is only cleared when
		// the reply arrives (needClear), so the old rows stay visible in the meantime.
		page = 1;
		getData(true, true, false);
	}

	/**
	 * 加载更多
	 */
	private void loadMoreTask() {
		getData(false, false, true);
	}

	/**
	 * 停止刷新
	 */
	private void hideHeaderAndFooter(boolean isRefresh, boolean isLoadMoore) {
		if (isRefresh) {
			mPullToRefresh.onHeaderRefreshFinish();
		}
		if (isLoadMoore) {
			removeListFootView(praise_listview);
		}
	}

	private void getData(final boolean needClear, final boolean isRefresh,
						 final boolean isLoadMoore) {
		// Load-more past the last page: with page 4 and totalPage 3 no request is sent, so the
		// footer and progress are dismissed here instead of in onFinish.
		if (page > totalPage && isLoadMoore) {
			AbToastUtil.showToast(this, R.string.load_more_tips);
			hideHeaderAndFooter(isRefresh, isLoadMoore);
			hideProgress();
			return;
		}

		map.put("threadid", threadid);
		map.put("page", page);
		SparkApplication.getInstance().httpRequest("thread/praise/", map, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				// Dismisses whichever of the pull header or list footer this kind of request used,
				// then the progress dialog.
				hideHeaderAndFooter(isRefresh, isLoadMoore);
				hideProgress();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				hideProgress();
				AbToastUtil.showToast(ThreadPraiseActivity.this, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					String strResult = SparkUtil.checkResponse(content);
					if (strResult != null) {
						JSONObject jsonResult = new JSONObject(strResult);
						int code = jsonResult.getInt("code");
						if (code == 1) {
							if (page == 1) {
								closeLoadAnim(mPullToRefresh);
							}
							// Expected reply shape: body.user holds list, count and size.
							JSONObject jsonUser = jsonResult.getJSONObject("body").getJSONObject("user");
							JSONArray jsonList = jsonUser.getJSONArray("list");
							count = jsonUser.getInt("count");
							size = jsonUser.getInt("size");
							// This value bounds both the scroll-listener check and the load-more
							// guard in getData.
							totalPage = SparkUtil.getTotalPage(count, size);
							if (jsonList != null) {
								List<User> list = JsonUtil.fromJson(jsonList.toString(), new TypeToken<List<User>>() {
								});
								if (needClear) {
									mList.clear();
								}
								mList.addAll(list);
								// After page n is loaded, page becomes n + 1, so it always names
								// the next page to fetch.
								page++;
							}

							mIsBoom = true;
							// Only initial loads and refreshes notify the adapter here. After a
							// load-more that fetched the last page (page now equals totalPage +
							// 1), the load animation is started instead.
							if (!isLoadMoore) {
								mAdapter.notifyDataSetChanged();
							} else if (page == totalPage + 1) {
								startLoadAnim(mPullToRefresh);
							}
							// A result that fits on one page also starts the animation at once,
							// since there is no further page.
							if (totalPage == 1) {
								startLoadAnim(mPullToRefresh);
							}
						} else {
							SparkApplication.getInstance().checkCode(code);
						}
					} else {
						AbToastUtil.showToast(ThreadPraiseActivity.this, "获取数据失败，请稍后重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AbToastUtil.showToast(ThreadPraiseActivity.this, "获取数据失败，请稍后重试");
				}
			}
		});
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Only finishes the footer gesture and shows the end tip; pages actually load through the
		// scroll listener.
		mPullToRefresh.onFooterLoadFinish();
		AbToastUtil.showToast(this, R.string.load_more_tips);
	}


}
