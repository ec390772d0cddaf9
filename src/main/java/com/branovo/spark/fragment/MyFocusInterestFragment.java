/*
 * Shows the topics from the interests the logged-in user follows in a pull-to-refresh list,
 * fetched page by page from interest/mylist/ and filtered by an essence toggle and an optional
 * interest picked in a bottom wheel dialog. getData is the single loader: each filter change
 * resets page to 1 and calls it with needClear, the header pull calls it as a refresh, and the
 * list's scroll listener calls it as a load-more when the last row shows. initInterest loads the
 * category data the wheel dialog reads into mCateMap and mInterestCate. Dialog selections land in
 * the shared mSelectMap, from which updateSerchId derives mInterestId for the next getData.
 */
package com.branovo.spark.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbDialogUtil;
import com.spark.util.AbToastUtil;
import com.spark.view.kankanwheel.OnWheelChangedListener;
import com.spark.view.kankanwheel.WheelView;
import com.spark.view.kankanwheel.adapter.ArrayWheelAdapter;
import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.InterstListAdapter;
import com.branovo.spark.adapter.MyFocusInterestAdapter;
import com.branovo.spark.model.Interest;
import com.branovo.spark.model.InterestCate;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.util.HttpConstant;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler for the filter bar and dialog buttons, its own pull-view listener
 * and the interest list adapter's callback, so every UI event ends up changing the same page and
 * filter fields before calling getData.
 */
