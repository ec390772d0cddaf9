/*
 * Full-screen image pager: initView reads a JSON "list" of ImageModel entries and a start
 * "position" from the launching intent, then shows a 1-based "current/total" title that updates as
 * pages change. Myadapter creates one PhotoView per image up front, and instantiateItem sizes each
 * view and starts its Volley load when the pager asks for that page. A single tap closes the
 * screen; a long press on a loaded image offers to save its bitmap to the gallery.
 */
package com.branovo.spark.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FixedViewPager;
import com.branovo.spark.view.photoview.PhotoView;
import com.branovo.spark.view.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class ShowBigImageActivity extends SparkBaseActivity {
	private FixedViewPager viewPager;
	private Myadapter adapter;
	/**
	 * mCurrentIndex is the zero-based start page from the intent; mWidth is the display width used
	 * to size images in instantiateItem.
	 */
	private int mCurrentIndex = 0, mWidth;
	private int mScreenWidth, mScreenHight;
	private ImageLoader mImageLoader;
	private List<ImageModel> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The display width and the shared Volley ImageLoader are read once here and used for
		// every page.
		mWidth = getResources().getDisplayMetrics().widthPixels;
		mImageLoader = VolleyUtil.getInstance(ShowBigImageActivity.this)
				.getImageLoader();
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.activity_show_bigimage);
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			String strJson = intent.getStringExtra("list");
			// A missing or empty extra yields an empty list, so the pager has no pages.
			if (strJson != null && strJson.length() > 0) {
				mList = JsonUtil.fromJson(strJson,
						new TypeToken<List<ImageModel>>() {
						});
			} else {
				mList = new ArrayList<ImageModel>();
			}

			// Defaults to page 0. For example, position 2 with five images gives the title "3/5".
			mCurrentIndex = intent.getIntExtra("position", 0);
		}
		mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
		mScreenHight = this.getResources().getDisplayMetrics().heightPixels;
		viewPager = (FixedViewPager) findViewById(R.id.viewpager);

		initTitleBar((mCurrentIndex + 1) + "/" + mList.size(), null);
		adapter = new Myadapter(mList, ShowBigImageActivity.this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(mCurrentIndex);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so the first page reads "1/" followed by the list size.
				mAbTitleBar.setTitleText((arg0 + 1) + "/" + mList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * vList.get(i) always belongs to pList.get(i); every view is inflated in the constructor, so
	 * memory grows with the number of images.
	 */
	private class Myadapter extends PagerAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private List<ImageModel> pList;
		private List<PhotoView> vList;

		public Myadapter(List<ImageModel> list, Context c) {
			pList = list;
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			vList = new ArrayList<PhotoView>();
			for (int i = 0; i < pList.size(); i++) {
				View view = mInflater.inflate(R.layout.show_bigimage_view,
						null, false);
				final PhotoView image = (PhotoView) view
						.findViewById(R.id.image_big);
				// The default resource shows while the URL loads; the error resource replaces it
				// if the load fails.
				image.setDefaultImageResId(R.anim.progress_rotate_anim);
				image.setErrorImageResId(R.drawable.default_post_32);
				image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
						ShowBigImageActivity.this.finish();
					}
				});
				image.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// Acts only once the container holds a bitmap. Returning false leaves the
						// long click unconsumed.
						if(image.getmImageContainer().getBitmap() != null)
						showDialog(image.getmImageContainer().getBitmap());
						return false;
					}
				});
				vList.add(image);
			}
		}

		@Override
		public int getCount() {
			return pList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself, so identity is the correct match.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view leaves the container but stays in vList, so returning to the page reuses
			// it.
			container.removeView(vList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView image = vList.get(position);
			ImageModel imageModel = pList.get(position);
			// Width is capped at 640, with height scaled to the screen's aspect ratio: a 1080x1920
			// screen gives 640*1920/1080 = 1137 by integer division. A fixed watermark suffix is
			// appended.
			String imageUrl = SparkUtil.getAtMostScaleUrl(imageModel, 640,
					(mScreenHight * 640) / mScreenWidth)
					+ "|watermark/1/image/aHR0cDovL3B1YmxpYy54eHh4eGJicy5jb20vaW1hZ2VzL3dhdGVybWFyay5wbmc=";
			// Zero width or height means the size is unknown, so the else branch uses full width
			// and wrap-content height.
			if (imageModel.width != 0 && imageModel.height != 0) {
				int[] xy = SparkUtil.getRelativeWH(imageModel, mWidth);
				LinearLayout.LayoutParams params = null;
				// Images narrower than 640 keep the computed size and are centred unscaled; wider
				// ones fill the width at the computed height.
				if (imageModel.width < 640) {
					params = new LinearLayout.LayoutParams(xy[0], xy[1]);
					image.setScaleType(ImageView.ScaleType.CENTER);
				} else {
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, xy[1]);
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				params.gravity = Gravity.CENTER_HORIZONTAL;
				image.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				image.setLayoutParams(params);
			}
			image.setTag(imageUrl);
			image.setImageUrl(imageUrl, mImageLoader);
			// Adds the root of the view's hierarchy to the container; the PhotoView itself is
			// returned as the page key.
			container.addView(vList.get(position).getRootView());

			return vList.get(position);
		}

	}
	/**
	 * Dismisses first, then saves; any exception from the save is caught and shown as a failure
	 * toast.
	 */
	private void showDialog(final Bitmap bitmap) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("保存图片").setMessage("图片将保存到系统图库中").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					SparkUtil.saveImageToGallery(ShowBigImageActivity.this, bitmap);
					AbToastUtil.showToast(ShowBigImageActivity.this, "保存成功");
				} catch (Exception e) {
					e.printStackTrace();
					AbToastUtil.showToast(ShowBigImageActivity.this, "保存失败，请稍后重试");
				}
				
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

}
