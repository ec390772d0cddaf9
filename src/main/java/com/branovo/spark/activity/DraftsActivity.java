/*
 * Lists the logged-in user's saved drafts from the local database in a swipeable list and opens a
 * draft for editing when it is tapped. initData loads the drafts into a new adapter the first
 * time; later calls reload mList in place. It runs on creation, on every resume after the first,
 * and on each DRAFTS_REFRESH broadcast. Swipe-to-dismiss removes rows through the adapter.
 */
package com.branovo.spark.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.spark.util.AbSharedUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.DraftsAdapter;
import com.branovo.spark.db.SparkDB;
import com.branovo.spark.model.DraftsModel;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.view.BaseSwipeListViewListener;
import com.branovo.spark.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱
 *
 */
public class DraftsActivity extends SparkBaseActivity {
    private SwipeListView mSwipeListView;
    private List<DraftsModel> mList;
    private DraftsAdapter mAdapter;
    private SparkDB mSparkDB;
    /**
     * True from onCreate until the first onPause, so the first onResume does not reload the drafts
     * that onCreate just loaded.
     */
    private boolean isCreat;
    private ProgressBar mProgressBar;
    private RefreshMessageReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreat = true;
        mSparkDB = SparkApplication.getInstance().getSparkDB();
        mList = new ArrayList<DraftsModel>();
        // Clears the send_post_fail shared-preference flag whenever the drafts screen opens.
        AbSharedUtil.putBoolean(this, "send_post_fail", false);
        // initView must run first because initData uses mSwipeListView and mProgressBar.
        initView();
        initData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DRAFTS_REFRESH");
        mReceiver = new RefreshMessageReceiver();
        // The receiver is registered here and unregistered in onDestroy, so broadcasts refresh the
        // list for the activity's whole life, including while it is paused.
        registerReceiver(mReceiver, filter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        int user_id = SparkApplication.getInstance().getLoginUser(this).id;
        // The first call builds the empty view, the divider header and the adapter. Later calls
        // only replace mList's contents, because the adapter holds that same list.
        if (mAdapter == null) {

            mList.addAll(mSparkDB.getDrafts(user_id));
            SparkUtil.addEmptyView(DraftsActivity.this, mSwipeListView, "您暂时没有可用草稿！");
            View v = ((LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.divider_view, null);
            mSwipeListView.addHeaderView(v);
            mAdapter = new DraftsAdapter(this, mList, mSparkDB,
                    mSwipeListView);
            mSwipeListView.setAdapter(mAdapter);
        } else {
            mList.clear();
            mList.addAll(SparkApplication.getInstance().getSparkDB()
                    .getDrafts(user_id));
            mAdapter.notifyDataSetChanged();
        }
        // The progress bar shown in initView is hidden after either path.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isCreat)
            initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCreat = false;
    }

    @Override
    public void setView() {
        setAbContentView(R.layout.drafts_activity);
    }

    @Override
    public void initView() {
        initTitleBar(R.string.drafts, null);
        mSwipeListView = (SwipeListView) findViewById(R.id.lv_drafts);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }

            @Override
            public void onClickFrontView(int position) {
                try {
                    // position counts the divider header, so draft rows start at 1. Drafts with
                    // show_type 1 do not open, and an out-of-range position is caught and ignored.
                    if (mList.get(position - 1).show_type != 1) {
                        Intent intent = new Intent(DraftsActivity.this,
                                PostInitActivity.class);
                        // The editor is started with spark_type 1 and the draft's id under
                        // DraftsID. The result for request code 100 is only passed to super.
                        intent.putExtra("spark_type", 1);
                        intent.putExtra("DraftsID", mList.get(position - 1).drafts_id);
                        startActivityForResult(intent, 100);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onClickBackView(int position) {
                mSwipeListView.closeOpenedItems();
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                // Positions arrive highest first, so each removal leaves the lower positions still
                // to be removed unchanged.
                for (int position : reverseSortedPositions) {
                    mAdapter.remove(position);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering errors are printed instead of thrown, so onDestroy still completes.
            if (mReceiver != null)
                this.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 内部数据更新广播
     */
    class RefreshMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

}
