/*
 * Lists the users who praised a thread, using pages from "thread/praise/" that are appended to
 * mList, which backs a FansAdapter. Pull-to-refresh and footer loading are turned off; a scroll
 * listener starts loadMore once the last row is visible. The shared flag mIsBoom gates that scroll
 * trigger: it is cleared before each load and set again only when a page adds users. onFinish
 * reads the same flag to take the page number back after a later page adds nothing. Tapping a user
 * opens OtherPageActivity with that user's id and name.
 */
package com.branovo.spark.activity;

import android.content.Intent;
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
 * 点赞的用户集合
 */
public class PostPraiseActivity extends SparkBaseActivity implements PullToRefreshView.OnFooterLoadListener {
	
	private PullToRefreshView mPullRefreshView;
	private ListView mListView;
	private TextView nodata_tips;
	/**
	 * The adapter holds this same list, so appending to it and then notifying the adapter updates
	 * the rows.
	 */
	private List<User> mList;
    private FansAdapter mAdapter;

    /**
     * Set from the first response that carries data, while it is still 0, and not recomputed after
     * that.
     */
    private int mPageTotal = 0;
    private int mCurrentPage = 1;
    /**
     * Read from the "threadid" intent extra in initView; 0 if the extra is missing.
     */
    private int mTheadID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        mList = new ArrayList<User>();
        mAdapter = new FansAdapter(this, mList, 1);
        // mListView must already be assigned by initView before this runs.
        mListView.setAdapter(mAdapter);
        loadData();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The row is read from the adapter, so positions follow the adapter's own
                // indexing.
                User user = (User) mAdapter.getItem(position);
                if (user != null) {
                    Intent intent = new Intent(PostPraiseActivity.this, OtherPageActivity.class);
                    intent.putExtra("userid", user.id);
                    intent.putExtra("name", user.name);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 加载更多
     * */
    public void loadMore() {
        // The page is advanced before the range check; onFinish takes it back if the request fails.
        mCurrentPage++;
        // Example: with mPageTotal 2 and page 2 loaded, mCurrentPage becomes 3 here, so the footer
        // is removed and no request is made.
        if (mCurrentPage > mPageTotal) {
            AbToastUtil.showToast(this, R.string.no_more_data);
            removeListFootView(mListView);
        } else {
            loadData();
        }
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("threadid", mTheadID);
        map.put("page", mCurrentPage);
        SparkApplication.getInstance().httpRequest("thread/praise/", map, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // A later page that did not load is given back and its footer dropped.
                if (!mIsBoom && mCurrentPage > 1) {
                    mCurrentPage--;
                    removeListFootView(mListView);
                }
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                AbToastUtil.showToast(PostPraiseActivity.this, R.string.request_failure);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    String strResult = SparkUtil.checkResponse(content);
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            // Only the first page closes the load animation on mPullRefreshView.
                            if (mCurrentPage == 1) {
                                closeLoadAnim(mPullRefreshView);
                            }
                            JSONObject bodyJson = jsonObject.getJSONObject("body");
                            JSONObject userJson = bodyJson.getJSONObject("user");
                            // The total is computed only once, from the first successful response.
                            if (mPageTotal == 0) {
                                int nCount = userJson.getInt("count");
                                int nPageSize = userJson.getInt("size");
                                mPageTotal = SparkUtil.getTotalPage(nCount, nPageSize);
                            }
                            JSONArray listJson = userJson.getJSONArray("list");
                            List<User> list = JsonUtil.fromJson(listJson.toString(), new TypeToken<List<User>>() {});
                            if (list != null && list.size() > 0) {
                                mList.addAll(list);
                                // Turns the scroll trigger back on now that new rows exist.
                                mIsBoom = true;
                                // Later pages only take off the footer added by the scroll
                                // listener. The first page notifies the adapter directly.
                                if (mCurrentPage > 1) {
                                    removeListFootView(mListView);
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                                if (mCurrentPage == mPageTotal) {
                                    startLoadAnim(mPullRefreshView);
                                }
                                nodata_tips.setVisibility(View.GONE);
                            } else {
                                // An empty page shows the no-data tip whatever the page number.
                                nodata_tips.setVisibility(View.VISIBLE);
                            }
                        } else {
                            SparkApplication.getInstance().checkCode(code);
                        }
                    } else {
                        AbToastUtil.showToast(PostPraiseActivity.this, R.string.request_failure);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AbToastUtil.showToast(PostPraiseActivity.this, R.string.request_failure);
                }
            }
        });
    }

    @Override
    public void setView() {
        setAbContentView(R.layout.user_fans_activity);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            mTheadID = intent.getIntExtra("threadid", 0);
        }
        mPullRefreshView = (PullToRefreshView) findViewById(R.id.mPullToRefresh);
        mPullRefreshView.setOnFooterLoadListener(this);
        // Both pull gestures are turned off, so paging runs only through the scroll listener
        // below.
        mPullRefreshView.setPullRefreshEnable(false);
        mPullRefreshView.setLoadMoreEnable(false);
        mListView = (ListView) findViewById(R.id.lv_fans);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen. Example: first row 10 and 8 rows visible,
                // with 18 rows in all.
                if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    if (!mStartLoad && mIsBoom) {
                        if (mCurrentPage >= mPageTotal) {
                            // Clearing mIsBoom on the last page keeps the toast from repeating on
                            // later scroll events, because nothing sets it true again.
                            mIsBoom = false;
                            AbToastUtil.showToast(PostPraiseActivity.this, R.string.load_more_tips);
                            return;
                        }
                        // The footer is added before loading and is taken off in loadMore, on
                        // success or when the load fails.
                        mListView.addFooterView(mFootView);
                        // Cleared before loading so further scroll events can't start a second
                        // request for the same page.
                        mIsBoom = false;
                        loadMore();
                    }
                }
            }
        });
        nodata_tips = (TextView) findViewById(R.id.nodata_tips);
        nodata_tips.setText("帖子不牛逼，暂时无人问津！");
        initTitleBar(R.string.praise_people, null);
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Closes the footer at once with a toast and loads nothing.
        mPullRefreshView.onFooterLoadFinish();
        AbToastUtil.showToast(this, R.string.load_more_tips);
    }
}
