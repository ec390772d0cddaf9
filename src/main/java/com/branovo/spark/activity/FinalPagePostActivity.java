/*
 * Shows one forum post by its id, lets the user comment on it, like it, favorite it, share it,
 * report it or delete it, and keeps its counters in step with other screens. loadData fetches the
 * post into mPostModel, and initData fills the header views found in initPostHead and builds the
 * row list that FinalPostContentAdapter draws. Most handlers read mPostModel, so they do nothing
 * useful before that first response arrives. Changes made here are sent out with SparkUtil refresh
 * broadcasts. Matching broadcasts come back through refresh(TopicListItem), which redraws the
 * counters. Like requests from the adapter arrive through praiseCallBack.
 */
package com.branovo.spark.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbDialogUtil;
import com.spark.util.AbToastUtil;
import com.spark.util.AppUtil;
import com.spark.util.StringUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.spark.view.pullview.PullToRefreshView.OnHeaderRefreshListener;
import com.spark.view.titlebar.MyImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.sso.UMSsoHandler;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.FinalPostContentAdapter;
import com.branovo.spark.adapter.FinalPostContentAdapter.PraiseCallBack;
import com.branovo.spark.model.CommentItem;
import com.branovo.spark.model.FinalPostModel;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.Interest;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.TopicListItem.PostResources;
import com.branovo.spark.model.UniversalModel;
import com.branovo.spark.model.User;
import com.branovo.spark.receiver.RefreshBroadcastReceiver;
import com.branovo.spark.receiver.RefreshCallBack;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;
import com.branovo.spark.view.InputMethodLayout;
import com.branovo.spark.view.InputMethodLayout.onKeyboardsChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子内容页面
 */