public class MyFocusInterestFragment extends Fragment implements
        View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener,
        InterstListAdapter.SerchInterestCallBack {

    private PullToRefreshView mPullRefreshView;
    private ListView listView;
    private LinearLayout essence_line;

    private ImageView image_check;
    private TextView text_essence_tips;
    private RelativeLayout interest_select_line;

    private TextView edit_interest;

    private ProgressDialog mProgressDialog;
    private MyFocusInterestAdapter mAdapter;
    /**
     * Starts true, so the very first load already sends type=1; essenceChecked flips it together
     * with the toggle's styling.
     */
    private boolean essence_checked = true;

    /**
     * Category names in server order; index k here matches key k in mCateMap, which is how a wheel
     * position maps back to a category.
     */
    private List<String> mInterestCate;
    /**
     * Keys are list positions 0..n-1; a missing key 0 is what onClick reads as categories not
     * loaded yet.
     */
    private Map<Integer, InterestCate> mCateMap;
    /**
     * Selected interests keyed by interest id, handed to every InterstListAdapter the dialog
     * builds so ticks survive switching categories; updateSerchId turns it into mInterestId and
     * the label text.
     */
    private Map<Integer, Interest> mSelectMap;

    private TextView nodata_tips;

    private List<TopicListItem> mList = new ArrayList<TopicListItem>();
    /**
     * Next page to request, 1-based; only a non-empty code-1 response advances it, to the answered
     * page plus one, and every filter change resets it to 1.
     */
    private int page = 1;
    private int count = 0;
    private int size = 0;
    /**
     * Comes from the last response; it is 0 until one arrives.
     */
    private int totalPage = 0;
    /**
     * Gate for scroll-triggered loading: false until a code-1 response arrives and cleared the
     * moment the scroll listener acts, so one reach of the bottom yields at most one request or
     * toast.
     */
    private boolean mIsBoom;
    private View mFootView;
    /**
     * Set once the last page is in, after which the scroll listener stops loading; cleared by a
     * code-1 response that arrives while page is still 1.
     */
    private boolean mStartLoad;

    // 自定义弹窗选择
    private ArrayWheelAdapter<String> adapter;
    private WheelView wheel;
    private ListView wheel_listView;

    private LinearLayout button_line;
    private TextView cancel_button, submit_button, check_all;

    /**
     * Written by initInterest; picks which empty-list text getData shows, no topics versus no
     * followed interests.
     */
    private boolean has_interest = true;

    private InterstListAdapter lAdapter;

    /**
     * 0 means no interest filter, and getData then leaves out the interestid parameter.
     */
    private int mInterestId = 0;
    /**
     * Name of the category the wheel last showed, used to reopen the dialog at that category.
     */
    private String select_name = "";

    private LinearLayout.LayoutParams p;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.myfocus_interest_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPullRefreshView = (PullToRefreshView) getView()
                .findViewById(R.id.mPullRefreshView);
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        // Footer loading stays off until startLoadAnim; paging is driven by the scroll listener
        // below instead.
        mPullRefreshView.setLoadMoreEnable(false);

        essence_line = (LinearLayout) getView().findViewById(R.id.essence_line);
        image_check = (ImageView) getView().findViewById(R.id.image_check);
        text_essence_tips = (TextView) getView().findViewById(R.id.text_essence_tips);

        interest_select_line = (RelativeLayout) getView().findViewById(R.id.interest_select_line);
        edit_interest = (TextView) getView().findViewById(R.id.edit_interest);

        listView = (ListView) getView().findViewById(R.id.listView);
        //初始化加载更多的布局
        mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_pull_view, null);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // True whenever the last row, footer included when attached, is on screen; this
                // fires on every scroll callback, which is why the flags below gate it.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {

                    if (!mStartLoad) {
                        // mIsBoom is cleared in both branches, so further scroll callbacks before
                        // the response neither queue requests nor repeat the toast.
                        if (mIsBoom) {
                            if (page > totalPage) {
                                mIsBoom = false;
                                AbToastUtil.showToast(getActivity(), R.string.load_more_tips);
                            } else {
                                // The footer is taken off again by hideHeaderAndFooter when this
                                // load-more request ends.
                                listView.addFooterView(mFootView);
                                mIsBoom = false;
                                getData(false, false, true);
                            }
                        }
                    }
                }
            }
        });

        nodata_tips = (TextView) getView().findViewById(R.id.nodata_tips);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("查询中，请稍候...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCanceledOnTouchOutside(true);

        essence_line.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                essenceChecked();
            }
        });

        interest_select_line.setOnClickListener(this);

        // getData only ever clears and adds to this same mList object and then notifies mAdapter.
        mAdapter = new MyFocusInterestAdapter(getActivity(), mList);
        listView.setAdapter(mAdapter);

        //查询已关注的兴趣话题列表
        getData(false, false, false);

        //兴趣数据初始化，缓存
        mInterestCate = new ArrayList<String>();
        // These start empty; initInterest, run from onResume, fills them, and until it does a
        // click on the interest selector only retries that load.
        mCateMap = new HashMap<Integer, InterestCate>();
        mSelectMap = new HashMap<Integer, Interest>();

    }

    /**
     * needClear (or page 1) swaps mList for the new result instead of appending. isRefresh and isLoadMoore
     * only pick which indicator is shown and hidden. Callers that start over reset page to 1
     * first.
     */
    private void getData(final boolean needClear, final boolean isRefresh, final boolean isLoadMoore) {

        // Skips the request when the fragment is detached, because getActivity() is needed
        // below.
        if (isAdded()) {

            // Only a load-more can take this path: with totalPage 3 and page already 4, nothing is
            // requested and the footer is hidden.
            if (page > totalPage && isLoadMoore) {
                AbToastUtil.showToast(getActivity(), R.string.load_more_tips);
                hideHeaderAndFooter(isRefresh, isLoadMoore);
            } else {

                Map<String, Object> map = new HashMap<String, Object>();

                if (mInterestId != 0) {
                    map.put("interestid", mInterestId);
                }

                // The user id comes from the logged-in user on every request, so it follows a
                // change of login.
                map.put("userid", SparkApplication.getInstance().getLoginUser(getActivity()).id);

                if (essence_checked) {
                    map.put("type", 1);
                }

                map.put("page", page);
                // 本次请求的页码: 应答据此推进 page, 第1页的应答替换列表; 同一页的两次应答不会跳页或重复
                final int requestPage = page;

                // initInterest calls the same endpoint; this call reads body.interest, that one
                // body.cate.
                SparkApplication.getInstance().httpRequest("interest/mylist/", map, new AbStringHttpResponseListener() {

                    @Override
                    public void onStart() {
                        // The blocking spinner is only for plain loads; refresh and load-more have
                        // their own indicators.
                        if (mProgressDialog != null && !isLoadMoore && !isRefresh)
                            mProgressDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        hideHeaderAndFooter(isRefresh, isLoadMoore);
                        if (mProgressDialog != null)
                            mProgressDialog.hide();
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        AbToastUtil.showToast(getActivity(), R.string.request_failure);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            String strResult = SparkUtil.checkResponse(content);
                            if (strResult != null) {
                                final JSONObject jsonResult = new JSONObject(strResult);
                                int code = jsonResult.getInt("code");
                                if (code == 1) {//请求成功
                                    // Tests the field, not requestPage: a response while page is
                                    // still 1, on the first load or after a reset, turns footer
                                    // loading back off so the last-page check below starts over.
                                    if (page == 1) {
                                        closeLoadAnim();
                                    }

                                    JSONObject jsonInterest = jsonResult.getJSONObject("body").getJSONObject("interest");

                                    size = jsonInterest.getInt("size");
                                    count = jsonInterest.getInt("count");

                                    totalPage = SparkUtil.getTotalPage(count, size);

                                    JSONArray jsonInterestList = jsonInterest.getJSONArray("list");

                                    // An empty page after a filter change must still wipe the old
                                    // rows, which the non-empty branch below would never reach.
                                    if ((jsonInterestList == null || jsonInterestList.length() <= 0) && needClear) {
                                        mList.clear();
                                    }

                                    List<TopicListItem> list = JsonUtil
                                            .fromJson(jsonInterestList.toString(),
                                                    new TypeToken<List<TopicListItem>>() {
                                                    });

                                    if (null != list && list.size() > 0) {

                                        // Page 1 always replaces the rows even without needClear,
                                        // which the first load from onActivityCreated relies on.
                                        if (needClear || requestPage == 1) {
                                            mList.clear();
                                        }

                                        mList.addAll(list);
                                        // Derived from requestPage rather than incremented, so two
                                        // overlapping answers for page 1 both leave page at 2.
                                        page = requestPage + 1;

                                        nodata_tips.setVisibility(View.GONE);

                                    } else {

                                        // has_interest decides whether the empty list means no
                                        // matching topics or no followed interests at all.
                                        if (has_interest)
                                            nodata_tips.setText(R.string.no_topics_tips);
                                        else
                                            nodata_tips.setText(R.string.focus_interest_nodata_tips);

                                        nodata_tips.setVisibility(View.VISIBLE);

                                    }
                                    // Re-arms the scroll loader after every code-1 response, empty
                                    // or not.
                                    mIsBoom = true;

                                    // Only plain and refresh loads notify the adapter here; a
                                    // load-more response only checks whether it fetched the last
                                    // page.
                                    if (!isLoadMoore) {
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        // Example: with totalPage 3, the page-3 response sets page
                                        // to 4, which equals totalPage + 1, so footer loading is
                                        // switched on and mStartLoad stops further scroll loads.
                                        if (page == totalPage + 1) {
                                            //动画
                                            startLoadAnim();
                                        }
                                    }

                                    // A single-page result is complete after its first response,
                                    // so the same end state is set without any load-more.
                                    if (totalPage == 1) {
                                        //动画
                                        startLoadAnim();
                                    }
                                } else {
                                    // Other codes go to the application's checkCode; page and
                                    // mIsBoom stay as they were, so scroll loading stays blocked
                                    // until a later code-1 response.
                                    SparkApplication.getInstance().checkCode(code);
                                }
                            } else {
                                AbToastUtil.showToast(getActivity(), "获取数据失败，请稍后重试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AbToastUtil.showToast(getActivity(), "获取数据失败，请稍后重试");
                        }
                        // Repeats the cleanup onFinish also performs.
                        hideHeaderAndFooter(isRefresh, isLoadMoore);
                        if (mProgressDialog != null)
                            mProgressDialog.hide();
                    }
                });
            }
        }

    }

    /**
     * Toggles the essence filter, restyles the toggle to match, then reloads from page 1 replacing
     * the list; the branches differ only in border, icon and text colour.
     */
    private void essenceChecked() {
        if (essence_checked) {
            essence_checked = false;

            essence_line.setBackgroundResource(R.drawable.white_border_round);
            essence_line.setPadding(getResources().getDimensionPixelOffset(R.dimen.default_20PX),
                    getResources().getDimensionPixelOffset(R.dimen.default_20PX),
                    getResources().getDimensionPixelOffset(R.dimen.default_20PX),
                    getResources().getDimensionPixelOffset(R.dimen.default_20PX));

            // Fresh params on each toggle, sized from the default_35PX and default_30PX dimens and
            // centred vertically.
            p = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.default_35PX),
                    getResources().getDimensionPixelOffset(R.dimen.default_30PX));
            p.gravity = Gravity.CENTER_VERTICAL;

            image_check.setLayoutParams(p);
            image_check.setBackgroundResource(R.drawable.good);
            text_essence_tips.setTextColor(getResources().getColor(R.color.clicktext));

        } else {
            essence_checked = true;

            essence_line.setBackgroundResource(R.drawable.blue_border_round);
            essence_line.setPadding(getResources().getDimensionPixelOffset(R.dimen.default_20PX),
                    getResources().getDimensionPixelOffset(R.dimen.default_20PX),
                    getResources().getDimensionPixelOffset(R.dimen.default_20PX),
                    getResources().getDimensionPixelOffset(R.dimen.default_20PX));

            p = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.default_35PX),
                    getResources().getDimensionPixelOffset(R.dimen.default_30PX));
            p.gravity = Gravity.CENTER_VERTICAL;

            image_check.setLayoutParams(p);
            image_check.setBackgroundResource(R.drawable.good_select);
            text_essence_tips.setTextColor(getResources().getColor(R.color.white));
        }

        page = 1;
        getData(true, false, false);
    }

    /**
     * Undoes exactly the indicator that the caller's flags say was shown.
     */
    private void hideHeaderAndFooter(boolean isRefresh, boolean isLoadMoore) {
        if (isRefresh)
            mPullRefreshView.onHeaderRefreshFinish();
        if (isLoadMoore) {
            listViewRemoveFoot();
        }
    }

    /**
     * Any exception from removing the footer is printed and swallowed, so this cleanup never
     * interrupts response handling.
     */
    private void listViewRemoveFoot() {
        try {
            listView.removeFooterView(mFootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the followed-interest categories for the wheel dialog from page 1 with the login
     * token, reading body.cate.list; it shows no spinner and leaves paging untouched.
     */
    private void initInterest() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", SparkApplication.getInstance()
                .getLoginUser(getActivity()).token);

        map.put("page", 1);
        map.put("userid", SparkApplication.getInstance()
                .getLoginUser(getActivity()).id);

        SparkApplication.getInstance().httpRequest("interest/mylist/", map, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // Shows the raw failure content rather than a fixed message.
                AbToastUtil.showToast(getActivity(), content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    String strResult = SparkUtil.checkResponse(content);
                    if (strResult != null) {
                        final JSONObject jsonObject = new JSONObject(strResult);

                        int code = jsonObject.getInt("code");
                        if (code == 1) {//请求成功

                            JSONArray cateJson = jsonObject.getJSONObject("body").getJSONObject("cate").getJSONArray("list");

                            List<InterestCate> list = JsonUtil
                                    .fromJson(cateJson.toString(),
                                            new TypeToken<List<InterestCate>>() {
                                            });

                            // An empty category list means the user follows nothing, so the hint
                            // switches to the no-interest text and has_interest makes later empty
                            // topic pages use it too.
                            if (list.size() == 0) {
                                nodata_tips.setText(R.string.focus_interest_nodata_tips);
                                nodata_tips.setVisibility(View.VISIBLE);
                                has_interest = false;
                            } else {

                                has_interest = true;

                                nodata_tips.setVisibility(View.GONE);

                                // Both collections are rebuilt together so index i means the same
                                // category in each; an empty result leaves their previous contents
                                // in place.
                                mCateMap.clear();

                                mInterestCate.clear();

                                for (int i = 0; i < list.size(); i++) {

                                    mCateMap.put(i, list.get(i));

                                    mInterestCate.add(list.get(i).name);
                                }
                            }

                        } else {
                            SparkApplication.getInstance().checkCode(code);
                        }

                    } else {
                        AbToastUtil.showToast(getActivity(), R.string.request_failure);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    AbToastUtil.showToast(getActivity(), R.string.request_failure);
                }
            }
        });

    }

    /**
     * Binds the freshly inflated dialog view: a wheel of category names beside a list of the
     * current category's interests, with ticks kept in mSelectMap. It needs mCateMap.get(0), which
     * onClick checks before calling it.
     */
    private void showInterestSelectView(View view) {
        button_line = (LinearLayout) view.findViewById(R.id.button_line);

        wheel = (WheelView) view.findViewById(R.id.wheelView);
        wheel_listView = (ListView) view.findViewById(R.id.weel_listView);

        cancel_button = (TextView) view.findViewById(R.id.cancel_button);
        submit_button = (TextView) view.findViewById(R.id.submit_button);
        check_all = (TextView) view.findViewById(R.id.check_all);

        // Clearing the filter only makes sense once something is selected.
        if (mSelectMap != null && mSelectMap.size() > 0) {
            check_all.setVisibility(View.VISIBLE);
        } else {
            check_all.setVisibility(View.GONE);
        }

        // Only check_all is offered; a selection is applied through the adapter callback
        // serchInterest, not through a confirm button.
        button_line.setVisibility(View.GONE);
        cancel_button.setVisibility(View.GONE);
        submit_button.setVisibility(View.GONE);

        wheel.setBackgroundColor(getResources().getColor(R.color.white));
        wheel.setWheelBackground(R.color.white);
        wheel.setWheelForeground(R.color.white);
        wheel.setCyclic(false);

        // Starts on category 0; the wheel's change listener replaces this adapter whenever another
        // category is centred.
        lAdapter = new InterstListAdapter(getActivity(), mCateMap.get(0).interest.list, mSelectMap, 1);

        wheel_listView.setAdapter(lAdapter);

        lAdapter.setmCallBack(this);

        String[] strInterestCate = mInterestCate.toArray(new String[0]);

        adapter = new ArrayWheelAdapter<String>(getActivity(), strInterestCate);

        adapter.setItemResource(R.layout.wheel_item);
        adapter.setItemTextResource(R.id.tv_wheel);
        adapter.setCurrentTextColor(getResources().getColor(R.color.block));
        adapter.setTextColor(getResources().getColor(R.color.phone_hint_text));

        wheel.setViewAdapter(adapter);

        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Each wheel move builds a new adapter for the centred category, passing the same
                // mSelectMap so earlier ticks still show, and remembers its name in select_name.
                int i = wheel.getCurrentItem();

                adapter.mCurrent = i;

                lAdapter = new InterstListAdapter(getActivity(), mCateMap.get(i).interest.list, mSelectMap, 1);

                wheel_listView.setAdapter(lAdapter);

                lAdapter.setmCallBack(MyFocusInterestFragment.this);

                select_name = mCateMap.get(i).name;

                // Scrolls the list to the first selected interest in this category, if there is
                // one.
                for (int j = 0; j < lAdapter.getCount(); j++) {
                    if (mSelectMap.containsKey(((Interest) lAdapter.getItem(j)).id)) {
                        wheel_listView.setSelection(j);
                        break;
                    }
                }
            }
        });

        // Reopens at the remembered category only while something is selected; the search is by
        // name, so a category no longer present leaves the wheel where it is.
        if (select_name == null || "".equals(select_name) || mSelectMap.size() <= 0) {
            wheel.setCurrentItem(0);
        } else {
            for (int k = 0; k < strInterestCate.length; k++) {
                if (strInterestCate[k] != null && select_name.equals(strInterestCate[k])) {
                    wheel.setCurrentItem(k);
                    break;
                }
            }
        }

        cancel_button.setOnClickListener(this);
        submit_button.setOnClickListener(this);
        check_all.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cancel_button://取消
                AbDialogUtil.removeDialog(getActivity());
                break;

            case R.id.submit_button://确定
                AbDialogUtil.removeDialog(getActivity());
                // Closes the dialog and reloads page 1 with the current filters, replacing the
                // list.
                page = 1;
                getData(true, false, false);
                break;

            case R.id.check_all://全选
                // Closes the dialog and drops the interest filter; the essence filter is kept.
                AbDialogUtil.removeDialog(getActivity());
                checkAllInterest();
                break;

            case R.id.interest_select_line:
                if (isAdded()) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.interest_select_view, null);

                    // A missing key 0 means initInterest has not filled the categories, or got
                    // none, so the load is retried and the user asked to try later instead of
                    // opening an empty wheel.
                    if (mCateMap.get(0) == null) {
                        initInterest();
                        AbToastUtil.showToast(getActivity(), "获取兴趣数据失败，请稍后重试");
                    } else {
                        showInterestSelectView(view);

                        AbDialogUtil.showDialog(view, Gravity.BOTTOM);
                    }

                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //同步兴趣数据，不用管有没有修改
        initInterest();

        // A non-zero HttpConstant.mineGttentionRefresh matching a selected interest id clears the
        // interest filter and reloads, and the flag is reset so it acts once; otherwise only an
        // empty list is reloaded, which includes the first resume if onActivityCreated's request
        // has not answered yet.
        if (HttpConstant.mineGttentionRefresh != 0 && mSelectMap.containsKey(HttpConstant.mineGttentionRefresh)) {
            checkAllInterest();
            HttpConstant.mineGttentionRefresh = 0;
        } else if (mList != null && mList.size() <= 0) {
            getData(true, false, false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Responses only hide the dialog; here it is dismissed, and the next plain load's onStart
        // shows it again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Clears the interest filter: id back to 0 so getData omits interestid, selections and label
     * emptied, then a page-1 reload replacing the list.
     */
    private void checkAllInterest() {
        page = 1;
        mInterestId = 0;
        mSelectMap.clear();
        edit_interest.setText("");
        getData(true, false, false);
    }


    /**
     * Pull-down reloads page 1 with the current filters; needClear replaces the rows and the
     * header spinner closes when the request ends.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        getData(true, true, false);
    }

    /**
     * 开始加载动画
     */
    private void startLoadAnim() {
        // Marks the list complete: mStartLoad stops the scroll loader, and enabling footer loading
        // lets a pull-up reach onFooterLoad, which only reports there is nothing more.
        mStartLoad = true;
        mPullRefreshView.setLoadMoreEnable(true);

    }

    /**
     * 关闭加载动画
     */
    private void closeLoadAnim() {
        // Called for page-1 responses so a reset list can page again through the scroll listener.
        mStartLoad = false;
        mPullRefreshView.setLoadMoreEnable(false);
    }

    @Override
    public void serchInterest() {

        if (isAdded()) {
            AbDialogUtil.removeDialog(getActivity());
            updateSerchId();
            page = 1;
            getData(true, false, false);
        }
    }

    /**
     * Only one id is sent, so with several selections mInterestId ends as whichever key the
     * HashMap visits last, while the label joins every selected name with no separator; with one
     * selection both come from that interest.
     */
    private void updateSerchId() {
        StringBuffer sb = new StringBuffer();
        if (mSelectMap.size() > 0) {
            Iterator iter = mSelectMap.keySet().iterator();
            while (iter.hasNext()) {
                int key = (Integer) iter.next();
                String value = mSelectMap.get(key).name;
                mInterestId = key;
                sb.append(value);
            }

            edit_interest.setText(sb.toString());

        } else {
            edit_interest.setText("");
            mInterestId = 0;
        }
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        mPullRefreshView.onFooterLoadFinish();
        AbToastUtil.showToast(getActivity(), R.string.load_more_tips);
    }


}
