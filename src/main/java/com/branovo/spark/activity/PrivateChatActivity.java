/*
 * Shows the private message thread with one user, named by the "userid" intent extra, and sends
 * new messages to that user. getData pages through "user/messagebyuserid/" into mList, which
 * PrivateChatAdapter shares, with the same page, totalPage and mIsBoom scheme as the other list
 * screens: a scroll to the bottom loads the next page and a pull-down reloads page 1. sendMessage
 * posts to "user/sendmessage/" and, on success, builds a local MessageItem for the sent text and
 * puts it at the head of mList instead of fetching again. The send button stays disabled while a
 * send is in flight.
 */
package com.branovo.spark.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.util.DateUtil;
import com.spark.util.StringUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.PrivateChatAdapter;
import com.branovo.spark.model.MessageItem;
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

public class PrivateChatActivity extends SparkBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener {
	private PullToRefreshView mPullRefreshView;
	private ListView chat_listView;
	private TextView tv_send;
	private EditText et_chat_content;
	public static final String PRIVATE_ID = "PRIVATE_ID";
	private List<MessageItem> mList = new ArrayList<MessageItem>();
	private PrivateChatAdapter mAdapter;
	private int page = 1;
	private int count = 0;
	private int size = 0;
	private int totalPage = 0;
	/**
	 * Stays 0 when the intent has no "userid" extra.
	 */
	private int mUserId = 0;
	/**
	 * Taken from the "name" extra and used for the title and as the peer on messages added after a
	 * send.
	 */
	private String mUserName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first request reads mUserId, which initView sets from the intent.
		getData(false, false, false);
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.private_chat_activity);
	}

	@Override
	public void initView() {
		mUserId = getIntent().getIntExtra("userid", 0);
		// Without a user id only a toast is shown, and the title, list, scroll and send setup
		// below are all skipped.
		if (mUserId == 0) {
			AbToastUtil.showToast(this, "获取信息失败，请稍后重试");
		} else {
			mUserName = getIntent().getStringExtra("name");
			if (mUserName != null) {
				initTitleBar(mUserName, null);
			} else {
				initTitleBar("私信", null);
			}
			mPullRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
			mPullRefreshView.setOnFooterLoadListener(this);
			mPullRefreshView.setOnHeaderRefreshListener(this);
			// As in the praise list, paging is driven by the scroll listener and not by the pull
			// view's footer.
			mPullRefreshView.setLoadMoreEnable(false);
			chat_listView = (ListView) findViewById(R.id.chat_listView);
			chat_listView
					.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {

						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// True once the last row is visible; mStartLoad and mIsBoom keep one
							// load-more at a time.
							if (visibleItemCount + firstVisibleItem == totalItemCount
									&& !mStartLoad && mIsBoom) {
								if (page > totalPage) {// 全部加载完
									mIsBoom = false;
									AbToastUtil.showToast(
											PrivateChatActivity.this,
											R.string.load_more_tips);
								} else {
									// The footer is removed again in hideHeaderAndFooter once the
									// request finishes.
									chat_listView.addFooterView(mFootView);
									mIsBoom = false;
									loadMoreTask();
								}
							}
						}
					});
			tv_send = (TextView) findViewById(R.id.tv_send);
			et_chat_content = (EditText) findViewById(R.id.et_chat_content);
			tv_send.setText("发送");
			tv_send.setFocusable(true);
			tv_send.setClickable(true);
			et_chat_content
					.setHint(getResources().getString(R.string.input_text));
			mAdapter = new PrivateChatAdapter(this, mList);
			chat_listView.setAdapter(mAdapter);
			tv_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String message = et_chat_content.getText().toString();
					// Empty input only shows a toast, and no request is sent.
					if (StringUtil.isEmpty(message)) {
						AbToastUtil.showToast(PrivateChatActivity.this,
								"请输入私信内容");
					} else {
						sendMessage(message);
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
	 * Same flags as elsewhere: clear before appending, finish the header, and remove the footer or
	 * refuse once past the last page.
	 */
	private void getData(final boolean needClear, final boolean isRefresh,
			final boolean isLoadMoore) {
		if (isLoadMoore && page > totalPage) {
			AbToastUtil.showToast(this, R.string.load_more_tips);
			hideHeaderAndFooter(isRefresh, isLoadMoore);
		} else {
			// A fresh map per call carries the peer id and the page to fetch.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", mUserId);
			map.put("page", page);
			SparkApplication.getInstance().httpRequest("user/messagebyuserid/",
					map, new AbStringHttpResponseListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {
							hideHeaderAndFooter(isRefresh, isLoadMoore);
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(PrivateChatActivity.this,
									content);
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								String strResult = SparkUtil
										.checkResponse(content);
								if (strResult != null) {
									JSONObject resultJson = new JSONObject(
											strResult);
									int code = resultJson.getInt("code");
									if (code == 1) {
										if (page == 1) {
											closeLoadAnim(mPullRefreshView);
										}
										JSONObject bodyJson = resultJson
												.getJSONObject("body");
										JSONObject messageJson = bodyJson
												.getJSONObject("message");
										count = messageJson.getInt("count");
										size = messageJson.getInt("size");
										totalPage = SparkUtil.getTotalPage(
												count, size);
										JSONArray messageArray = messageJson
												.getJSONArray("list");
										List<MessageItem> list = JsonUtil
												.fromJson(messageArray
														.toString(),
														new TypeToken<List<MessageItem>>() {
														});
										// The title is replaced by the name of the first message's
										// user. An empty page clears nothing and leaves page
										// unchanged, so a refresh that returns no items keeps the
										// old ones.
										if (list != null && list.size() > 0) {
											mAbTitleBar
													.setTitleText(list.get(0).user.name);
											if (needClear) {
												mList.clear();
											}
											mList.addAll(list);
											page++;
										}
										mIsBoom = true;
										// Only first loads and refreshes notify the adapter here;
										// a load-more only checks whether the final page has
										// arrived.
										if (!isLoadMoore) {
											mAdapter.notifyDataSetChanged();
										} else {
											// Example: with totalPage 2, loading page 2 moves page
											// to 3, which equals 2 + 1.
											if (page == totalPage + 1) {
												startLoadAnim(mPullRefreshView);
											}
										}

										if (totalPage == 1) {
											startLoadAnim(mPullRefreshView);
										}
									} else {
										SparkApplication.getInstance()
												.checkCode(code);
									}
								} else {
									// Unlike the praise list, a null checkResponse result shows a
									// toast.
									AbToastUtil.showToast(
											PrivateChatActivity.this,
											"获取数据失败，请稍后重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								AbToastUtil.showToast(PrivateChatActivity.this,
										"解析数据失败，请稍后重试");
							}
						}
					});
		}
	}

	private void hideHeaderAndFooter(boolean isRefresh, boolean isLoadMoore) {
		if (isRefresh) {
			mPullRefreshView.onHeaderRefreshFinish();
		}
		if (isLoadMoore) {
			removeListFootView(chat_listView);
		}
	}

	private void refreshData() {
		page = 1;
		getData(true, true, false);
	}

	private void loadMoreTask() {
		getData(false, false, true);
	}

	/**
	 * Sends one message to mUserId. On success the list is updated locally and nothing is fetched
	 * again.
	 */
	private void sendMessage(final String message) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", mUserId);
		map.put("content", message);
		SparkApplication.getInstance().httpRequest("user/sendmessage/", map,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						// Disabled for the whole request so repeated taps cannot send twice, and
						// enabled again in onFinish and onFailure.
						tv_send.setEnabled(false);
					}

					@Override
					public void onFinish() {
						tv_send.setEnabled(true);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						tv_send.setEnabled(true);
						AbToastUtil.showToast(PrivateChatActivity.this,
								content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil
									.checkResponse(content);
							if (strResult != null) {
								JSONObject resultJson = new JSONObject(
										strResult);
								int code = resultJson.getInt("code");
								if (code == 1) {
									// A local copy of the sent message, timestamped with the
									// device's current time.
									MessageItem myItem = new MessageItem();
									myItem.content = message;
									myItem.ismysend = 1;
									myItem.time = DateUtil
											.getCurrentDate("yyyy-MM-dd HH:mm:ss");
									MessageItem messageItem = new MessageItem();
									// MessageMyItem is an inner class, so creating one needs an
									// enclosing MessageItem, which is why the extra messageItem
									// exists.
									MessageItem.MessageMyItem sender = messageItem.new MessageMyItem();
									sender.id = SparkApplication
											.getInstance().getLoginUser(
													PrivateChatActivity.this).id;
									sender.name = SparkApplication
											.getInstance().getLoginUser(
													PrivateChatActivity.this).name;
									myItem.my = sender;
									User peer = new User();
									peer.id = mUserId;
									peer.name = mUserName;
									myItem.user = peer;
									// The input is cleared only on success, so text whose send
									// failed stays for a retry.
									et_chat_content.setText("");
									// Inserted at index 0 rather than appended, then the adapter
									// is told to redraw.
									mList.add(0, myItem);
									mAdapter.notifyDataSetChanged();
								} else {
									AbToastUtil.showToast(
											PrivateChatActivity.this,
											"发送私信失败，请稍后重试");
								}
							} else {
								AbToastUtil.showToast(PrivateChatActivity.this,
										"发送私信失败，请稍后重试");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							AbToastUtil.showToast(PrivateChatActivity.this,
									"发送私信失败，请稍后重试");
						}
					}
				});
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Footer loading is disabled in initView, so this only ends the footer state and shows the
		// same end-of-list toast.
		mPullRefreshView.onFooterLoadFinish();
		AbToastUtil.showToast(this, R.string.load_more_tips);
	}
}
