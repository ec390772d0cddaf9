/*
 * Shows the device's image folders, read through SparkAlbumHelper, in a grid and opens the tapped
 * folder in SelectPhotoActivity with its id and image list. initView gets the helper and the
 * views; onCreate then clears the shared SparkConstant.ImagePath selection and initData loads the
 * folders and sets up the adapter. A pull refresh reloads the folders into the same list, and an
 * empty result shows a tip in place of the grid. A result code of 11 from the folder screen is
 * passed back and this screen closes.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.adapter.PhotoFolderAdapter;
import com.branovo.spark.model.ImageBucket;
import com.branovo.spark.util.SparkAlbumHelper;
import com.branovo.spark.util.SparkConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoFolderActivity extends SparkBaseActivity implements  PullToRefreshView.OnHeaderRefreshListener {
	private TextView nodata_tips;
	private GridView mGridView;
	private PullToRefreshView mPullRefresh;
	private PhotoFolderAdapter mAdapter;
	private SparkAlbumHelper mHelper;
	/**
	 * Public and static, so any class can read it; it is decoded again each time initData runs.
	 */
	public static Bitmap placeholderBitmap ;
	/**
	 * After initData this is the helper's list that the adapter wraps; onHeaderRefresh refills
	 * that same object so the adapter sees the change.
	 */
	private List<ImageBucket> mList = new ArrayList<ImageBucket>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SparkConstant.ImagePath is a static list that PhotoPreviewActivity also clears and adds
		// to.
		SparkConstant.ImagePath.clear();
		initData();
	}

	/**
	 * Relies on initView having set mHelper, mGridView and nodata_tips.
	 */
	private void initData() {
		placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_post_11);
		mList = mHelper.getImagesBucketList(true);
		mAdapter = new PhotoFolderAdapter(this, mList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(PhotoFolderActivity.this,SelectPhotoActivity.class);
				// The grid position indexes mList directly, the same list the adapter shows.
				ImageBucket imageBucket = mList.get(position);
				intent.putExtra("bucketId", imageBucket.id);
				// The cast throws at runtime unless the bucket's imageList is a Serializable list.
				intent.putExtra("spark_image_list",(Serializable)imageBucket.imageList);
				startActivityForResult(intent, 10);
			}
		});
		
		// A null list leaves both views as initView set them.
		if(mList != null){
			if(mList.size() == 0){
				nodata_tips.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
			}else {
				nodata_tips.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not request code 10; a child returning 11 makes this
		// screen return 11 too and close, passing the result one level further up.
		if(resultCode == 11){
			setResult(11);
			finish();
		}
	}
	
	@Override
	public void setView() {
		setAbContentView(R.layout.photo_folder_activity);
	}

	@Override
	public void initView() {
		mHelper = SparkAlbumHelper.getHelper();
		mHelper.init(this);
		mPullRefresh = (PullToRefreshView) findViewById(R.id.mPullRefresh);
		mPullRefresh.setLoadMoreEnable(false);
		mPullRefresh.setOnHeaderRefreshListener(this);
		mGridView = (GridView) findViewById(R.id.gv_select_photo);
		mGridView.setVisibility(View.VISIBLE);
		nodata_tips = (TextView) findViewById(R.id.nodata_tips);
		nodata_tips.setText("您的相册没有照片");
		initTitleBar(R.string.photo_album,null);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		try {
			// Cleared and refilled in place rather than replaced, since the adapter holds this
			// list.
			mList.clear();
			mList.addAll(mHelper.getImagesBucketList(true));
			mAdapter.notifyDataSetChanged();
			mPullRefresh.onHeaderRefreshFinish();
			if(mList != null){
				if(mList.size() == 0){
					nodata_tips.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);
				}else {
					nodata_tips.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
