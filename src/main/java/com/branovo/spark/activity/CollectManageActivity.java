/*
 * Lists the user's favorited threads a page at a time. getData sends the current page to
 * thread/listbyfavorite/ and reads count, size and list from body.thread. It appends the items to
 * mList, advances page, and toggles the empty-list tip. Pull-down refresh starts again from page 1
 * and clears the list. Scrolling to the bottom adds a footer and loads the next page. A
 * RefreshBroadcastReceiver passes item changes to refresh(TopicListItem), and isShowTips
 * broadcasts an item with isfavorite 0 when the adapter calls it.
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
import com.branovo.spark.adapter.CollectManageAdapter;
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

public class CollectManageActivity extends SparkBaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
	PullToRefreshView.OnFooterLoadListener, CollectManageAdapter.CallBack, RefreshCallBack
{
	private PullToRefreshView mPullRefreshView;
	private ListView mListView;
	private CollectManageAdapter mAdapter;
	/**
	 * The adapter is built on this same list, so edits to it appear after notifyDataSetChanged.
	 */
	private List<TopicListItem> mList = new ArrayList<TopicListItem>();
	/**
	 * Reused for every request; only the "page" key is set, and each call overwrites it.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Next page to request, starting at 1. It rises only when a response carries items.
	 */
	private int page = 1;
	private int count = 0;
	private int size = 0;
	/**
	 * Stays 0 until the first successful response, so getTotalPage's result gates every later
	 * load-more.
	 */
	private int totalPage = 0;
	private TextView nodata_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initData dereferences mListView, which initView assigns, so initView must already have
		// run by this point.
		initData();
		showProgress("", "获取信息...");
		getData(false, false, false);
	}

	private void initData()
	{
		mAdapter = new CollectManageAdapter(this, mList, this);
		mListView.setAdapter(mAdapter);
		// refreshReceiver is an inherited field, registered here for the "REFRESH_BROADCAST"
		// action.
		refreshReceiver = new RefreshBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter("REFRESH_BROADCAST");
		this.registerReceiver(refreshReceiver, intentFilter);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		refreshData();
	}

	private void getData(final boolean needClear, final boolean isRefresh, final boolean isLoadMoore)
	{
		// Example: totalPage 3 and page 3 loaded, so page is 4. Since 4 > 3, the toast shows, the
		// footer is removed, and no request is sent.
		if (isLoadMoore && (page > totalPage))
		{
			AbToastUtil.showToast(this, R.string.load_more_tips);
			hideHeaderAndFooter(isRefresh, isLoadMoore);
		}
		else
		{
			map.put("page", page);
			SparkApplication.getInstance().httpRequest("thread/listbyfavorite/", map, new AbStringHttpResponseListener()
			{
				@Override
				public void onStart()
				{
				}

				@Override
				public void onFinish()
				{
					// Whether the header or footer gets closed depends on the flags captured when
					// getData was called.
					hideProgress();
					hideHeaderAndFooter(isRefresh, isLoadMoore);
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error)
				{
					AbToastUtil.showToast(CollectManageActivity.this, content);
				}

				@Override
				public void onSuccess(int statusCode, String content)
				{
					// 提取 http 返回参数
					try
					{
						String strResult = SparkUtil.checkResponse(content);
						if (strResult != null)
						{
							// page is still 1 here for the first load and for a refresh, because
							// it advances only later in this method.
							if (page == 1)
							{
								closeLoadAnim(mPullRefreshView);
							}
							JSONObject jsonResult = new JSONObject(strResult);
							JSONObject body = jsonResult.getJSONObject("body");
							JSONObject jsonThread = body.getJSONObject("thread");
							// body and thread are read before code, so a response without them
							// throws JSONException and reaches the catch toast.
							int code = jsonResult.getInt("code");
							// 访问成功
							if (code == 1)
							{
								count = jsonThread.getInt("count");
								size = jsonThread.getInt("size");
								// Recomputed on every successful response, so a change in count on
								// the server shifts where loading stops.
								totalPage = SparkUtil.getTotalPage(count, size);
								// 获取返回的数组
								JSONArray jsonList = jsonThread.getJSONArray("list");
								// 下拉刷新前清空
								if (needClear)
									mList.clear();
								// 判断JOSN数组有东西
								if (jsonList != null && jsonList.length() > 0)
								{
									List<TopicListItem> list = JsonUtil.fromJson(jsonList.toString(),
										new TypeToken<List<TopicListItem>>()
										{
										});
									// 添加下载的数据源到主数据源里面
									mList.addAll(list);
									// An empty list leaves page unchanged, so the next load asks
									// for the same page again.
									page++;
								}
								// 如果没有收藏
								if (mList.size() <= 0)
								{
									nodata_tips.setVisibility(View.VISIBLE);
								}
								else
								{
									nodata_tips.setVisibility(View.GONE);
								}
								// Re-arms the scroll trigger that onScroll turned off. It is not
								// reset when code is not 1, so scrolling stays off until a later
								// success.
								mIsBoom = true;
								// 刷新adapter
								mAdapter.notifyDataSetChanged();
								// After the last page loads, page is totalPage + 1. Example:
								// totalPage 3, page goes from 3 to 4.
								if (isLoadMoore && page == totalPage + 1)
								{
									startLoadAnim(mPullRefreshView);
								}
								// 只有一页数据时
								if (totalPage == 1)
									startLoadAnim(mPullRefreshView);
							}
							else
							{
								SparkApplication.getInstance().checkCode(code);
							}
						}
						else
						{
							// 返回结果无效
							AbToastUtil.showToast(CollectManageActivity.this, "加载数据出错，请稍后重试");
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						AbToastUtil.showToast(CollectManageActivity.this, "加载数据失败，请稍后重试");
					}
				}
			});
		}
	}

	/**
	 * A refresh closes the pull header; a load-more removes the footer view that onScroll added.
	 */
	private void hideHeaderAndFooter(boolean isRefresh, boolean isLoadMoore)
	{
		if (isRefresh)
			mPullRefreshView.onHeaderRefreshFinish();
		if (isLoadMoore)
			removeListFootView(mListView);
	}

	private void refreshData()
	{
		// Reset before the request so that page 1 is fetched; the list itself is cleared only on
		// success.
		page = 1;
		getData(true, true, false);
	}

	private void loadMoreTask()
	{
		getData(false, false, true);
	}

	@Override
	public void setView()
	{
		setAbContentView(R.layout.collect_manage_activity);
	}

	@Override
	public void initView()
	{
		initTitleBar(R.string.collect_manager, null);
		mListView = (ListView) findViewById(R.id.lv_collect);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// 这里即将执行的是滑至底部开始加载下一页数据
				if ((visibleItemCount + firstVisibleItem == totalItemCount) && !mStartLoad && mIsBoom)
				{
					if (page > totalPage)
					{
						mIsBoom = false;// 防止频繁弹出吐司
						AbToastUtil.showToast(CollectManageActivity.this, R.string.load_more_tips);
					}
					else
					{
						mListView.addFooterView(mFootView);
						// Cleared before the request so repeated scroll callbacks cannot start a
						// second load.
						mIsBoom = false;
						// 加载更多数据
						loadMoreTask();
					}
				}
			}
		});
		mPullRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
		nodata_tips = (TextView) findViewById(R.id.nodata_tips);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		// 禁用下拉控件自带的加载更多，由列表滑到底部触发加载
		mPullRefreshView.setLoadMoreEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TopicListItem item = (TopicListItem) mAdapter.getItem(position);
				if (item != null)
				{
					Intent intent = new Intent(CollectManageActivity.this, FinalPagePostActivity.class);
					// Passes only the thread id under "threadid".
					intent.putExtra("threadid", item.id);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void isShowTips(int size, TopicListItem item)
	{
		// size is the adapter's remaining count, so 0 shows the empty tip.
		if (size <= 0)
		{
			nodata_tips.setVisibility(View.VISIBLE);
		}
		else
		{
			nodata_tips.setVisibility(View.GONE);
		}
		// Copies the id and the three counts but sets isfavorite to 0, so refresh listeners get
		// the item as no longer favorited.
		TopicListItem it = new TopicListItem();
		it.id = item.id;
		it.cilckcount = item.cilckcount;
		it.praisecount = item.praisecount;
		it.commentcount = item.commentcount;
		it.isfavorite = 0;
		SparkUtil.sendRefreshBroadCast(this, it);
	}

	// 刷新时执行的操作
	@Override
	public void refresh(TopicListItem item)
	{
		// Applies the broadcast item's changes to the matching entry in mList through SparkUtil.
		SparkUtil.refreshPostItem(mList, item, mAdapter);
	}

	@Override
	public void refresh(User user)
	{
	}

	@Override
	public void refresh(Integer nType)
	{
	}

	/**
	 * 加载
	 */
	@Override
	public void onFooterLoad(PullToRefreshView view)
	{
		// The pull control's own load-more is turned off in initView, so this only closes its
		// footer and shows the no-more toast.
		mPullRefreshView.onFooterLoadFinish();
		AbToastUtil.showToast(this, R.string.load_more_tips);
	}
}
