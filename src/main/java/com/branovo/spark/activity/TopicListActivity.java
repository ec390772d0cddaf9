/*
 * Shows the threads of one topic under a banner header, with page-by-page loading and pull-down
 * refresh, and opens a thread when a row is tapped. initView takes the topic id from the launching
 * intent. onCreate then builds the adapter and broadcast receiver in initData, prepares the image
 * loader and banner width, and requests page 1. getData posts the topic id and page to
 * "thread/listbytopic/". On success, a reply that is not a load-more also sets the title and
 * banner image, and every non-empty reply appends threads and advances page. A "REFRESH_BROADCAST"
 * intent routes an updated item back through refresh(TopicListItem).
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.User;
import com.branovo.spark.receiver.RefreshBroadcastReceiver;
import com.branovo.spark.receiver.RefreshCallBack;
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
 * 获取话题帖子列表
 */
public class TopicListActivity extends SparkBaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, RefreshCallBack {
    /**
     * Sent as the topicid parameter on every request; assigned from the intent in initView, which
     * can leave it null when the extra is absent.
     */
    private String topicid = "";
    private String mTitle = "";
    /**
     * Next page to fetch: it starts at 1 and is incremented only after a non-empty page arrives.
     */
    private int page = 1;
    private int count = 0;
    private int size = 0;
    /**
     * Recomputed from count and size on each successful reply. It is 0 until the first reply, so
     * the end-of-list checks only take effect after that.
     */
    private int totalPage = 0;
    private ImageLoader mImageLoader;
    private Map<String, Object> map = new HashMap<String, Object>();
    private List<TopicListItem> mList;
    private TopicListAdapter mAdapter;
    /**
     * Target width in pixels used to pick the banner image URL.
     */
    private int mImageWidth;
    private ListView mListView;
    private PullToRefreshView mPullRefreshView;
    private TextView nodata_tips;
    private FilterImageView banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData calls methods on mListView, which only initView assigns, so initView has to
        // have run before this line.
        initData();
        // Progress dialog for the first load; that request's onFinish hides it.
        showProgress("", getString(R.string.trying_to_load));
        mImageLoader = VolleyUtil.getInstance(this).getImageLoader();
        // Screen width minus a 40-pixel margin, e.g. 1080 becomes 1040. This value and
        // mImageLoader must be set before getData's reply uses them for the banner.
        mImageWidth = getResources().getDisplayMetrics().widthPixels - 40;
        // The first request is sent even when initView found the topic id invalid; that check only
        // shows a toast.
        getData(false, false, false);
    }

    private void initData() {
        mList = new ArrayList<TopicListItem>();
        mAdapter = new TopicListAdapter(this, true, mList);
        // mList is shared with the adapter and changed in place by getData.
        mListView.setAdapter(mAdapter);

        // item 点击
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The banner inflated in initView is list header 0, so row positions are shifted
                // by one: tapping the first thread gives position 1 and adapter index 0.
                TopicListItem item = (TopicListItem) mAdapter.getItem(position - 1);
                if (item != null) {
                    Intent intent = new Intent(TopicListActivity.this, FinalPagePostActivity.class);
                    intent.putExtra("threadid", item.id);
                    startActivity(intent);
                }
            }
        });

        // refreshReceiver is a field of the base class; the receiver is given this activity, which
        // implements RefreshCallBack, so item updates reach refresh(TopicListItem).
        refreshReceiver = new RefreshBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter("REFRESH_BROADCAST");
        registerReceiver(refreshReceiver, intentFilter);

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshData();
    }

    /**
     * 网络请求
     *
     * @param needClear 数据是否需要清空
     * @param isRefresh 是否是下拉刷新
     * @param isLoadMoore 是否是加载更多
     */
    private void getData(final boolean needClear, final boolean isRefresh, final boolean isLoadMoore) {
        // topicid is written before the guard, so it is refreshed on every call, including skipped
        // ones.
        map.put("topicid", topicid);
        // With page 3 and totalPage 2, a load-more sends nothing; the footer is removed here
        // because no response callbacks will run.
        if (page > totalPage && isLoadMoore) {
            AbToastUtil.showToast(this, R.string.load_more_tips);
            hideHeaderAndFooter(isRefresh, isLoadMoore);
        } else {
            map.put("page", page);
            SparkApplication.getInstance().httpRequest("thread/listbytopic/", map, new AbStringHttpResponseListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // Clears the first-load progress dialog and whichever of header or footer this
                    // request showed.
                    hideProgress();
                    hideHeaderAndFooter(isRefresh, isLoadMoore);
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    AbToastUtil.showToast(TopicListActivity.this, content);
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
                                    closeLoadAnim(mPullRefreshView);
                                }
                                JSONObject jsonBody = jsonResult.getJSONObject("body");
                                // banner设置
                                if (!isLoadMoore) {
                                    mTitle = jsonBody.getJSONObject("topic").getString("name");
                                    mAbTitleBar.setTitleText(mTitle);
                                    // The topic's image field is a JSON string. It is parsed into
                                    // an ImageModel, then turned into a URL scaled to mImageWidth.
                                    ImageModel imageModel = JsonUtil.fromJson(jsonBody.getJSONObject("topic").getString("image"), ImageModel.class);
                                    String imagePath = SparkUtil.getUniformScaleUrl(imageModel, mImageWidth);
                                    banner.setTag(imagePath);
                                    banner.setImageUrl(imagePath, mImageLoader);
                                }
                                JSONObject jsonThread = jsonBody.getJSONObject("thread");
                                count = jsonThread.getInt("count");
                                size = jsonThread.getInt("size");
                                totalPage = SparkUtil.getTotalPage(count, size);
                                JSONArray jsonThreadList = jsonThread.getJSONArray("list");
                                List<TopicListItem> list = JsonUtil.fromJson(jsonThreadList.toString(), new TypeToken<List<TopicListItem>>() {
                                });
                                // An empty page leaves mList and page unchanged, even on a
                                // refresh, and shows nodata_tips instead.
                                if (list.size() > 0) {
                                    if (needClear) {
                                        mList.clear();
                                    }
                                    mList.addAll(list);
                                    // After page n loads, page becomes n + 1, so page == totalPage
                                    // + 1 below means the last page has just been loaded.
                                    page++;
                                    nodata_tips.setVisibility(View.GONE);
                                } else {
                                    nodata_tips.setVisibility(View.VISIBLE);
                                }
                                // Re-arms the scroll listener so the next time the bottom is
                                // reached it can request another page.
                                mIsBoom = true;
                                if (!isLoadMoore) {
                                    mAdapter.notifyDataSetChanged();
                                } else if (page == totalPage + 1) {
                                    startLoadAnim(mPullRefreshView);
                                }
                                // A topic whose threads fit on one page has nothing more to load,
                                // so the animation starts right away.
                                if (totalPage == 1) {
                                    startLoadAnim(mPullRefreshView);
                                }
                            } else {
                                SparkApplication.getInstance().checkCode(code);
                            }
                        } else {
                            AbToastUtil.showToast(TopicListActivity.this, "获取数据失败，请稍后重试");
                        }
                    } catch (JSONException e) {
                        // JSON errors are only logged here; unlike a null checkResponse result,
                        // they show no toast.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void loadMore() {
        getData(false, false, true);
    }

    private void refreshData() {
        // Refresh restarts at page 1; needClear replaces mList only if the reply holds at least
        // one thread.
        page = 1;
        getData(true, true, false);
    }


    /**
     * 停止刷新
     */
    private void hideHeaderAndFooter(boolean isRefresh, boolean isLoadMoore) {
        if (isRefresh) {
            mPullRefreshView.onHeaderRefreshFinish();
        }
        if (isLoadMoore) {
            // Removes the footer view that the scroll listener added before calling loadMore.
            removeListFootView(mListView);
        }
    }

    @Override
    public void setView() {
        setAbContentView(R.layout.topic_list_activity);
    }

    @Override
    public void initView() {
        initTitleBar("", null);
        initTitleBarRightSerch();

        mListView = (ListView) findViewById(R.id.lv_topic);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 到达底部
                // 系统方法：未到底部 ：visibleItemCount+firstVisibleItem < totalItemCount
                // 到达底部时：visibleItemCount+firstVisibleItem = totalItemCount
                if ((visibleItemCount + firstVisibleItem == totalItemCount) && !mStartLoad && mIsBoom) {
                    // Same gate as the bottom check: once past totalPage only the tip is shown.
                    // Otherwise a footer is added and mIsBoom is cleared, so only one load-more
                    // runs until onSuccess re-arms it.
                    if (page > totalPage) {
                        mIsBoom = false;
                        AbToastUtil.showToast(TopicListActivity.this, R.string.load_more_tips);
                    } else {
                        mListView.addFooterView(mFootView);
                        mIsBoom = false;
                        loadMore();
                    }
                }
            }
        });

        nodata_tips = (TextView) findViewById(R.id.nodata_tips);

        // Inflated as a list header; this is why item click positions are offset by one.
        View v = LayoutInflater.from(this).inflate(R.layout.banner_view, null);
        banner = (FilterImageView) v.findViewById(R.id.banner);
        mListView.addHeaderView(v);

        mPullRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        mPullRefreshView.setPullRefreshEnable(true);
        // Footer pull-loading is disabled; paging is handled by the scroll listener.
        mPullRefreshView.setLoadMoreEnable(false);

        // A null, empty or "0" id only produces a toast, and onCreate still goes on to request
        // data with it.
        topicid = getIntent().getStringExtra("topicid");
        if (topicid == null || "".equals(topicid) || "0".equals(topicid)) {
            AbToastUtil.showToast(this, "获取列表失败，请稍后重试");
        }
    }

    /**
     * 接口回调
     */
    @Override
    public void refresh(TopicListItem item) {
        // Passes the broadcast item, mList and mAdapter to SparkUtil.refreshPostItem.
        SparkUtil.refreshPostItem(mList, item, mAdapter);
    }

    /**
     * User updates from the receiver are ignored by this screen.
     */
    @Override
    public void refresh(User user) {

    }

    /**
     * Type notifications from the receiver are ignored as well.
     */
    @Override
    public void refresh(Integer nType) {

    }

    /**
     * 加载更多
     */
    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Only ends the footer gesture and shows the end tip; pages load through the scroll
        // listener instead.
        mPullRefreshView.onFooterLoadFinish();
        AbToastUtil.showToast(this, R.string.load_more_tips);
    }

}
