/*
 * Shows one interest's banner, its follow state and its posts, loaded page by page. initView wires
 * the views, then initData starts page 1 through loadData. The page 1 response also fills the
 * title, the follow button, the banner and the paging totals, and every page is appended to mList
 * behind one adapter. Scrolling to the bottom loads the next page through loadMore, with mIsBoom
 * letting only one page request be armed at a time, and a pull down resets to page 1. The follow
 * button posts the opposite state and flips itself on success.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.TopicListAdapter;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.Interest;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.User;
import com.branovo.spark.receiver.RefreshBroadcastReceiver;
import com.branovo.spark.receiver.RefreshCallBack;
import com.branovo.spark.util.HttpConstant;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兴趣详情页面
 */
public class InterestListActivity extends SparkBaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterLoadListener, View.OnClickListener, RefreshCallBack {

	public static final String FROM_FOCUS = "FROM_FOCUS";

	public static final String FROM_UNFOCUS = "FROM_UNFOCUS";

	/** 标题 **/
	private String mTitleName;

	/** 列表数据 **/
	private List<TopicListItem> mList;

	/** 列表 **/
	private ListView mListView;

	/** 列表适配器 **/
	private TopicListAdapter mAdapter;

	/** 刷新总布局 **/
	private PullToRefreshView mPullRefreshView;

	/** 是否关注 **/
	private boolean isFocus = false;

	/** 关注按钮 **/
	private TextView focus_button;

	/**
	 * Label shown while the interest is not followed; the text below is shown while it is
	 * followed.
	 */
	private final String FOCUS_TEXT = "关注此兴趣";

	private final String FOCUS_CACEL_TEXT = "取消关注";

	/** 无数据提示语 **/
	private TextView nodata_tips;

	/** 点击发帖按钮 **/
	private TextView post_button;

	/** 帖子的总数 **/
	private int mPostCount = -1;

	/** 当前页 **/
	private int mCurrentPage = 1;

	/** 总页数 **/
	private int mPageTotal = -1;

	/** 每页的条数 **/
	private int mEachPageSize;

	/** 兴趣ID **/
	private int mInterestID;

	/** 屏幕的宽度 **/
	private int mScreenWithd;

	/** 兴趣的banner **/
	private FilterImageView banner;

