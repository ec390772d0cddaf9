/*
 * Shows a paged list of the user's comments and posts new comments or replies; a title-bar
 * dropdown switches the list between sent and received comments. getData builds a request from
 * type and page, then appends to or replaces mList with the parsed items and advances page. Every
 * loader goes through getData: the first load in onCreate, a tab switch, a pull refresh and a
 * scroll to the end. The flags each loader passes decide whether the list is cleared and which
 * indicator is hidden afterwards. page, totalPage and the inherited mIsBoom flag together decide
 * whether another load may start. Replies get their thread and parent comment from the adapter
 * through getCommentId before sendComment posts them and puts the result at the top of the list.
 */
package com.branovo.spark.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.util.AppUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.CommentAdapter;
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
 * 评论列表
 *
 */
public class CommentActivity extends SparkBaseActivity
        implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener,
        CommentAdapter.ReplayCallBack {
    private RadioGroup mGroupComment;
    private ListView mListView;
    private List<CommentItem> mList;
    private CommentAdapter mAdapter;
    private PullToRefreshView mPullRefreshView;
    /**
     * count and size come from each response and give totalPage. page is the next page to request;
     * it starts at 1 and advances only when a response brings items.
     */
    private int count = 0, page = 1, size = 0, totalPage = 0;
    private TextView nodata_tips;
    private ScrollView mScrollView;
    private TextView mTvSend;
    private EditText mEtChatContent;
    private InputMethodLayout mLayout;
    private Drawable downDrawable, upDrawable;
    /**
     * Value 1 goes with the sent-comments title and 2 with the received one, and the value is sent
     * as the request's type. The default 2 matches the title set in initView.
     */
    private int type = 2;
    /**
     * Both ids are set by the adapter through getCommentId. mCommentId is sent as parentid and is
     * reset to 0 after a successful send.
     */
    private int mThreadId;
    private int mCommentId;

    private final int SEND_COMMENT = 1, GET_COMMENT = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the first page load without clearing. The response handlers use mList, mAdapter
        // and nodata_tips, so these must already be set up when it completes.
        getData(false, false, false);
    }

    /**
     * Called at the end of initView because the adapter takes mEtChatContent and mScrollView,
     * which must be found first. The divider header takes list position 0, ahead of the comment
     * rows.
     */
    private void initData() {
        mList = new ArrayList<CommentItem>();
        View v = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.divider_view, null);
        mListView.addHeaderView(v);
        mAdapter = new CommentAdapter(this, mList, mEtChatContent,
                mScrollView);
        mAdapter.setCallBack(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void setView() {
        setAbContentView(R.layout.comment_activity);
        // This progress indicator stays up until the first getData call reaches onFinish, which
        // hides it.
        showProgress("", getString(R.string.trying_to_load));
    }

    @Override
    public void initView() {

        initTitleBar(R.string.mine_receive_comment, null);
        View view = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.message_menu, null);
        Resources resources = this.getResources();
        int windowWidth = resources.getDisplayMetrics().widthPixels;
        // The dropdown width is five twelfths of the screen width, e.g. 300 px on a 720 px-wide
        // screen.
        int width = SparkUtil.getScreenWidth(this) * 5 / 12;
        mAbTitleBar.setTitleTextDropDown(view, windowWidth, width,
                resources.getDimensionPixelSize(R.dimen.default_16PX),
                resources.getDimensionPixelSize(R.dimen.default_20PX));
        downDrawable = this.getResources().getDrawable(R.drawable.down);
        upDrawable = this.getResources().getDrawable(R.drawable.up);
        // The arrow size scales from 40 by 19 on a 720 px-wide screen. At 1080 px, integer
        // division gives 60 by 28.
        int w = SparkUtil.getScreenWidth(this) * 40 / 720;
        int h = SparkUtil.getScreenWidth(this) * 19 / 720;
        mAbTitleBar.setUpDrawable(upDrawable, w, h);
        mAbTitleBar.setDownDrawable(downDrawable, w, h);
        mAbTitleBar.showDownDrawable();
        nodata_tips = (TextView) findViewById(R.id.nodata_tips);
        mGroupComment = (RadioGroup) view.findViewById(R.id.rg_comment);
        mGroupComment
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        int nResTitle = R.string.mine_receive_comment;
                        // The old rows are dropped at once, so the other set never shows under the
                        // new title while the request runs.
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        switch (checkedId) {
                            case R.id.rb_send:
                                nResTitle = R.string.mine_send_comment;
                                type = 1;
                                break;
                            case R.id.rb_receive:
                                nResTitle = R.string.mine_receive_comment;
                                type = 2;
                                break;
                        }
                        // Paging restarts at 1. needClear true makes the response replace whatever
                        // mList holds when it arrives.
                        page = 1;
                        mAbTitleBar.setTitleText(nResTitle);
                        mAbTitleBar.hideWindow();
                        getData(true, false, false);
                    }
                });
        mListView = (ListView) findViewById(R.id.lv_comment);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Runs when the last row is visible and the inherited mStartLoad is false. mIsBoom
                // is cleared before a request, so further scroll events start nothing until a
                // successful response sets it back to true.
                if (totalItemCount == (firstVisibleItem + visibleItemCount)
                        && !mStartLoad) {
                    // 防止重复加载
                    if (mIsBoom) {
                        // Example: with totalPage 3, page is 4 once the third page has loaded, so
                        // only the no-more toast appears.
                        if (page > totalPage) {
                            mIsBoom = false;
                            AbToastUtil.showToast(CommentActivity.this,
                                    R.string.load_more_tips);
                        } else {
                            // The footer shows loading while the request runs; hideHeaderAndFooter
                            // removes it when the request finishes.
                            mListView.addFooterView(mFootView);
                            mIsBoom = false;
                            loadMoreTask();
                        }
                    }
                }
            }
        });
        mPullRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        // Footer pull loading is off because the scroll listener drives paging; onFooterLoad only
        // ends the gesture and shows a toast.
        mPullRefreshView.setLoadMoreEnable(false);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mTvSend = (TextView) findViewById(R.id.tv_send);
        mTvSend.setText(R.string.send);
        mEtChatContent = (EditText) findViewById(R.id.et_chat_content);
        mLayout = (InputMethodLayout) findViewById(R.id.rl_comment);
        mLayout.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // Other keyboard states leave the reply area as it is.
                switch (state) {
                    case -2:// 隐藏键盘
                        mScrollView.setVisibility(View.GONE);
                        break;
                }
            }
        });
        mTvSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = mEtChatContent.getText().toString();
                // Empty text is rejected before any request is made. Text made only of spaces is
                // still sent.
                if (content == null || content.length() == 0)
                    AbToastUtil.showToast(CommentActivity.this, "请输入评论内容");
                else {
                    sendComment(content);
                }
            }
        });
        initData();
    }

    /**
     * 获取评论列表
     */
    private void getData(final boolean needClear, final boolean isRefresh,
                         final boolean isLoadMoore) {
        // Only load-more calls are stopped here, once page has passed the last page. The indicator
        // the caller showed is still hidden before returning.
        if (isLoadMoore && page > totalPage) {
            AbToastUtil.showToast(CommentActivity.this, R.string.load_more_tips);
            hideHeaderAndFooter(isRefresh, isLoadMoore);
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", type);
        map.put("page", page);
        SparkApplication.getInstance().httpRequest("thread/comment/", map,
                new AbStringHttpResponseListener() {
                    // 获取数据成功会调用这里
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            String strResult = SparkUtil
                                    .checkResponse(content);
                            // A null result from checkResponse is treated as unusable content and
                            // gives the load-error toast.
                            if (strResult != null) {
                                JSONObject jsonResult = new JSONObject(strResult);
                                int code = jsonResult.getInt("code");
                                if (code == 1) {
                                    // 隐藏自动刷新条
                                    if (page == 1)
                                        closeLoadAnim(mPullRefreshView);
                                    JSONObject jsonComment = jsonResult.getJSONObject("body")
                                            .getJSONObject("comment");
                                    count = jsonComment.getInt("count");

                                    size = jsonComment.getInt("size");

                                    // totalPage is recomputed from every response, so if count
                                    // changes between pages, the load-more limit moves with it.
                                    totalPage = SparkUtil.getTotalPage(count,
                                            size);
                                    JSONArray jsonList = jsonComment
                                            .getJSONArray("list");
                                    // Clearing happens only after a good response, so when a
                                    // request fails the old rows stay visible.
                                    if (needClear)
                                        mList.clear();
                                    if (jsonList != null
                                            && jsonList.length() > 0) {
                                        List<CommentItem> list = JsonUtil.fromJson(
                                                jsonList.toString(),
                                                new TypeToken<List<CommentItem>>() {
                                                });
                                        mList.addAll(list);
                                        // page advances only when rows arrive. An empty page
                                        // leaves it unchanged, so the next load asks for the same
                                        // page again.
                                        page++;
                                    }
                                    if (mList.size() <= 0)
                                        nodata_tips.setVisibility(View.VISIBLE);
                                    else
                                        nodata_tips.setVisibility(View.GONE);
                                    // Re-arms scroll-triggered loading after a successful
                                    // response.
                                    mIsBoom = true;
                                    // Every load notifies the adapter. A load-more that brings in
                                    // the last page, leaving page at totalPage + 1, also starts the
                                    // load animation.
                                    mAdapter.notifyDataSetChanged();
                                    if (isLoadMoore && page == totalPage + 1)
                                        startLoadAnim(mPullRefreshView);
                                    // When everything fits on one page, the load animation is
                                    // started here as well.
                                    if (totalPage == 1)
                                        startLoadAnim(mPullRefreshView);
                                } else
                                    SparkApplication.getInstance().checkCode(code);
                            } else
                                AbToastUtil.showToast(CommentActivity.this,
                                        "加载数据出错，请稍后重试");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            AbToastUtil.showToast(CommentActivity.this,
                                    "加载数据出错，请稍后重试");
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        // Hides the first-load progress and the pull or footer indicator chosen by
                        // the two flags.
                        hideProgress();
                        hideHeaderAndFooter(isRefresh, isLoadMoore);
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        // The content string passed with the failure becomes the toast text.
                        AbToastUtil.showToast(CommentActivity.this, content);
                    }

                });
    }

    /**
     * 发送评论
     */
    private void sendComment(String comment) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Both ids come from the latest getCommentId call. parentid is 0 when no reply target is
        // set.
        map.put("threadid", mThreadId);
        map.put("parentid", mCommentId);
        map.put("content", comment);
        // The button stays disabled while the request runs, so a second tap cannot send again;
        // onFinish enables it.
        mTvSend.setEnabled(false);
        SparkApplication.getInstance().httpRequest("thread/addcomment/", map,
                new AbStringHttpResponseListener() {
                    // 获取数据成功会调用这里
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            String strResult = SparkUtil
                                    .checkResponse(content);
                            if (strResult != null) {
                                JSONObject resultJson = new JSONObject(strResult);
                                int code = resultJson.getInt("code");
                                if (code == 1) {

                                    // This runs before the returned comment is parsed, so it
                                    // happens even if parsing then fails.
                                    SparkUtil.getRefreshPostItem(CommentActivity.this, mThreadId);

                                    JSONObject commentJson = resultJson.getJSONObject("body")
                                            .getJSONObject("comment");
                                    CommentItem item = JsonUtil.fromJson(
                                            commentJson.toString(), CommentItem.class);
                                    mTvSend.setEnabled(true);
                                    if (item != null) {
                                        // The new comment goes to index 0, the top row under the
                                        // divider header. page does not change.
                                        mList.add(0, item);
                                        mAdapter.notifyDataSetChanged();
                                        nodata_tips.setVisibility(View.GONE);
                                        mListView.setVisibility(View.VISIBLE);
                                        //关闭输入法
                                        AppUtil.closeSoftInput(CommentActivity.this);
                                        mEtChatContent.setText("");
                                        mEtChatContent.setHint(R.string.input_text);
                                        // Clearing the parent id makes the next send a plain
                                        // comment until the adapter sets a new target.
                                        if (mCommentId != 0) mCommentId = 0;
                                    } else
                                        AbToastUtil.showToast(CommentActivity.this, "解析数据异常，请稍后重试");
                                } else
                                    AbToastUtil.showToast(CommentActivity.this, "发送评论失败");
                            } else
                                AbToastUtil.showToast(CommentActivity.this, "发送评论失败");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            mTvSend.setEnabled(true);
                            AbToastUtil.showToast(CommentActivity.this, "发送评论失败");
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        // 发送后发送按钮可用
                        mTvSend.setEnabled(true);
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        AbToastUtil.showToast(CommentActivity.this, "发送评论失败");
                    }

                });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // A pull refresh restarts from page 1 and replaces the list with what arrives.
        page = 1;
        // isRefresh true makes onFinish end the header refresh animation.
        getData(true, true, false);
    }

    /**
     * 加载更多
     */
    private void loadMoreTask() {
        // Keeps the list and page, so the response appends the next page.
        getData(false, false, true);
    }

    /**
     * 刷新ListView时，移除header和footview
     */
    private void hideHeaderAndFooter(boolean isRefresh, boolean isLoadMoore) {
        // Each flag hides only the indicator that its kind of load showed.
        if (isRefresh)
            mPullRefreshView.onHeaderRefreshFinish();
        if (isLoadMoore)
            removeListFootView(mListView);
    }

    @Override
    public void getCommentId(int commentId, int threadId) {
        // Called by the adapter when a comment is chosen for a reply. It only stores the ids; the
        // next send uses them.
        mThreadId = threadId;
        mCommentId = commentId;
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Footer loading is disabled in initView, so this only ends the gesture and reports that
        // there is nothing more.
        mPullRefreshView.onFooterLoadFinish();
        AbToastUtil.showToast(CommentActivity.this, R.string.load_more_tips);
    }

}
