/*
 * Shows the images of one album bucket in a grid, lets the user pick them through
 * SelectPhotoAdapter, and hands the picks back through the shared static list
 * SparkConstant.ImagePath. The bucket id arrives as the "bucketId" intent extra, and initView
 * loads that bucket's images from SparkAlbumHelper into mList, which backs the adapter. A
 * pull-down refresh reloads the same bucket. Confirming copies the adapter's map values into
 * ImagePath, capped at 30, and finishes with result code 11. Cancelling from the title bar or with
 * the back key clears ImagePath and lowers PostInitActivity.mImageCount by the adapter's selection
 * count.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.spark.util.AbToastUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.adapter.SelectPhotoAdapter;
import com.branovo.spark.model.ImageItem;
import com.branovo.spark.util.SparkAlbumHelper;
import com.branovo.spark.util.SparkConstant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SelectPhotoActivity extends SparkBaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView mPullRefresh;
	private SelectPhotoAdapter mAdapter;
	private SparkAlbumHelper mHelper;
	private GridView mGridView;
	/**
	 * Backing list handed to the adapter; it is filled and cleared in place so the adapter keeps
	 * working on the same object.
	 */
	private List<ImageItem> mList = new ArrayList<ImageItem>();
	private String mBucketId;

	/**
	 * A message whose what is 0 shows the maximum-selection toast, and other what values are
	 * ignored; this handler is passed to the adapter's constructor.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AbToastUtil.showToast(SelectPhotoActivity.this,
						R.string.max_select);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empties the shared path list on each creation so the confirm step starts with no earlier
		// paths in it.
		SparkConstant.ImagePath.clear();
	}

	@Override
	public void setView() {
		// 设置布局
		setAbContentView(R.layout.photo_folder_activity);
	}

	@Override
	public void initView() {
		mHelper = SparkAlbumHelper.getHelper();
		mHelper.init(this);
		Intent intent = getIntent();
		if (intent != null) {
			// Null if the extra is absent; the same id is reused by every later refresh.
			mBucketId = getIntent().getStringExtra("bucketId");
			mList.addAll(mHelper.refreshByBucketId(mBucketId));
		}
		mPullRefresh = (PullToRefreshView) findViewById(R.id.mPullRefresh);
		mPullRefresh.setLoadMoreEnable(false);
		mPullRefresh.setOnHeaderRefreshListener(this);
		// 设置标题
		initTitleBar(R.string.select_img,
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SparkConstant.ImagePath.clear();

						// Subtracts the number of entries in the adapter's map from the shared
						// image count, then closes without setting a result.
						PostInitActivity.mImageCount -= mAdapter.mMap.size();
						finish();
					}
				});
		initTitleBarRightPost("确认", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> list = new ArrayList<String>();
				// The map values are the selected paths; they are copied into a list in the order
				// the map yields them.
				Collection<String> c = mAdapter.mMap.values();
				Iterator<String> it = c.iterator();
				for (; it.hasNext();) {
					list.add(it.next());
				}
				for (int i = 0; i < list.size(); i++) {
					// The size check keeps ImagePath at no more than 30 entries: with 35
					// selections and an empty list, the first 30 are added and the other 5 are
					// dropped.
					if (SparkConstant.ImagePath.size() < 30) {
						SparkConstant.ImagePath.add(list.get(i));
					}
				}
				// Result 11 is set only when at least one path reached ImagePath; otherwise a
				// toast asks for a selection and the screen stays open.
				if (SparkConstant.ImagePath.size() <= 0) {
					AbToastUtil.showToast(SelectPhotoActivity.this, "您还没有选择图片！");
				} else {
					setResult(11);
					finish();
				}
			}
		});

		mGridView = (GridView) findViewById(R.id.gv_select_photo);
		mGridView.setVisibility(View.VISIBLE);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new SelectPhotoAdapter(this, mList, handler);
		mGridView.setAdapter(mAdapter);
		mAdapter.setTextCallback(new SelectPhotoAdapter.TextCallback() {
			public void onListen(int count) {
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click only triggers a redraw of the grid.
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * The back key does the same as the title bar's back action: it clears ImagePath and lowers
	 * PostInitActivity.mImageCount by the adapter's map size.
	 */
	public void onBackPressed() {
		SparkConstant.ImagePath.clear();

		PostInitActivity.mImageCount -= mAdapter.mMap.size();
		finish();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads the same bucket into mList; if any step throws, the stack trace is printed and
		// onHeaderRefreshFinish is never reached.
		try {
			mList.clear();
			mList.addAll(mHelper.refreshByBucketId(mBucketId));
			mAdapter.notifyDataSetChanged();
			mPullRefresh.onHeaderRefreshFinish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
