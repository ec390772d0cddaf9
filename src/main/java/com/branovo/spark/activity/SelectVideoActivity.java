/*
 * Lists the videos of the bucket named by the "bucketId" extra in a three-column grid backed by
 * mList, with a pull-down refresh through SparkAlbumHelper.getVideoByBuckeId. Confirming copies
 * the MediaModel values of the adapter's map into the static SparkConstant.VideoPath, at most 3,
 * and finishes with result 12. Backing out clears VideoPath and lowers
 * PostInitActivity.mVideoCount by the adapter's selection count.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.spark.util.AbToastUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.adapter.SelectVideoAdapter;
import com.branovo.spark.model.MediaModel;
import com.branovo.spark.util.SparkAlbumHelper;
import com.branovo.spark.util.SparkConstant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SelectVideoActivity extends SparkBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener {
	public SelectVideoAdapter mAdapter;
	public GridView mGridView;
	private PullToRefreshView mPullRefresh;
	private SparkAlbumHelper mHelper;
	private String mName;
	private List<MediaModel> mList = new ArrayList<MediaModel>();
	private String mBucketId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears shared video selections left from any earlier run before the adapter is built.
		SparkConstant.VideoPath.clear();
		initData(mName);
	}

	/**
	 * Builds the adapter on mList and attaches it to mGridView, so mGridView must already have
	 * been found by initView before this runs.
	 */
	private void initData(String bucketName) {
		mAdapter = new SelectVideoAdapter(this, mList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void setView() {
		setAbContentView(R.layout.photo_folder_activity);
	}

	@Override
	public void initView() {
		mHelper = SparkAlbumHelper.getHelper();
		mHelper.init(this);
		Intent intent = getIntent();
		if (intent != null) {
			mBucketId = getIntent().getStringExtra("bucketId");
			mList.addAll(mHelper.getVideoByBuckeId(mBucketId));
		}
		initTitleBar(R.string.select_video,
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SparkConstant.VideoPath.clear();
						// Lowers the static video count by the number of entries in the adapter's
						// map, then closes with no result set.
						PostInitActivity.mVideoCount -= mAdapter.mMap.size();
						finish();
					}
				});
		initTitleBarRightPost("确认", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<MediaModel> list = new ArrayList<MediaModel>();
				// The stored values are whole MediaModel objects, which are passed unchanged into
				// VideoPath.
				Collection<MediaModel> c = mAdapter.mMap.values();
				Iterator<MediaModel> it = c.iterator();
				for (; it.hasNext();) {
					list.add(it.next());
				}
				for (int i = 0; i < list.size(); i++) {
					// Caps VideoPath at 3: with 5 videos selected and an empty list, the first 3
					// in map order are added and the other 2 are dropped.
					if (SparkConstant.VideoPath.size() < 3) {
						SparkConstant.VideoPath.add(list.get(i));
					}
				}
				// Result code 12 is set only when at least one video is held; otherwise a toast
				// asks for a selection.
				if (SparkConstant.VideoPath.size() <= 0) {
					AbToastUtil.showToast(SelectVideoActivity.this, "您还没有选择视频！");
				} else {
					setResult(12);
					finish();
				}
			}
		});
		mPullRefresh = (PullToRefreshView) findViewById(R.id.mPullRefresh);
		mPullRefresh.setLoadMoreEnable(false);
		mPullRefresh.setOnHeaderRefreshListener(this);
		mGridView = (GridView) findViewById(R.id.gv_select_photo);
		// Videos are shown in three columns, while the photo grid keeps the column count set by
		// the layout.
		mGridView.setNumColumns(3);
		mGridView.setVisibility(View.VISIBLE);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onBackPressed() {
		// Same cleanup as the title bar's back action, run for the back key.
		SparkConstant.VideoPath.clear();
		PostInitActivity.mVideoCount -= mAdapter.mMap.size();
		finish();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Refills mList in place for the same bucket; on any exception the stack trace is printed
		// and the refresh-finish call is skipped.
		try {
			mList.clear();
			mList.addAll(mHelper.getVideoByBuckeId(mBucketId));
			mAdapter.notifyDataSetChanged();
			mPullRefresh.onHeaderRefreshFinish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
