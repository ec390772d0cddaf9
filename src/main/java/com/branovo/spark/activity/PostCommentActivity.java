/*
 * Shows a thread's comments in an expandable list with two groups, top comments and recent
 * comments, and lets the user post a new comment or a reply. Comments arrive a page at a time from
 * "thread/comment/": getData parses each page into hList and nList, and notifyListViewData then
 * rebuilds the group headers and refreshes the adapter. Pull-down refresh resets page to 1 and
 * replaces both lists, while pull-up load appends the next page. sendComment posts to
 * "thread/addcomment/" and puts the returned comment at the top of the recent list. The adapter
 * reports the comment being replied to through getCommentId.
 */
package com.branovo.spark.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.util.AppUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.PostCommentAdapter;
import com.branovo.spark.model.CommentItem;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.view.InputMethodLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *	帖子评论界面
 */
public class PostCommentActivity extends SparkBaseActivity implements PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener, PostCommentAdapter.ReplayCallBack{
	private PullToRefreshView mPullRefresh;
	private ExpandableListView mListView;
	private PostCommentAdapter mAdapter;
	private TextView mTvSend;//发送
	private EditText mEditText;
	private InputMethodLayout mLayout;
	
	/**
	 * Parallel to childList: the header at index i belongs to the comment list at the same index.
	 */
	private List<String> groupList = new ArrayList<String>();//装组
	/**
	 * Holds the hList and nList objects themselves, so any change to those two lists reaches the
	 * adapter without copying.
	 */
	private List<List<CommentItem>> childList = new ArrayList<List<CommentItem>>();//装孩子组
	private List<CommentItem> hList = new ArrayList<CommentItem>();//精华评论
	private List<CommentItem> nList = new ArrayList<CommentItem>();//最新评论
	private TextView nodata_tips;

