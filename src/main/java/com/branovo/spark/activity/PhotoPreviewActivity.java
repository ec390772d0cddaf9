/*
 * Shows one image from the "save_image_path" extra at screen width and lets the user add it, with
 * a typed description, to the post being composed. The "添加" title button appends the path to the
 * shared SparkConstant.ImagePath list, raises PostInitActivity.mImageCount and returns the path
 * and description with result code 13. Adding is refused once 30 images are counted.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.spark.util.AbToastUtil;
import com.spark.util.ImageUtil;
import com.branovo.spark.R;
import com.branovo.spark.util.AsyncImageLoad;
import com.branovo.spark.util.MediaAsync;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.VolleyUtil;

public class PhotoPreviewActivity extends SparkBaseActivity {

	private ImageView mImageView;
	private EditText mEditText;
	private String mImagePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		// Runs after initData starts the load; the list is emptied here, so a later "add" leaves
		// it holding only this image's path.
		SparkConstant.ImagePath.clear();
	}
	
	/**
	 * Needs mImagePath and mImageView, both set in initView.
	 */
	private void initData() {
		int width = getResources().getDisplayMetrics().widthPixels;
		mImageView.setTag(mImagePath);
		Bitmap	bitmap =  ImageUtil.drawableToBitmap(getResources().getDrawable(R.drawable.default_post_32));
		// The drawable is turned into a bitmap and passed with the screen width and the shared
		// Volley bitmap LRU cache.
		AsyncImageLoad load = new AsyncImageLoad(bitmap, width,VolleyUtil.getInstance(this).getmBitmapLruCache(), mImageView);
		// The path is the task's argument, and the load runs on MediaAsync's pool.
		load.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mImagePath);
	}
	
	@Override
	public void setView() {
		setAbContentView(R.layout.photo_preview_activity);
	}

	@Override
	public void initView() {
		Intent intent=getIntent();
		if(intent!=null){
			mImagePath=intent.getStringExtra("save_image_path");
		}
		initTitleBar("图片预览", null);
		initTitleBarRightPost("添加", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared count is checked before adding: at 29 an add brings it to 30, and at
				// 30 the toast shows and nothing is added or returned.
				if(PostInitActivity.mImageCount >= 30){
					AbToastUtil.showToast(PhotoPreviewActivity.this, R.string.max_select);
				}else {
					SparkConstant.ImagePath.add(mImagePath);
					PostInitActivity.mImageCount++;
					// The description is read when the button is tapped, so it holds whatever was
					// typed up to then.
					String strEdit = mEditText.getText().toString();
					Intent intent = new Intent();
					intent.putExtra("save_image_path", mImagePath);
					intent.putExtra("image_describe", strEdit);
					setResult(13, intent);
					finish();
				}
			}
		});
		// Views are found after the title button is set up; the click handler only reads mEditText
		// when tapped.
		mImageView = (ImageView) findViewById(R.id.iv_preview);
		mEditText = (EditText) findViewById(R.id.et_describe);
	}
}
