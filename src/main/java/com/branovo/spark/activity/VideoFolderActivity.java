/*
 * Lists the device's video folders, as returned by SparkAlbumHelper, in a two-column grid and
 * opens SelectVideoActivity for a tapped folder. The folder list is read once on create and again
 * on each pull-down refresh; the refresh also creates the adapter if the first read found no
 * folders. When the selection screen finishes with result code 12, this screen passes the same
 * code back and closes.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.adapter.VideoFolderAdapter;
import com.branovo.spark.model.VideoBucket;
import com.branovo.spark.util.SparkAlbumHelper;
import com.branovo.spark.util.SparkConstant;

import java.io.Serializable;
import java.util.List;

public class VideoFolderActivity extends SparkBaseActivity implements PullToRefreshView.OnHeaderRefreshListener{
	private GridView mGridView;
	private PullToRefreshView mPullRefresh;
	
	private TextView nodata_tips;
	
	private List<VideoBucket> mList;
	private SparkAlbumHelper mHelper;
	public VideoFolderAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The shared video selection in SparkConstant is emptied every time this screen is
		// created.
		SparkConstant.VideoPath.clear();
		
		initData();
	}
	
	private void initData() {
		mHelper = SparkAlbumHelper.getHelper();
		mHelper.init(this);
		
		mList = mHelper.getVideoBucketList();
		
		// A null list leaves the grid without an adapter; an empty list shows the no-data tip and
		// hides the grid.
		if (mList != null) {
			if(mList.size() == 0){
				nodata_tips.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
			}else{
				mAdapter = new VideoFolderAdapter(this, mList);
				mGridView .setAdapter(mAdapter);
				nodata_tips.setVisibility(View.GONE);
			}
			
		}
		
		mGridView .setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view,
					int position, long id) {
				Intent intent = new Intent(VideoFolderActivity.this, SelectVideoActivity.class);
				
				VideoBucket bucket = mList.get(position);
				// The folder's videos and its id, as a string, are passed on, and request code 10
				// marks this launch.
				intent.putExtra("spark_image_list",(Serializable)bucket.videoList);
				intent.putExtra("bucketId",bucket.bucketId+"");
				startActivityForResult(intent, 10);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The request code is not checked, so any child result of 12 closes this screen with that
		// same code.
		if(resultCode == 12){
			setResult(12);
			finish();
		}
	}
	
	@Override
	public void setView() {
		setAbContentView(R.layout.photo_folder_activity);
	}
	
	@Override
	public void initView() {
		mPullRefresh = (PullToRefreshView)findViewById(R.id.mPullRefresh);
		// Only pull-down refresh is used here; footer loading is turned off.
		mPullRefresh.setLoadMoreEnable(false);
		mPullRefresh.setOnHeaderRefreshListener(this);
		
		mGridView = (GridView)findViewById(R.id.gv_select_photo);
		mGridView.setNumColumns(2);
		mGridView.setVisibility(View.VISIBLE);
		nodata_tips = (TextView)findViewById(R.id.nodata_tips);
		initTitleBar(R.string.video, null);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		try {
			// The same list instance is refilled, so an adapter that already exists sees the new
			// folders.
			mList.clear();
			mList.addAll(mHelper.getVideoBucketList());
			
			if(mList.size() == 0){
				nodata_tips.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
			}else{
				nodata_tips.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			}
			
			// the adapter is only created once a non-empty list was found
			if (mAdapter == null) {
				mAdapter = new VideoFolderAdapter(this, mList);
				mGridView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			mPullRefresh.onHeaderRefreshFinish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