	/**
	 * Comes from the "threadid" extra and is 0 when the extra is missing.
	 */
	private int mThreadId = 0;
	/**
	 * Parent comment id for the next post; 0 means a top-level comment, and any other value means
	 * a reply set through getCommentId.
	 */
	private int mCommentId = 0;
	/**
	 * Next page to request. It only goes up after a successful parse, so a failed request asks for
	 * the same page again.
	 */
	private int page = 1;
	private int count = 0;
	private int size = 0;
	/**
	 * Stays 0 until the first page has loaded, so a load-more attempt before that is turned away
	 * by the page > totalPage check.
	 */
	private int totalPage = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			mThreadId = getIntent().getIntExtra("threadid",0);
		}
		// initData uses mListView, so initView must already have assigned it.
		initData();
		// First load: nothing is cleared and no pull indicator is open, so no header or footer
		// needs closing.
		getData(false, false, false);
	}
	
	private void initData(){
		groupList.add(this.getString(R.string.top_comments));
		groupList.add(this.getString(R.string.recent_comments));
		childList.add(hList);
		childList.add(nList);
		
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the tap, so the user can't collapse a group;
				// notifyListViewData expands every group instead.
				return true;
			}
		});
		
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return true;
			}
		});
	}
	
	@Override
	public void setView() {
		setAbContentView(R.layout.post_comment_activity);
		// The progress dialog stays up until the first request's onFinish calls hideProgress.
		showProgress("", getString(R.string.trying_to_load));
	}

	@Override
	public void initView() {
		initTitleBar(R.string.comment,null);
		mPullRefresh = (PullToRefreshView) findViewById(R.id.mPullRefresh);
		mPullRefresh.setOnFooterLoadListener(this);
		mPullRefresh.setOnHeaderRefreshListener(this);
		mListView = (ExpandableListView) findViewById(R.id.el_comment);
		
		mTvSend = (TextView) findViewById(R.id.tv_send);
		mTvSend.setText(R.string.send);
		mEditText = (EditText) findViewById(R.id.et_chat_content);
		mLayout = (InputMethodLayout) findViewById(R.id.rl_comment);
		nodata_tips = (TextView) findViewById(R.id.nodata_tips);
		
		mTvSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = mEditText.getText().toString();
				// Only zero-length text is refused; any other text is sent as typed.
				if (null != content && content.length() != 0) {
					sendComment(content);
				}else {
					AbToastUtil.showToast(PostCommentActivity.this, "请输入评论内容");
				}
			}
		});
		
		mLayout.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {

			public void onKeyBoardStateChange(int state) {
				switch (state) {
				// 键盘收起时恢复默认提示
				case InputMethodLayout.KEYBOARD_STATE_HIDE:
					// Whatever hint was shown goes back to the default input hint when the
					// keyboard closes.
					mEditText.setHint(R.string.input_text);
					break;

				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshData();
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		loadMoreTask();
	}

	/**
	 * needClear replaces the lists instead of appending to them. isRefresh and isLoadMoore say
	 * which pull indicator to close when the request ends.
	 */
	private void getData(final boolean needClear, final boolean isRefresh, final boolean isLoadMoore){
		// Example: with totalPage 3, a load-more after page 3 has loaded finds page at 4 and stops
		// here with a toast.
		if (isLoadMoore && page > totalPage) {
			AbToastUtil.showToast(this, R.string.load_more_tips);
			hideHeaderAndFooter(isRefresh, isLoadMoore);
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("threadid", mThreadId);
		map.put("page", page);
		SparkApplication.getInstance().httpRequest("thread/comment/", map, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the pull indicators and the progress
				// dialog always close.
				hideHeaderAndFooter(isRefresh, isLoadMoore);
				hideProgress();
			}

			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {
				AbToastUtil.showToast(PostCommentActivity.this, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					String strResult = SparkUtil.checkResponse(content);
					if (strResult != null) {
						JSONObject resultJson = new JSONObject(strResult);
						int code = resultJson.getInt("code");
						if (code == 1) {
							JSONObject bodyJson = resultJson.getJSONObject("body");
							// Top comments are read only from the first page. Later pages carry
							// only recent comments.
							if (page == 1) {
								//装热门评论
								JSONArray hotArray = bodyJson.getJSONArray("hot");
								List<CommentItem> hotComments = JsonUtil.fromJson(hotArray.toString(),new TypeToken<List<CommentItem>>(){});
								if (needClear) {
									hList.clear();
								}
								if (hotComments != null && hotComments.size() > 0) {
									hList.addAll(hotComments);
								}
							}
							
							//解析评论数据
							JSONObject commentJson = bodyJson.getJSONObject("comment");
							count = commentJson.getInt("count");
							size = commentJson.getInt("size");
							// count and size are overwritten on every page, so totalPage follows
							// the server's latest figures.
							totalPage = SparkUtil.getTotalPage(count, size);
							JSONArray comentArray = commentJson.getJSONArray("list");
							
							List<CommentItem> recentComments = JsonUtil.fromJson(comentArray.toString(),new TypeToken<List<CommentItem>>(){});
							if (needClear) {
								nList.clear();
							}
							if (recentComments != null && recentComments.size() > 0) {
								nList.addAll(recentComments);
							}
							// Advanced only when code is 1. Any other code, or a parse error,
							// leaves page as it was.
							page++;
							notifyListViewData();
						}else {
							SparkApplication.getInstance().checkCode(code);
						}
					}else {
						AbToastUtil.showToast(PostCommentActivity.this, "查询数据失败，请稍后重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AbToastUtil.showToast(PostCommentActivity.this, "查询数据失败，请稍后重试");
				}
			}
		});
	}
	
	private void notifyListViewData(){
		// The empty-state tip replaces the list only when both groups are empty.
		if (nList.size()<=0&&hList.size()<=0) {
			nodata_tips.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else {
			nodata_tips.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		// Without top comments, only the recent group is shown, so index 0 maps to nList.
		if (hList.size()<=0) {
			groupList.clear();
			groupList.add(this.getString(R.string.recent_comments));
			childList.clear();
			childList.add(nList);
		}else if(groupList.size()!=2){
			groupList.clear();
			childList.clear();
			groupList.add(this.getString(R.string.top_comments));
			groupList.add(this.getString(R.string.recent_comments));
			childList.add(hList);
			childList.add(nList);		
		}
		// The adapter is built once, over groupList and childList, and later calls only notify it.
		// This works because those lists are changed in place and never replaced.
		if (mAdapter == null) {
			mAdapter = new PostCommentAdapter(this, mEditText, groupList, childList);
			mAdapter.setCallBack(this);
			mListView.setAdapter(mAdapter);
		}else {
			mAdapter.notifyDataSetChanged();
		}
		int groupCount=groupList.size();
		// Groups can't be opened by tapping, so each one is expanded here after every update.
		for (int i = 0; i < groupCount; i++) {
			mListView.expandGroup(i);
		}
	}
	
	private void hideHeaderAndFooter(boolean isRefresh,boolean isLoadMoore){
		if (isRefresh) {
			mPullRefresh.onHeaderRefreshFinish();
		}
		if (isLoadMoore) {
			mPullRefresh.onFooterLoadFinish();
		}
	}
	
	private void refreshData(){
		// Reset before the request so the refresh fetches page 1, including its top comments.
		page = 1;
		getData(true, true, false);
	}
	
	private void loadMoreTask(){
		// After a failed refresh page is still 1, and that page replaces both lists
		getData(page == 1, false, true);
	}
	
	/**
	 * 发送评论
	 * */
	private void sendComment(String comment){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("threadid", mThreadId);
		map.put("parentid", mCommentId);
		map.put("content", comment);
		// Disabled until onFinish, so a second tap can't post the same text twice while the
		// request is running.
		mTvSend.setEnabled(false);
		SparkApplication.getInstance().httpRequest("thread/addcomment/", map, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {
				mTvSend.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {
				AbToastUtil.showToast(PostCommentActivity.this, "发送评论失败");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					String strResult = SparkUtil.checkResponse(content);
					if (strResult != null) {
						JSONObject resultJson = new JSONObject(strResult);
						int code = resultJson.getInt("code");
						if (code == 1) {
							SparkUtil.getRefreshPostItem(PostCommentActivity.this, mThreadId);
							JSONObject bodyJson = resultJson.getJSONObject("body");
							JSONObject commentJson = bodyJson.getJSONObject("comment");
							CommentItem item= JsonUtil.fromJson(commentJson.toString(), CommentItem.class);
							mTvSend.setEnabled(true);
							if (item != null) {
								// Inserted at index 0 of the list the adapter already holds, so
								// the new comment appears at the top of the recent group.
								nList.add(0, item);
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								} else {
									// 首次加载未成功时适配器尚未创建
									notifyListViewData();
								}
								nodata_tips.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								AppUtil.closeSoftInput(PostCommentActivity.this);
								mEditText.setText("");
								mEditText.setHint(R.string.input_text);
								// Resets the reply target, so the next comment posts at top level
								// unless getCommentId is called again.
								if (mCommentId != 0) {
									mCommentId = 0;
								}
							}else {
								AbToastUtil.showToast(PostCommentActivity.this, "解析数据异常，请稍后重试");
							}
						}else {
							AbToastUtil.showToast(PostCommentActivity.this, "发送评论失败");
						}
					}else {
						AbToastUtil.showToast(PostCommentActivity.this, "发送评论失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mTvSend.setEnabled(true);
					AbToastUtil.showToast(PostCommentActivity.this, "发送评论失败");
				}
			}
		});
	}

	/**
	 * 回调接口的
	 * */
	@Override
	public void getCommentId(int commentId) {
		// Called by the adapter through ReplayCallBack. The id is kept until the next successful
		// send clears it.
		mCommentId = commentId;
	}
}