public class FinalPagePostActivity extends SparkBaseActivity implements OnClickListener, RefreshCallBack,
		OnHeaderRefreshListener ,PraiseCallBack{
	/**
	 * Root layout that reports keyboard state changes. It stays hidden until initData makes it
	 * visible after a post has loaded.
	 */
	private InputMethodLayout mLlFinalPage;

	/**
	 * These views belong to the header inflated in initPostHead, except mTvSend. mTvSend is the
	 * bottom button, and its label is either the send string or "N 评" with the comment count.
	 */
	private TextView mTvPostTitle, mTvUserName, mTvSend, mTvPostDate,
			text_info,text_isessence,text_admin;
	private ListView mListContent;
	private EditText mEtComment;
	private FilterImageView mIvUserLogo;
	private Button mBtSeeOperate;
	private ImageLoader mImageLoader;
	/**
	 * Image rows taken from mList: each has type 2 and a non-empty URL. It is rebuilt on every
	 * initData and handed to the adapter with mList.
	 */
	private List<ImageModel> mImageList;
	/**
	 * Rows drawn by the adapter: the post's own resources, then extra rows of type 5 for praise, 6
	 * for admin actions and 7 for admin comments. After the first load this list object is reused
	 * and only its contents change.
	 */
	private List<PostResources> mList;
	private FinalPostContentAdapter mContentAdapter;
	/**
	 * Id read from the "threadid" extra. It is 0 when the extra is missing, and clickPraise
	 * refuses to run in that case.
	 */
	private int mPostID;
	/**
	 * Last post parsed by loadData, or null until the first successful response.
	 */
	private FinalPostModel mPostModel;
	private Resources mResources;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Index in mList where the admin-action row was added. It is read by the "see operation"
	 * button in the header.
	 */
	private int mAdminOperPosition;
	private ImageView image_source;
	private LinearLayout interest_line,topic_line,tag_line;
	private RelativeLayout interest_line_parent,topic_line_parent;
	/**
	 * Favorite flag, 0 or 1. It is copied from the post in initData and flipped in collect after
	 * the server confirms.
	 */
	private int isFavorite = 0;
	private int target_interst = 1;// 进入相关兴趣
	private int target_topic = 2;// 进入相关话题
	/**
	 * Share and menu views are looked up again each time createPicPopupWindow builds the bottom
	 * menu.
	 */
	private MyImageView weibo_img,qqzone_img,qq_img,weixin_img,circle_img;
	private MyImageView collect_image;
	private LinearLayout delete_line,copy_line,collect_line,report_line;
	private Button bt_cancel;
	private MyImageView iv_report,iv_copy,iv_delete;
	private TextView collect_text;
	/**
	 * Largest gap in milliseconds between two presses on the title bar that still counts as a
	 * double tap.
	 */
	private final long MAX_TIME = 400;
	/**
	 * Time of the last press on the title bar, or 0 before any press. It is shared by both
	 * ScrollTouchListener instances, so a press on the bar and then one on the title text also
	 * count as a double tap.
	 */
	private long last_down = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The post request is sent after the base onCreate. initData writes into views that
		// initView looks up, and those must exist by the time the response arrives.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			mPostID = intent.getIntExtra("threadid", 0);
		}
		mResources = getResources();
		mImageLoader = VolleyUtil.getInstance(this).getImageLoader();
		// Type 0 marks a plain load, so onFinish does not end a pull-to-refresh.
		loadData(0);
	}

	/**
	 * Updates the praise counter on screen right after a like succeeds, before the reload that
	 * clickPraise starts next. The info line is rebuilt from the click, comment and praise counts
	 * in the same format initData uses.
	 */
	private void hasClickPraise() {
		mPostModel.praise.count = mPostModel.praise.count + 1;
		text_info.setText(mPostModel.thread.cilckcount + " 点击 / "
				+ mPostModel.thread.commentcount + " 评论 / "
				+ mPostModel.praise.count + " 赞");
		mPostModel.thread.ispraise = 1;
	}

	/**
	 * Copies mPostModel into the header views and rebuilds mList for the adapter. It runs after
	 * every successful load. On the first call it takes the model's list object as mList and
	 * creates the adapter. On later calls it clears mList and refills it, then only notifies the
	 * adapter.
	 */
	private void initData() {
		mLlFinalPage.setVisibility(View.VISIBLE);
		isFavorite = mPostModel.thread.isfavorite;
		mTvPostTitle.setText(mPostModel.thread.title);
		mTvPostDate.setText(mPostModel.thread.time);
		mTvUserName.setText(mPostModel.thread.user.name);
		changeComment();
		mTvSend.setText(mPostModel.thread.commentcount + " 评");
		int imageWidth = mResources
				.getDimensionPixelSize(R.dimen.default_110PX);
		String headUrl = SparkUtil.getFixedSizeUrl(
				mPostModel.thread.user.image, imageWidth, imageWidth);
		mIvUserLogo.setTag(headUrl);
		mIvUserLogo.setErrorImageResId(R.drawable.default_head);
		mIvUserLogo.setDefaultImageResId(R.drawable.default_head);
		mIvUserLogo.setImageUrl(headUrl, mImageLoader);
		text_info.setText(mPostModel.thread.cilckcount + " 点击 / "
				+ mPostModel.thread.commentcount + " 评论 / "
				+ mPostModel.praise.count + " 赞");
		// The clear and refill keep the same list object the adapter already holds. Without it,
		// the synthetic rows appended below would pile up again on each reload.
		if (mList != null) {
			mImageList.clear();
			mList.clear();
			mList.addAll(mPostModel.thread.list);
		} else {
			mList = mPostModel.thread.list;
			mImageList = new ArrayList<ImageModel>();
		}
		if (mList != null) {
			int listSize = mList.size();
			for (int i = 0; i < listSize; i++) {
				ImageModel imageModel = mList.get(i).image;
				// Only picture resources (type 2) with a usable URL join mImageList. An entry with
				// a null image or an empty URL is skipped.
				if (mList.get(i).type == 2
						&& imageModel != null && imageModel.url != null
						&& !"".equals(imageModel.url)) {
					mImageList.add(mList.get(i).image);
				}
			}
		}
		// A praise row of type 5 is always appended. When nobody has liked the post it gets an
		// empty model with count 0, so the adapter still has a row to draw.
		if (mPostModel.praise != null && mPostModel.praise.list.size() > 0) {
			PostResources resource = new TopicListItem().new PostResources();
			resource.id = mPostID;
			resource.type = 5;
			resource.praisePeople = mPostModel.praise;
			mList.add(resource);
		} else {
			PostResources resource = new TopicListItem().new PostResources();
			resource.id = mPostID;
			resource.type = 5;
			resource.praisePeople = new UniversalModel<>();
			resource.praisePeople.count = 0;
			mList.add(resource);
		}
		// The admin row index is taken before the add, so it is the row's own position. For
		// example, 3 content rows plus the praise row give a size of 4, so mAdminOperPosition is
		// 4.
		if (mPostModel.behavior != null && mPostModel.behavior.size() > 0) {
			mAdminOperPosition = mList.size();
			PostResources resource = new TopicListItem().new PostResources();
			resource.id = mPostID;
			resource.type = 6;
			resource.adminOpera = mPostModel.behavior;
			mList.add(resource);
			mBtSeeOperate.setVisibility(View.VISIBLE);
		} else {
			mBtSeeOperate.setVisibility(View.GONE);
		}
		if (mPostModel.comment != null && mPostModel.comment.list.size() > 0) {
			PostResources resource = new TopicListItem().new PostResources();
			resource.id = mPostID;
			resource.type = 7;
			resource.adminComment = mPostModel.comment;
			mList.add(resource);
		}
		// A reload only swaps in the new thread and asks the adapter to redraw. The first load
		// builds the adapter, registers this activity for like callbacks and broadcasts the
		// counters once.
		if (mContentAdapter != null) {
			mContentAdapter.setTopicItem(mPostModel.thread);
			mContentAdapter.notifyDataSetChanged();
		} else {
			mContentAdapter = new FinalPostContentAdapter(this, mList,
					mImageList, mPostModel.thread);
			// Turns off focus on the list, which keeps focus away from the post rows.
			mListContent.setFocusable(false);
			mListContent.setAdapter(mContentAdapter);
			mContentAdapter.setmPraiseCallBack(this);
			TopicListItem item = new TopicListItem();
			item.id = mPostID;
			item.cilckcount = mPostModel.thread.cilckcount;
			item.praisecount = mPostModel.thread.praisecount;
			item.commentcount = mPostModel.thread.commentcount;
			item.isfavorite = mPostModel.thread.isfavorite;
			// Tells other screens listening for the refresh broadcast the counts and favorite
			// state this load returned.
			SparkUtil.sendRefreshBroadCast(this, item);
		}
		// Source 1 and 2 each pick a badge drawable. Any other value hides the badge.
		if(mPostModel.thread.source==1)
		{
			image_source.setImageDrawable(getResources().getDrawable(R.drawable.original));
		}
		else if(mPostModel.thread.source==2)
		{
			image_source.setImageDrawable(getResources().getDrawable(R.drawable.reprint));
		}
		else{
			image_source.setVisibility(View.GONE);
		}
		if(mPostModel.thread.isessence==0)
		{
			text_isessence.setVisibility(View.GONE);
		}
		else{
			text_isessence.setVisibility(View.VISIBLE);
		}
		if(mPostModel.thread.user.isadministrator==0)
		{
			text_admin.setVisibility(View.GONE);
		}
		else{
			text_admin.setVisibility(View.VISIBLE);
		}
		showTagLine();
	}

	/**
	 * 显示话题或兴趣所在行
	 */
	private void showTagLine() {
		boolean ishasTopic = false;
		if((mPostModel.topic!=null&&mPostModel.topic.list!=null&&mPostModel.topic.list.size()>0)){
			ishasTopic = true;
			addTag(mPostModel.topic.list,topic_line,target_topic);
			topic_line_parent.setVisibility(View.VISIBLE);
		}
		else{
			topic_line_parent.setVisibility(View.GONE);
		}
		if((mPostModel.interest!=null&&mPostModel.interest.list!=null&&mPostModel.interest.list.size()>0)){
			addTag(mPostModel.interest.list,interest_line,target_interst);
			interest_line_parent.setVisibility(View.VISIBLE);
		}
		else{
			interest_line_parent.setVisibility(View.GONE);
			if(!ishasTopic)
			{
				tag_line.setVisibility(View.GONE);
			}
			else{
				tag_line.setVisibility(View.VISIBLE);
			}
		}
	}
    
	/**
	 * Rebuilds one tag row: it removes the old children and adds one clickable TextView per entry.
	 * target picks the screen a tap opens. target_interst opens InterestListActivity with the id
	 * and name. target_topic opens TopicListActivity with the id converted to a string.
	 */
	private void addTag(List<Interest> list,ViewGroup viewGroup,final int target){
		viewGroup.removeAllViews();
		for(int i=0;i<list.size();i++){
			// Each tap handler captures its own copy of the id and name, so later changes to the
			// source list do not change what a tag opens.
			final Interest interestItem = new Interest();
			interestItem.id = list.get(i).id;
			interestItem.name = list.get(i).name;
			TextView textView = new TextView(this);
			textView.setTextSize(12);
			textView.setTextColor(getResources().getColor(R.color.selectext));
			textView.setBackgroundResource(R.drawable.finalpage_topic_bg);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(
					getResources().getDimensionPixelOffset(R.dimen.default_10PX), 0, 0, 0);
			params.gravity = Gravity.CENTER;
			textView.setLayoutParams(params);
			// Padding is given in raw pixels, unlike the left margin, which comes from a dimension
			// resource.
			textView.setPadding(20, 2, 20, 2);
			textView.setText(interestItem.name);
			textView.setFocusable(true);
			textView.setClickable(true);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (target == target_interst) {
						Intent intent = new Intent(
								FinalPagePostActivity.this,InterestListActivity.class);
						intent.putExtra("interestid", interestItem.id);
						intent.putExtra("INTEREST_NAME", interestItem.name);
						startActivity(intent);
					} else if (target == target_topic) {
						Intent intent = new Intent(
								FinalPagePostActivity.this,TopicListActivity.class);
						intent.putExtra("topicid",interestItem.id+"");
						startActivity(intent);
					}
				}
			});
			viewGroup.addView(textView);
		}
	}
	/**
	 * Handles taps on the author name or avatar, which open that user's page, and on the send
	 * button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_user_name:
		case R.id.iv_user_logo:
			Intent intent = new Intent(this, OtherPageActivity.class);
			intent.putExtra("userid", mPostModel.thread.user.id);
			intent.putExtra("name", mPostModel.thread.user.name);
			startActivity(intent);
			break;

		case R.id.tv_send:
			// The send button has two roles, chosen by its current label. If the label is the send
			// string, which it is while the input has text, it posts the comment. Otherwise it
			// shows the count, and a tap opens the full comment list, but only when a post id was
			// given.
			if (mTvSend.getText().toString().trim().equals(getString(R.string.send))) {
				sendComment(mEtComment.getText().toString());
			}else {
				if (mPostID != 0) {
					intent = new Intent(this, PostCommentActivity.class);
					intent.putExtra("threadid", mPostID);
					startActivity(intent);
					MobclickAgent.onEvent(this,"Post-Commentlist");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts a top-level comment, with parentid 0, to the current post. An empty comment only shows
	 * a toast and sends no request.
	 */
	private void sendComment(String comment) {
		if (StringUtil.isEmpty(comment)) {
			AbToastUtil.showToast(this, "评论不能为空");
		} else {
			// The button stays disabled while the request is in flight, so a second tap cannot
			// send the same comment twice. onFinish enables it again whether the request succeeds
			// or fails.
			mTvSend.setEnabled(false);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("threadid", mPostID);
			map.put("parentid", 0);
			map.put("content", comment);
			SparkApplication.getInstance().httpRequest("thread/addcomment/", map,new AbStringHttpResponseListener() {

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
					AbToastUtil.showToast(FinalPagePostActivity.this, content);
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						// checkResponse returns null for a response it does not accept. After
						// that, a code of 1 is the only success value this handler acts on.
						String strResult = SparkUtil.checkResponse(content);
						if (strResult != null) {
							JSONObject result = new JSONObject(strResult);
							int code = result.getInt("code");
							if (code == 1) {
								JSONObject bodyObj = result.getJSONObject("body");
								JSONObject commentObj = bodyObj.getJSONObject("comment");
								CommentItem item = JsonUtil.fromJson(
										commentObj.toString(),
										CommentItem.class);
								if (item != null) {
									AbToastUtil.showToast(FinalPagePostActivity.this, "评论成功");
									mTvSend.setEnabled(true);
									AppUtil.closeSoftInput(FinalPagePostActivity.this);
									mEtComment.setText("");
									// The comment count is raised locally by one instead of
									// reloading the post. The send label and the info line are
									// then redrawn from it, once the post has loaded.
									if (mPostModel != null) {
										mPostModel.thread.commentcount++;
										changeComment();
										mTvSend.setText(mPostModel.thread.commentcount + " 评");
										
										text_info.setText(mPostModel.thread.cilckcount + " 点击 / "
												+ mPostModel.thread.commentcount + " 评论 / "
												+ mPostModel.praise.count + " 赞");
									}
									// Asks SparkUtil to refresh this post's list entry elsewhere
									// after the new comment.
									SparkUtil.getRefreshPostItem(FinalPagePostActivity.this,mPostID);
								} else {
									AbToastUtil.showToast(FinalPagePostActivity.this, "解析数据异常，请稍后重试");
								}
							} else {
								AbToastUtil.showToast(FinalPagePostActivity.this, "发送评论失败");
							}
						} else {
							AbToastUtil.showToast(FinalPagePostActivity.this, "发送评论失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AbToastUtil.showToast(FinalPagePostActivity.this, "发送评论失败");
					}
				}
			});
		}
	}

	@Override
	public void setView() {
		// Shows the loading dialog until the first loadData finishes and hideProgress runs in its
		// onFinish.
		setAbContentView(R.layout.final_page_post_activity);
		showProgress("", "加载中...");
	}

	@Override
	public void initView() {
		// Wires the title bar, the input box, the send button, pull-to-refresh and the refresh
		// receiver. The header views used by initData are created in initPostHead here.
		initTitleBar(R.string.post_body, null);
		this.initTitleBarRightMoore(new MoreCallBack());
		mLlFinalPage = (InputMethodLayout) findViewById(R.id.ll_final_page);
		initPostHead();
		mEtComment = (EditText) findViewById(R.id.et_chat_content);
		mTvSend = (TextView) findViewById(R.id.tv_send);
		mTvSend.setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullToRefreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only the header pull is used. It reloads the whole post through onHeaderRefresh.
		mPullToRefreshView.setLoadMoreEnable(false);
		// Keeps the send button's look and label in step with the input. Text other than
		// whitespace switches it to send mode. Blank input switches it back to the comment-count
		// label.
		mEtComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (mTvSend == null) {
						mTvSend = (TextView) findViewById(R.id.tv_send);
					}
					if (s.toString().trim().length() > 0) {
						changeSend();
						mTvSend.setText(R.string.send);
					} else {
						changeComment();
						if (mPostModel.thread == null) {
							mTvSend.setText("0 评");
						} else {
							mTvSend.setText(mPostModel.thread.commentcount + " 评");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// The layout reports keyboard states as plain ints. Only -3 and -2 are handled: -3
		// switches to send mode, and -2 restores the input hint and the count label. Other values
		// change nothing.
		mLlFinalPage.setOnkeyboarddStateListener(new onKeyboardsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -3:
					changeSend();
					mTvSend.setText(R.string.send);
					break;

				case -2:
					mEtComment.setHint(R.string.input_text);
					changeComment();
					// Before a post has loaded, the label shows zero comments.
					mTvSend.setText((mPostModel == null || mPostModel.thread == null ? 0 : mPostModel.thread.commentcount) + " 评");
					break;
				}
			}
		});
		
		// Both the title bar and its title text detect double taps, so a quick double tap on
		// either scrolls the post back to the top.
		mAbTitleBar.setOnTouchListener(new ScrollTouchListener());
		mAbTitleBar.getTitleTextButton().setOnTouchListener(new ScrollTouchListener());
		// Receives "REFRESH_BROADCAST" intents and passes them to the refresh methods of this
		// activity, including broadcasts this activity sends itself.
		refreshReceiver = new RefreshBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter("REFRESH_BROADCAST");
		registerReceiver(refreshReceiver, intentFilter);
	}

	/**
	 * Inflates the post header, looks up its views and adds it as the list's header view. Because
	 * of that header, list positions are one ahead of indexes in mList.
	 */
	private void initPostHead() {
		View postHead = LayoutInflater.from(this).inflate(
				R.layout.final_page_head, null);
		mTvPostTitle = (TextView) postHead.findViewById(R.id.tv_title);
		mTvUserName = (TextView) postHead.findViewById(R.id.tv_user_name);
		mTvPostDate = (TextView) postHead.findViewById(R.id.tv_post_date);
		mIvUserLogo = (FilterImageView) postHead
				.findViewById(R.id.iv_user_logo);
		text_info = (TextView) postHead.findViewById(R.id.text_info);
		mIvUserLogo.setOnClickListener(this);
		mTvUserName.setOnClickListener(this);
		mBtSeeOperate = (Button) postHead.findViewById(R.id.bt_see_operation);
		image_source = (ImageView) postHead.findViewById(R.id.image_source);
		text_isessence = (TextView) postHead.findViewById(R.id.text_isessence);
		interest_line = (LinearLayout) postHead.findViewById(R.id.interest_line);
		topic_line = (LinearLayout) postHead.findViewById(R.id.topic_line);
		text_admin = (TextView) postHead.findViewById(R.id.text_admin);
		topic_line = (LinearLayout) postHead.findViewById(R.id.topic_line);
		interest_line = (LinearLayout) postHead.findViewById(R.id.interest_line);
		tag_line = (LinearLayout) postHead.findViewById(R.id.tag_line);
		topic_line_parent = (RelativeLayout) postHead.findViewById(R.id.topic_line_parent);
		interest_line_parent = (RelativeLayout) postHead.findViewById(R.id.interest_line_parent);
		mBtSeeOperate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A value of 0 means no admin row has been recorded. A real admin row is never at
				// index 0, because the praise row is always added first.
				if (mAdminOperPosition > 0) {
					mListContent.setSelection(mAdminOperPosition);
					MobclickAgent.onEvent(FinalPagePostActivity.this,"Post-CManager");
				}
			}
		});
		mListContent = (ListView) findViewById(R.id.lv_post_content);
		mListContent.addHeaderView(postHead);
	}
	/**
	 * 创建分享等的弹出菜单
	 * 
	 * @param menuView
	 */

	private void createPicPopupWindow(View menuView) {
		bt_cancel =  (Button) menuView.findViewById(R.id.bt_cancel);
		collect_line = (LinearLayout) menuView.findViewById(R.id.collect_line);
		copy_line = (LinearLayout) menuView.findViewById(R.id.copy_line);
		delete_line = (LinearLayout) menuView.findViewById(R.id.delete_line);
		report_line = (LinearLayout) menuView.findViewById(R.id.report_line);
		iv_copy = (MyImageView) menuView.findViewById(R.id.iv_copy);
		iv_delete = (MyImageView) menuView.findViewById(R.id.iv_delete);
		iv_report = (MyImageView) menuView.findViewById(R.id.iv_report);
		weibo_img = (MyImageView) menuView.findViewById(R.id.weibo_img);
		qqzone_img = (MyImageView) menuView.findViewById(R.id.qqzone_img);
		qq_img = (MyImageView) menuView.findViewById(R.id.qq_img);
		weixin_img = (MyImageView) menuView.findViewById(R.id.weixin_img);
		circle_img = (MyImageView) menuView.findViewById(R.id.circle_img);
		collect_text = (TextView) menuView.findViewById(R.id.collect_text);
		collect_image = (MyImageView) menuView.findViewById(R.id.collect_image);
		iv_report.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FinalPagePostActivity.this, WebActivity.class);
				intent.putExtra("url", SparkUtil
						.getReportUrl(FinalPagePostActivity.this));
				startActivity(intent);
			}
		});
		// The report row is hidden when the author's id equals the logged-in user's id.
		if (mPostModel != null && mPostModel.thread != null && mPostModel.thread.user != null) {
			if (mPostModel.thread.user.id == SparkApplication.getInstance().getLoginUser(FinalPagePostActivity.this).id) {
				report_line.setVisibility(View.GONE);
			}else {
				report_line.setVisibility(View.VISIBLE);
			}
		}
		report_line.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FinalPagePostActivity.this, WebActivity.class);
				intent.putExtra("url", SparkUtil
						.getReportUrl(FinalPagePostActivity.this));
				startActivity(intent);
			}
		});
		copy_line.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Copies a link to this post, built from mPostID, to the clipboard.
				SparkUtil.copyText(FinalPagePostActivity.this, 
						"http://m.forum-site.example/th/info?id=" + mPostID);
			}
		});
		iv_copy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SparkUtil.copyText(FinalPagePostActivity.this, 
						"http://m.forum-site.example/th/info?id=" + mPostID);
			}
		});
		weibo_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each share button passes the title, a caption, the post link, the post's image
				// URL and a key naming the target to socialShare. Weibo's caption uses the title.
				// The others use the description.
				SparkUtil.socialShare(FinalPagePostActivity.this, 
						mPostModel.thread.title, mPostModel.thread.title + " - 分享自《乐享论坛》", 
						"http://m.forum-site.example/th/info?id="+mPostID, 
						mPostModel.thread.image.url, "SHARE_WEIBO",
						new SnsPostListener() {
							@Override
							public void onStart() {
								
							}
							@Override
							public void onComplete(SHARE_MEDIA arg0, int arg1,
									SocializeEntity arg2) {
							}
					});
			}
		});
		qqzone_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SparkUtil.socialShare(FinalPagePostActivity.this, 
						mPostModel.thread.title, "分享自《乐享论坛》："+ mPostModel.thread.description, 
						"http://m.forum-site.example/th/info?id=" + mPostID, 
						mPostModel.thread.image.url, "SHARE_QQ_ZONE",
						new SnsPostListener() {
							@Override
							public void onStart() {
								
							}
							@Override
							public void onComplete(SHARE_MEDIA arg0, int arg1,
									SocializeEntity arg2) {
							}
					});
			}
		});
		qq_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SparkUtil.socialShare(FinalPagePostActivity.this, 
						mPostModel.thread.title, "分享自《乐享论坛》："+ mPostModel.thread.description, 
						"http://m.forum-site.example/th/info?id=" + mPostID, 
						mPostModel.thread.image.url, "SHARE_QQ",
						new SnsPostListener() {
							@Override
							public void onStart() {
								
							}
							@Override
							public void onComplete(SHARE_MEDIA arg0, int arg1,
									SocializeEntity arg2) {
							}
					});
			}
		});
		weixin_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SparkUtil.socialShare(FinalPagePostActivity.this, 
						mPostModel.thread.title, "分享自《乐享论坛》："+ mPostModel.thread.description, 
						"http://m.forum-site.example/th/info?id=" + mPostID, 
						mPostModel.thread.image.url, "SHARE_WEIXIN",
						new SnsPostListener() {
							@Override
							public void onStart() {
								
							}
							@Override
							public void onComplete(SHARE_MEDIA arg0, int arg1,
									SocializeEntity arg2) {
							}
					});
			}
		});
		circle_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SparkUtil.socialShare(FinalPagePostActivity.this, 
						mPostModel.thread.title, "分享自《乐享论坛》："+ mPostModel.thread.description, 
						"http://m.forum-site.example/th/info?id=" + mPostID, 
						mPostModel.thread.image.url, "SHARE_WEIXIN_CIRCLE",
						new SnsPostListener() {
							@Override
							public void onStart() {
								
							}
							@Override
							public void onComplete(SHARE_MEDIA arg0, int arg1,
									SocializeEntity arg2) {
							}
					});
			}
		});
		// Sets the favorite label and icon for the post's current state. A value other than 0 or 1
		// leaves the layout defaults.
		if (isFavorite == 0) {
			collect_text.setText("收藏");
			collect_image.setBackgroundResource(R.drawable.not_favourite);
		} else if (isFavorite == 1) {
			collect_text.setText("取消收藏");
			collect_image.setBackgroundResource(R.drawable.share_favourite);
		}
		if (mPostModel.thread.ismy == 0) {
			delete_line.setVisibility(View.GONE);
		}
		iv_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Delete always asks for confirmation first. Only the positive button calls
				// deleteThread.
				new AlertDialog.Builder(FinalPagePostActivity.this)
				.setTitle("请注意")
				.setMessage("帖子删除后将无法恢复,您确认继续操作吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						deleteThread();
					}
					
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
					
				})
				.create()
				.show();
			}
		});
		delete_line.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(FinalPagePostActivity.this)
				.setTitle("请注意")
				.setMessage("帖子删除后将无法恢复,您确认继续操作吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						deleteThread();
					}
					
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
					
				})
				.create()
				.show();
			}
		});
		collect_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				collect();
			}
		});
		collect_line.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				collect();
			}
		});
		// 点击取消按钮
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the menu dialog without changing anything.
				AbDialogUtil.removeDialog(FinalPagePostActivity.this);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = UMServiceFactory
				.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * Asks the server to toggle the favorite. isFavorite 0 sends type 1, which adds it, and
	 * isFavorite 1 sends type 0, which removes it. Local state changes only after a success code.
	 * The new state is then broadcast with the current counts so list screens can update.
	 */
	private void collect() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("threadid", mPostID);
		if (isFavorite == 0) {
			map.put("type", 1);
		} else if (isFavorite == 1) {
			map.put("type", 0);
		}
		SparkApplication.getInstance().httpRequest("thread/favorite/", map,new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(FinalPagePostActivity.this, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					String strResult = SparkUtil.checkResponse(content);
					if (strResult != null) {
						JSONObject result = new JSONObject(strResult);
						int code = result.getInt("code");
						if (code == 1) {
							// The flag and the menu views are flipped together. The views are
							// those of the most recently built menu.
							if (isFavorite == 1) {
								isFavorite = 0;
								collect_text.setText("收藏");
								collect_image.setBackgroundResource(R.drawable.not_favourite);
							} else if (isFavorite == 0) {
								isFavorite = 1;
								collect_text.setText("取消收藏");
								collect_image.setBackgroundResource(R.drawable.share_favourite);
							}
							TopicListItem item = new TopicListItem();
							item.id = mPostID;
							item.cilckcount = mPostModel.thread.cilckcount;
							item.praisecount = mPostModel.thread.praisecount;
							item.commentcount = mPostModel.thread.commentcount;
							item.isfavorite = isFavorite;
							SparkUtil.sendRefreshBroadCast(FinalPagePostActivity.this, item);
						} else {
							SparkApplication.getInstance().checkCode(code);
						}
					} else {
						AbToastUtil.showToast(FinalPagePostActivity.this, "操作失败，请稍后重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AbToastUtil.showToast(FinalPagePostActivity.this, "操作失败，请稍后重试");
				}
			}
		});
	}

	/**
	 * Fetches the post and passes it to initData. refreshType 1 marks a pull-to-refresh, so
	 * onFinish also ends the header animation. 0 is used for the first load and for the reload
	 * after a like.
	 */
	private void loadData(final int refreshType) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("threadid", mPostID);
		SparkApplication.getInstance().httpRequest("thread/info/", map,new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				// Runs on success and failure alike, so the loading dialog and the refresh header
				// never stay up.
				hideProgress();
				if (refreshType == 1) {
					mPullToRefreshView.onHeaderRefreshFinish();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(FinalPagePostActivity.this, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					String strResult = SparkUtil.checkResponse(content);
					if (strResult != null) {
						JSONObject result = new JSONObject(strResult);
						int code = result.getInt("code");
						if (code == 1) {
							JSONObject jsonBody = result.getJSONObject("body");
							mPostModel = JsonUtil.fromJson(
									jsonBody.toString(), FinalPostModel.class);
							// A parse that yields null shows a toast and keeps any post already on
							// screen.
							if (mPostModel == null) {
								AbToastUtil.showToast(FinalPagePostActivity.this, "解析数据出错，请稍后重试");
							} else {
								initData();
							}
						} else {
							SparkApplication.getInstance().checkCode(code);
						}
					} else {
						AbToastUtil.showToast(FinalPagePostActivity.this, R.string.request_failure);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends a like for this post. On success it updates the count on screen at once, asks for the
	 * post's list entry to be refreshed, then reloads the post so every row matches the server.
	 */
	private void clickPraise() {
		if (mPostID == 0) {
			AbToastUtil.showToast(this, "获取帖子id出错，请稍后重试");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("threadid", mPostID);
			SparkApplication.getInstance().httpRequest("thread/clickpraise/", map,new AbStringHttpResponseListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(FinalPagePostActivity.this, content);
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						String strResult = SparkUtil.checkResponse(content);
						if (strResult != null) {
							JSONObject result = new JSONObject(strResult);
							int code = result.getInt("code");
							if (code == 1) {
								hasClickPraise();
								SparkUtil.getRefreshPostItem(FinalPagePostActivity.this, mPostID);
								loadData(0);
							} else {
								AbToastUtil.showToast(FinalPagePostActivity.this, "点赞失败，请稍后重试");
							}
						} else {
							AbToastUtil.showToast(FinalPagePostActivity.this, "点赞失败，请稍后重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AbToastUtil.showToast(FinalPagePostActivity.this, "点赞失败，请稍后重试");
					}
				}
			});
		}
	}
	/**
	 * 删除帖子
	 */
	private void deleteThread() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("threadid", mPostID);
		SparkApplication.getInstance().httpRequest("thread/delete/", map,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(FinalPagePostActivity.this, content);
					}

					@Override
					public void onSuccess(int statusCode, String response) {
						try {
							String strResult = SparkUtil
									.checkResponse(response);
							if (strResult != null) {
								JSONObject result = new JSONObject(
										strResult);
								int code = result.getInt("code");
								if (code == 1) {
									AbToastUtil.showToast(FinalPagePostActivity.this, "删除帖子成功");
									setResult(RESULT_OK);
									finish();
								} else {
									SparkApplication.getInstance()
											.checkCode(code);
								}
							} else {
								AbToastUtil.showToast(FinalPagePostActivity.this, "删除帖子失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AbToastUtil.showToast(FinalPagePostActivity.this, "删除帖子失败");
						}
					}
				});
	}
	@Override
	public void refresh(TopicListItem item) {
		if (item != null && item.id == mPostID) {
			text_info.setText(item.cilckcount + " 点击 / "
					+ item.commentcount + " 评论 / "
					+ item.praisecount + " 赞");
			changeComment();
			mTvSend.setText(item.commentcount + " 评");
		}
	}
	@Override
	public void refresh(User user) {
		
	}
	/**
	 * Handler for the title bar's more button. Each tap inflates a new share menu, binds it and
	 * shows it as a dialog at the bottom. It does nothing until a post with a non-zero id has
	 * loaded.
	 */
	private class MoreCallBack implements OnClickListener{

		@Override
		public void onClick(View view) {
			if (mPostModel == null || mPostModel.thread == null || mPostModel.thread.id == 0) {
				return;
			}
			View menuView = getLayoutInflater().inflate(
					R.layout.post_share_activity, null);
			createPicPopupWindow(menuView);
			AbDialogUtil.showDialog(menuView, Gravity.BOTTOM);
		}
		
	}
	/**
	 * Comment-count look of the bottom button: a light selector with the selected text color. The
	 * caller sets the label.
	 */
	private void changeComment() {
		mTvSend.setBackgroundResource(R.drawable.wright_button_selector);
		mTvSend.setTextColor(mResources.getColor(R.color.selectext));
		
	}
	
	/**
	 * Send look of the bottom button: a blue selector with white text, used while there is text to
	 * send.
	 */
	private void changeSend() {
		mTvSend.setBackgroundResource(R.drawable.blue_button_selector);
		mTvSend.setTextColor(mResources.getColor(R.color.white));
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull on the header reloads the whole post. Type 1 makes onFinish end the refresh
		// animation.
		loadData(1);
	}

	@Override
	public void refresh(Integer nType) {
		
	}

	@Override
	public void praiseCallBack() {
		// The adapter calls this when the like control is used.
		clickPraise();
	}
	
	// 双击标题栏时回到列表顶部
	public class ScrollTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only presses are examined. A press less than MAX_TIME after the previous one jumps
			// the list to the top. For example, presses at 1000 and 1300 ms are 300 ms apart,
			// which is under 400, so the list jumps. Presses at 1000 and 1500 are 500 ms apart, so
			// nothing happens.
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				long down = System.currentTimeMillis();
				if(last_down!=0&&(down-last_down)<MAX_TIME&&mListContent!=null)
				{
					mListContent.setSelection(0);
				}
				// Every press becomes the new reference time, so a third quick press counts as
				// another double tap.
				last_down = down;
				break;
			}
			// Returns false so the touch still reaches the view's other handlers, such as clicks
			// on the title bar.
			return false;
		}
	}
}