	/** 用来加载图片 **/
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Width in pixels; loadData asks for the banner image at this width minus 40, so a
		// 1080-pixel screen requests 1040.
		mScreenWithd = getResources().getDisplayMetrics().widthPixels;
		mImageLoader = VolleyUtil.getInstance(this).getImageLoader();
	}

	/**
	 * Called from the end of initView. A pull refresh calls loadData directly, so it does not
	 * recreate the list or register the receiver again.
	 */
	private void initData() {
		mList = new ArrayList<TopicListItem>();
		mCurrentPage = 1;
		loadData();
		// Of the three RefreshCallBack methods, only refresh(TopicListItem) acts here, updating
		// one post inside mList.
		refreshReceiver = new RefreshBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter("REFRESH_BROADCAST");
		registerReceiver(refreshReceiver, intentFilter);
	}

	private void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("interestid", mInterestID);
		// The response is read as the page asked for here, even if a pull refresh or a further
		// page has moved mCurrentPage since.
		final int page = mCurrentPage;
		map.put("page", page);
		SparkApplication.getInstance().httpRequest("thread/listbyinterest/", map,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// Ends the pull animation. onSuccess also calls it at its end.
						mPullRefreshView.onHeaderRefreshFinish();
						// A later page that did not load is given back and its footer dropped; a
						// pull refresh arms paging again.
						if (!mIsBoom && mCurrentPage > 1) {
							mCurrentPage--;
							removeListFootView(mListView);
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(InterestListActivity.this, R.string.request_failure);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil.checkResponse(content);

							if (strResult != null) {
								JSONObject jsonObject = new JSONObject(strResult);
								final int code = jsonObject.getInt("code");
								if (code == 1) {
									// Only a page 1 response runs closeLoadAnim and reads the
									// interest block; later pages read only the thread block.
									if (page == 1) {
										closeLoadAnim(mPullRefreshView);
									}
									JSONObject bodyJson = jsonObject.getJSONObject("body");
									if (page == 1) {
										JSONObject interestJson = bodyJson.getJSONObject("interest");
										String name = interestJson.getString("name");
										mAbTitleBar.setTitleText(name);
										mTitleName = name;
										int isfollow = interestJson.getInt("isfollow");
										// An isfollow of 1 means followed, and any other value is
										// treated as not followed.
										isFocus = isfollow == 1 ? true : false;
										// changeButtonColor also writes the isFocus field, so the
										// button and the flag stay in step.
										changeButtonColor(isFocus);
                                        JSONObject imageJson=interestJson.getJSONObject("image");
                                        ImageModel model = JsonUtil.fromJson(imageJson.toString(), ImageModel.class);
										String url = SparkUtil.getUniformScaleUrl(model, mScreenWithd - 40);
										banner.setTag(url);
										banner.setImageUrl(url, mImageLoader);
									}
									JSONObject threadJson = bodyJson.getJSONObject("thread");
									// Count, page size and total pages are read from page 1, on
									// the first load and on each refresh. Later pages keep them.
									if (page == 1) {
										// 初始化服务端总条数
										mPostCount = threadJson.getInt("count");
										// 初始化每页的size(总页数的限定)
										mEachPageSize = threadJson.getInt("size");
										// 得到总页数
										mPageTotal = SparkUtil.getTotalPage(mPostCount, mEachPageSize);
									}
									JSONArray listJson = threadJson.getJSONArray("list");
									List<TopicListItem> list = JsonUtil.fromJson(listJson.toString(),
											new TypeToken<List<TopicListItem>>() {
									});
									// Each page is appended, so mList grows in page order; page 1 starts it anew.
									if (page == 1) mList.clear();
									// A null or empty page adds nothing. Page 1 has already
									// cleared the list, though, so an empty first page leaves
									// mList empty.
									if (list != null && list.size() > 0) {
										mList.addAll(list);
									}
									// The no-data tip and the post button depend on the whole list
									// being empty, not on the current page being empty.
									if (mList.size() <= 0) {
										nodata_tips.setVisibility(View.VISIBLE);
										post_button.setVisibility(View.VISIBLE);
									} else {
										nodata_tips.setVisibility(View.GONE);
										post_button.setVisibility(View.GONE);
									}
									// Reaching the last page, for example page 3 when mPageTotal
									// is 3, runs startLoadAnim on the pull view.
									if (page == mPageTotal) {
										startLoadAnim(mPullRefreshView);
									}
									initDataToAdapter();
								} else {
									// Any code other than 1 is passed to checkCode, and the list
									// is left as it was.
									SparkApplication.getInstance().checkCode(code);
								}
							} else {
                                AbToastUtil.showToast(InterestListActivity.this, R.string.request_failure);
                            }
						} catch (JSONException e) {
							e.printStackTrace();
                            AbToastUtil.showToast(InterestListActivity.this, R.string.request_failure);
						}
						
						// Runs on every path through onSuccess, including after a JSON error,
						// because the catch block does not return.
						mPullRefreshView.onHeaderRefreshFinish();
					}
				});
	}

	/**
	 * Setting mIsBoom re-arms the scroll trigger for the next page. The adapter is created once
	 * over mList, and later loads notify it and drop the footer added when paging started.
	 */
	private void initDataToAdapter() {
		mIsBoom = true;
		if (mAdapter == null) {
			mAdapter = new TopicListAdapter(this, true, mList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
			removeListFootView(mListView);
		}
	}

	/** 加载更多 **/
	private void loadMore() {
		// The page is advanced before the check. With mCurrentPage 2 and mPageTotal 2 it becomes
		// 3, no request is sent, the footer is removed, and the page stays at 3 until a pull
		// refresh resets it.
		mCurrentPage++;
		if (mCurrentPage > mPageTotal) {
			AbToastUtil.showToast(this, R.string.no_more_data);
			removeListFootView(mListView);
		} else {
			loadData();
		}
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// initView disables footer loading, and paging comes from the scroll listener instead, so
		// this handler only closes the footer and shows a tip.
		mPullRefreshView.onFooterLoadFinish();
		AbToastUtil.showToast(this, R.string.load_more_tips);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// mList is cleared only when the page 1 response arrives, so the old rows stay visible
		// until then.
		mCurrentPage = 1;
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.focus_button:
				// Passes the current state; dataToServer sends the opposite request.
				dataToServer(isFocus);
				break;
			case R.id.post_button:
				Intent intent = new Intent(this, PostInitActivity.class);
				// PostInitActivity receives the interest id, the current title and the follow
				// flag, with 1 for followed and 0 for not followed.
				Interest interest = new Interest();
				interest.id = mInterestID;
				interest.name = mTitleName;
				if (isFocus) {
					interest.isfollow = 1;
				} else {
					interest.isfollow = 0;
				}
				intent.putExtra("interest", interest);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Sets the label, the background, a pressed-colour touch listener and the isFocus field
	 * together. The touch listener returns false, so the touch is not consumed and the click still
	 * reaches onClick.
	 */
	private void changeButtonColor(boolean focused) {
		if (focused) {
			focus_button.setText(FOCUS_CACEL_TEXT);
			focus_button.setBackgroundColor(getResources().getColor(R.color.color_e76262));
			focus_button.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(getResources().getColor(R.color.color_cf5858));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(getResources().getColor(R.color.color_e76262));
							break;
						default:
							break;
					}
					return false;
				}
			});
			// Writing the field here keeps isFocus correct for both callers: the page 1 load and a
			// successful follow request.
			isFocus = true;
		} else {
			focus_button.setText(FOCUS_TEXT);
			focus_button.setBackgroundColor(getResources().getColor(R.color.title_background_color));
			focus_button.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(getResources().getColor(R.color.color_1e69bb));
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundColor(getResources().getColor(R.color.title_background_color));
							break;
						default:
							break;
					}
					return false;
				}
			});
			isFocus = false;
		}
	}

	/** 关注兴趣 **/
	private void dataToServer(final boolean isFocus) {
		// The parameter isFocus shadows the field and holds the state before the tap.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("interestid", mInterestID);
		if (isFocus) {
			/** 点击后取消关注 **/
			map.put("type", 0);
		} else {
			/** 点击关注 **/
			map.put("type", 1);
		}
		SparkApplication.getInstance().httpRequest("interest/followinterest/", map,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						// Shows the raw response content as the toast text.
						AbToastUtil.showToast(InterestListActivity.this, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil.checkResponse(content);
							if (strResult != null) {
								JSONObject jsonObject = new JSONObject(strResult);
								final int code = jsonObject.getInt("code");
								if (code == 1) {
									// Flips the button to the opposite state: if it was followed
									// (true), it now shows not followed (false).
									changeButtonColor(isFocus ? false : true);
									// Records the change in static fields of HttpConstant, the
									// refresh flag and this interest's id, and then broadcasts
									// type 1. Type 1 is the type that makes
									// InterestChildCateActivity reload.
									HttpConstant.unFocusRefresh = true;
									HttpConstant.mineGttentionRefresh = mInterestID;
									SparkUtil.sendRefreshBroadCast(InterestListActivity.this, 1);
								} else {
									SparkApplication.getInstance().checkCode(code);
								}
							} else {
								AbToastUtil.showToast(InterestListActivity.this, "操作失败，请稍后重试");
							}
						} catch (JSONException e) {
							// A parse error is only printed, so the button keeps its old state.
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public void setView() {
		setAbContentView(R.layout.interest_list_activity);
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			mInterestID = intent.getIntExtra("interestid", 0);
			mTitleName = intent.getStringExtra("INTEREST_NAME");
			// A missing or empty name gives a blank title, which the page 1 response later fills
			// in.
			if (mTitleName == null || "".equals(mTitleName)) {
				initTitleBar("", null);
			} else {
				initTitleBar(mTitleName, null);
			}
			initTitleBarRightSerch();

			mListView = (ListView) findViewById(R.id.listView);
			mPullRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
			nodata_tips = (TextView) findViewById(R.id.nodata_tips);
			post_button = (TextView) findViewById(R.id.post_button);
			// The inflated focus_view becomes the list header and holds the follow button and the
			// banner. As a result, every post sits one position below its index in the adapter.
			View v = LayoutInflater.from(this).inflate(R.layout.focus_view, null);
			focus_button = (TextView) v.findViewById(R.id.focus_button);
			banner = (FilterImageView) v.findViewById(R.id.banner);

			focus_button.setOnClickListener(this);
			post_button.setOnClickListener(this);
			mPullRefreshView.setOnHeaderRefreshListener(this);
			mPullRefreshView.setOnFooterLoadListener(this);
			mPullRefreshView.setLoadMoreEnable(false);
			mListView.addHeaderView(v);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// The condition means the last row is visible. For example, first visible 10
					// and visible count 5 give 15, which equals a total of 15. mStartLoad and
					// mIsBoom stop the trigger from repeating while a page is loading.
					if (visibleItemCount + firstVisibleItem == totalItemCount && !mStartLoad && mIsBoom) {
						// On the last page, for example page 3 of 3, the trigger is only disarmed
						// and a tip is shown.
						if (mCurrentPage >= mPageTotal) {
							mIsBoom = false;
							AbToastUtil.showToast(InterestListActivity.this, R.string.load_more_tips);
						} else {
							// The footer is added before the request. It is removed by
							// initDataToAdapter after a load, or by onFinish when the page did not
							// load.
							mListView.addFooterView(mFootView);
							mIsBoom = false;
							loadMore();
						}
					}
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Removes the header offset, so list position 1 reads adapter item 0.
					position--;
					TopicListItem item = (TopicListItem) mAdapter.getItem(position);
					if (item != null) {
						Intent intent = new Intent(InterestListActivity.this, FinalPagePostActivity.class);
						intent.putExtra("threadid", item.id);
						startActivity(intent);
					}
				}
			});
			// Paging setup and the first load run only inside the non-null intent branch, like the
			// rest of the view wiring.
			initData();
		}
	}

	@Override
	public void refresh(TopicListItem topicListItem) {
		SparkUtil.refreshPostItem(mList, topicListItem, mAdapter);
	}

	@Override
	public void refresh(User user) {

	}

	@Override
	public void refresh(Integer type) {

	}
}
