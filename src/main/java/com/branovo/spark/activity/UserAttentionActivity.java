/*
 * Shows the list of users that a given user follows, loaded page by page from the "user/follow/"
 * request and kept in mList, which backs a FansAdapter. A user reaches the first page by pulling
 * the header (refreshData), which resets page to 1 and clears the old rows once new ones arrive.
 * Scrolling to the bottom adds a footer and asks for the next page (loadMoreTask). The fields
 * page, totalPage and mIsBoom carry paging state between the scroll listener and the response
 * handler. Follow changes broadcast from elsewhere reach refresh(User), which edits mList in
 * place.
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
import com.branovo.spark.adapter.FansAdapter;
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

public class UserAttentionActivity extends SparkBaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, RefreshCallBack {
    private List<User> mList = new ArrayList<User>();
    private ListView mListView;
    private PullToRefreshView mPullToRefresh;
    private FansAdapter mAdapter;
    /**
     * Next page number to request; starts at 1 and advances only after a page with at least one
     * user arrives.
     */
    private int page = 1;
    /**
     * Page count reported by the server; 0 until the first successful response, so page >
     * totalPage holds before then.
     */
    private int totalPage = 0;
    /**
     * Reused for every request: "page" is overwritten each call, and "userid" stays once it has
     * been put.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Stays -1 when the intent carries no "userid" extra; then no userid parameter is sent and no
     * receiver is registered.
     */
    private int userid = -1;
    private TextView nodata_tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load passes no flags, so it neither clears the list nor touches header or
        // footer; page is still 1 and totalPage 0.
        getData(false, false, false);
    }

    private void initData() {
        mAdapter = new FansAdapter(this, mList, FansAdapter.FOCUS_TYPE);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UserAttentionActivity.this, OtherPageActivity.class);
                User user = mList.get(position);
                intent.putExtra("userid", user.id);
                intent.putExtra("name", user.name);
                startActivity(intent);
            }
        });
    }

    /**
     * needClear replaces the rows instead of appending; isRefresh and isLoadMoore choose which of
     * the header or footer to close once the request ends.
     */
    private void getData(final boolean needClear, final boolean isRefresh, final boolean isLoadMoore) {
        // Example with pagecount 2: after pages 1 and 2 load, page is 3, so a further load-more
        // stops here with a tip and never sends a request.
        if (page > totalPage && isLoadMoore) {
            AbToastUtil.showToast(this, R.string.load_more_tips);
            hideHeaderAndFooter(isRefresh, isLoadMoore);
        } else {
            map.put("page", page);
            if (userid != -1) {
                map.put("userid", userid);
            }
            SparkApplication.getInstance().httpRequest("user/follow/", map, new AbStringHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        String strResult = SparkUtil.checkResponse(content);
                        if (strResult != null) {
                            JSONObject jsonResult = new JSONObject(strResult);
                            int code = jsonResult.getInt("code");
                            if (code == 1) {
                                // page is still the number that was requested, so this runs only
                                // for a first-page response.
                                if (page == 1) {
                                    closeLoadAnim(mPullToRefresh);
                                }
                                JSONObject jsonUsers = jsonResult.getJSONObject("body").getJSONObject("user");
                                totalPage = jsonUsers.getInt("pagecount");
                                JSONArray jsonList = jsonUsers.getJSONArray("list");
                                List<User> list = JsonUtil.fromJson(jsonList.toString(), new TypeToken<List<User>>() {
                                });
                                // An empty page leaves mList and page unchanged, so a refresh that
                                // returns no users keeps the old rows on screen.
                                if (list.size() > 0) {
                                    if (needClear) {
                                        mList.clear();
                                    }
                                    mList.addAll(list);
                                    // Advancing only here means a failed or empty response lets
                                    // the same page be requested again.
                                    page++;
                                }
                                if (mList.size() <= 0) {
                                    nodata_tips.setVisibility(View.VISIBLE);
                                } else {
                                    nodata_tips.setVisibility(View.GONE);
                                }

                                // Allows the scroll listener to trigger another load-more; it
                                // clears mIsBoom before each load.
                                mIsBoom = true;

                                // Rows added by load-more are not passed to notifyDataSetChanged
                                // here.
                                if (!isLoadMoore) {
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // True right after the last page is appended; with pagecount 2
                                    // that is when page becomes 3.
                                    if (page == totalPage + 1) {
                                        startLoadAnim(mPullToRefresh);
                                    }
                                }
                                // A list with a single page has nothing left to load, so
                                // startLoadAnim runs already after the first response.
                                if (totalPage == 1) {
                                    startLoadAnim(mPullToRefresh);
                                }
                            } else {
                                SparkApplication.getInstance().checkCode(code);
                            }
                        } else {
                            AbToastUtil.showToast(UserAttentionActivity.this, "获取数据失败，请稍后重试");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AbToastUtil.showToast(UserAttentionActivity.this, "获取数据失败，请稍后重试");
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    hideProgress();
                    // Runs after success or failure, so the header or footer that began this
                    // request is closed either way.
                    hideHeaderAndFooter(isRefresh, isLoadMoore);
                }

                @Override
                public void onFailure(int statusCode, String content,
                                      Throwable error) {
                    AbToastUtil.showToast(UserAttentionActivity.this, content);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshData();
    }

    /**
     * Closes only what the caller opened: the header on a pull-to-refresh, the list footer on a
     * load-more.
     */
    private void hideHeaderAndFooter(boolean isRefresh, boolean isLoadMoore) {
        if (isRefresh) {
            mPullToRefresh.onHeaderRefreshFinish();
        }
        if (isLoadMoore) {
            removeListFootView(mListView);
        }
    }

    private void refreshData() {
        // Resetting page before the call makes the request ask for page 1 again; the clear happens
        // later, only if that page is not empty.
        page = 1;
        getData(true, true, false);
    }


    private void loadMoreTask() {
        getData(false, false, true);
    }

    @Override
    public void setView() {
        setAbContentView(R.layout.user_fans_activity);
    }

    @Override
    public void initView() {
        // Read here before getData builds its parameters, since the request only adds userid when
        // it is not -1.
        userid = getIntent().getIntExtra("userid", -1);
        mListView = (ListView) findViewById(R.id.lv_fans);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible; mIsBoom stays false from here until a
                // successful response sets it again, so repeated scroll events do not start a
                // second load.
                if (visibleItemCount + firstVisibleItem == totalItemCount
                        && mStartLoad == false && mIsBoom) {
                    // Past the last page, this shows the tip once and leaves mIsBoom false, so the
                    // tip does not repeat on later scroll events.
                    if (page > totalPage) {
                        mIsBoom = false;
                        AbToastUtil.showToast(UserAttentionActivity.this, R.string.load_more_tips);
                    } else {
                        // The footer added here is removed in hideHeaderAndFooter when the
                        // load-more request finishes.
                        mListView.addFooterView(mFootView);
                        mIsBoom = false;
                        loadMoreTask();
                    }
                }
            }
        });

        initTitleBar(R.string.attention, null);
        nodata_tips = (TextView) findViewById(R.id.nodata_tips);
        nodata_tips.setText("您还没有关注过任何人");
        mPullToRefresh = (PullToRefreshView) findViewById(R.id.mPullToRefresh);
        mPullToRefresh.setOnFooterLoadListener(this);
        mPullToRefresh.setOnHeaderRefreshListener(this);

        // Pulling the footer is turned off; more pages come only from the scroll listener, and
        // onFooterLoad just closes and shows a tip.
        mPullToRefresh.setLoadMoreEnable(false);
        initData();
        if (userid == -1) {
            AbToastUtil.showToast(this, "获取信息失败，请稍后重试");
        } else {
            // Registered only when a target user is known; the receiver gets this activity as its
            // RefreshCallBack, which leads to refresh(User) below.
            refreshReceiver = new RefreshBroadcastReceiver(UserAttentionActivity.this);
            IntentFilter intentFilter = new IntentFilter("REFRESH_BROADCAST");
            registerReceiver(refreshReceiver, intentFilter);
        }
    }

    @Override
    public void refresh(TopicListItem topic) {

    }

    @Override
    public void refresh(User user) {
        // Only the first entry with a matching id is changed. It is removed when isfollow is 0 on
        // one's own list and updated otherwise, and the adapter is notified even when nothing matched.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).id == user.id) {
                if (user.isfollow == 0 && userid == SparkApplication.getInstance().getLoginUser(this).id) {
                    mList.remove(i);
                } else {
                    mList.get(i).isfollow = user.isfollow;
                }
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void refresh(Integer fromType) {

    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Footer pull loading is disabled at setup, so this only ends the gesture and shows the
        // tip.
        mPullToRefresh.onFooterLoadFinish();
        AbToastUtil.showToast(this, R.string.load_more_tips);
    }
}
