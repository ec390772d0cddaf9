/*
 * Shows a paged list of a user's topic posts of one type, fetched from the "thread/typethread/"
 * endpoint with the user id and type taken from the Intent. initView reads the extras, sets the
 * title and wires the pull-to-refresh, scroll and item-click listeners, then initData requests
 * page 1 and registers a receiver for "REFRESH_BROADCAST". Each successful reply is parsed into
 * TopicListItem rows and added to mList, the same list the adapter shows; a page-1 reply clears it
 * first. Reaching the bottom of the list adds a footer and calls loadMore for the next page. The
 * inherited mIsBoom flag is set in initDataToAdapter and cleared by the scroll listener, which
 * keeps the listener from starting a second page request before the first has been shown.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.content.IntentFilter;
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
import com.branovo.spark.adapter.TopicListAdapter;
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

public class OtherPagePostListActivity extends SparkBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener,
		View.OnClickListener, RefreshCallBack {

	public static final String FROM_FOCUS = "FROM_FOCUS";

	public static final String FROM_UNFOCUS = "FROM_UNFOCUS";

	
	private String mTitleName;
	private TopicListAdapter mAdapter;
	private List<TopicListItem> mList;
	private ListView mListView;
	private PullToRefreshView mPullRefreshView;
	/**
	 * Pages are 1-based; this is the page being requested or last loaded.
	 */
	private int mCurrentPage = 1;
	/**
	 * -1 means the page count is not known yet; it is filled in from each successful page 1
	 * response.
	 */
	private int mPageTotal = -1;
	/**
	 * Read from the "userid" and "type" Intent extras in initView, 0 when absent, and sent with
	 * every page request.
	 */
	private int mUserID;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProgress("", getString(R.string.trying_to_load));
	}

	/**
	 * Needs mListView and mPullRefreshView already set, which is why initView calls it last; the
	 * receiver is given this activity as its RefreshCallBack.
	 */
	private void initData() {
		mList = new ArrayList<TopicListItem>();
		mCurrentPage = 1;
		loadData();
		/*注册广播接收器，接收对列表数据的更改 */
		refreshReceiver = new RefreshBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter("REFRESH_BROADCAST");
		registerReceiver(refreshReceiver, intentFilter);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Each call sends userid, type and the current page; the listener either replaces the list
		// (page 1) or appends to it (later pages).
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", mUserID);
		params.put("type", mType);
		// The response is read as the page asked for here, even if a pull refresh or a further
		// page has moved mCurrentPage since.
		final int page = mCurrentPage;
		params.put("page", page);
		SparkApplication.getInstance().httpRequest("thread/typethread/", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onFinish() {
						hideProgress();
						// A later page that did not load is given back and its footer dropped; a
						// pull refresh arms paging again.
						if (!mIsBoom && mCurrentPage > 1) {
							mCurrentPage--;
							removeListFootView(mListView);
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(OtherPagePostListActivity.this, R.string.request_failure);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// A null from checkResponse is handled like a failed request, with the
							// same toast.
							String strResult = SparkUtil.checkResponse(content);
							if (strResult != null) {
								
								JSONObject jsonObject = new JSONObject(strResult);
								int code = jsonObject.getInt("code");
								// Only code 1 is read as data; any other code is passed to
								// checkCode and the list is left as it was.
								if (code == 1) {
									// A page-1 reply, from the first load or a pull refresh,
									// replaces the rows instead of appending and ends the pull
									// animation.
									if (page == 1) {
										closeLoadAnim(mPullRefreshView);
										mList.clear();
									}
									JSONObject threadJson = jsonObject
											.getJSONObject("body")
											.getJSONObject("thread");
									// Read from page 1, on the first load and on each refresh, so
									// a page count that changes on later pages is ignored.
									if (page == 1)
										mPageTotal = threadJson
												.getInt("pagecount");
									JSONArray jsonArray = threadJson
											.getJSONArray("list");
									List<TopicListItem> list = JsonUtil.fromJson(
											jsonArray.toString(),
											new TypeToken<List<TopicListItem>>() {
											});
									// A null or empty page adds nothing, but the adapter is still
									// refreshed and paging re-armed below.
									if (list != null && list.size() > 0) {
										mList.addAll(list);
									}
									
									// Runs on the last page; with pagecount 3 it fires when page 3
									// arrives, and with pagecount 1 on the first reply.
									if (page == mPageTotal) {
										startLoadAnim(mPullRefreshView);
									}
									initDataToAdapter();
								} else {
									SparkApplication.getInstance().checkCode(code);
								}
							} else {
								AbToastUtil.showToast(OtherPagePostListActivity.this, R.string.request_failure);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AbToastUtil.showToast(OtherPagePostListActivity.this, R.string.request_failure);
						}
					}
				
				});
		
	}

	private void initDataToAdapter() {
		// Re-arms the scroll listener so the next time the end of the list is visible it may ask
		// for another page.
		mIsBoom = true;
		// The first call wraps mList in the adapter; later calls only notify, since mList stays
		// the same object.
		if (mAdapter == null) {
			mAdapter = new TopicListAdapter(this, true, mList);
			mListView.setAdapter(mAdapter);
		} else {
			// Later loads drop the footer added by the scroll listener and show the rows.
			removeListFootView(mListView);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void loadMore() {
		// The page is advanced before the check, so when it passes mPageTotal nothing is requested
		// and mCurrentPage stays past the total until a pull refresh sets it back to 1.
		mCurrentPage++;
		if(mCurrentPage > mPageTotal){
			AbToastUtil.showToast(this, R.string.no_more_data);
			removeListFootView(mListView);
		}else{
			loadData();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Ends the header animation at once and reloads from page 1; that reply clears mList and
		// reads pagecount again.
		mPullRefreshView.onHeaderRefreshFinish();
		mCurrentPage = 1;
		loadData();
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Footer loading is switched off in initView and paging comes from the scroll listener, so
		// this only ends the animation and shows a hint.
		mPullRefreshView.onFooterLoadFinish();
		AbToastUtil.showToast(this, R.string.load_more_tips);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.interest_list_activity);
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		if(intent != null){
			mUserID = intent.getIntExtra("userid", 0);
			mType =  intent.getIntExtra("type", 0);
			// Types 0 and 1 show an error toast but the request is still sent with that type;
			// types 2 to 4 pick a fixed title and any other value leaves it unset.
			switch (mType) {
			case 0:
			case 1:
				AbToastUtil.showToast(this, "参数错误,无权访问!");
				break;
			case 2:
				mTitleName = "精华帖";
				break;
			case 3:
				mTitleName = "被选题收录";
				break;
			case 4:
				mTitleName = "被焦点图收录";
				break;
			default:
				break;
			}
			// With no title chosen the title bar gets an empty string.
			if(mTitleName != null && !"".equals(mTitleName)){
				initTitleBar(mTitleName,null);
			}else {
				initTitleBar("", null); 
			}
			mListView = (ListView) findViewById(R.id.listView);
			mPullRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
			
			findViewById(R.id.nodata_tips).setVisibility(View.GONE);
			findViewById(R.id.post_button).setVisibility(View.GONE);
			
			mPullRefreshView.setOnFooterLoadListener(this);
			mPullRefreshView.setLoadMoreEnable(false);
			mPullRefreshView.setOnHeaderRefreshListener(this);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// onScroll fires again and again while the last row is visible, so only a pass
					// with mIsBoom true acts, and that pass clears the flag.
					if (firstVisibleItem + visibleItemCount == totalItemCount
							&& !mStartLoad) {
						if (mIsBoom) {
							// Example: with mPageTotal 3 and mCurrentPage 3 only the hint shows;
							// with mCurrentPage 1 the footer is added and loadMore requests page
							// 2. While mPageTotal is still -1 every check lands here.
							if (mCurrentPage >= mPageTotal) {
								mIsBoom = false;
								AbToastUtil.showToast(OtherPagePostListActivity.this, R.string.load_more_tips);
							}else {
								mListView.addFooterView(mFootView);
								mIsBoom = false;
								OtherPagePostListActivity.this.loadMore();
							}
						}
					}
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TopicListItem item =  (TopicListItem) mAdapter.getItem(position);
					if(item != null){
						Intent intent = new Intent(OtherPagePostListActivity.this, FinalPagePostActivity.class);
						// The detail screen is opened with the row's id as "threadid".
						intent.putExtra("threadid", item.id);
						startActivity(intent);
					}
				}
			});
			initData();
		}
	}

	@Override
	public void refresh(TopicListItem tli) {
		// Updates the matching row in mList through SparkUtil.refreshPostItem, using the same
		// adapter that shows the list.
		SparkUtil.refreshPostItem(mList, tli, mAdapter);
	}

	@Override
	public void refresh(User u) {
		
	}

	@Override
	public void refresh(Integer userID) {
		
	}
}
