/*
 * Shows page views in a ViewPager with a row of dot images at the bottom, and can advance pages by
 * itself every four seconds. Pages live in mPages and reach the pager through an inner adapter;
 * addView and removeAllViews are redirected to that list, so the pager and dot row are added with
 * super.addView. The dots are re-synced from mPages and the pager's current page whenever pages,
 * images or selection change. Auto-play posts one self-repeating runnable on the main looper,
 * which is removed while detached and posted again on reattach.
 */
package com.spark.view.sliding;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 自动轮播的页面视图，底部带页码指示.
 */
public class AbSlidingPlayView extends FrameLayout {

	/**
	 * Milliseconds between automatic page changes.
	 */
	private static final int PLAY_INTERVAL = 4000;

	private ViewPager mViewPager;
	private LinearLayout mNavLayout;
	private List<View> mPages = new ArrayList<View>();
	private Bitmap mSelectedBitmap, mNormalBitmap;
	/**
	 * Records that play was requested; it stays true while detached so playback resumes on
	 * reattach.
	 */
	private boolean mPlaying;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private AbOnItemClickListener mOnItemClickListener;
	private AbOnTouchListener mOnTouchListener;
	private float mDownX, mDownY;

	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is itself the key object the pager tracks.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes the pager rebuild all pages on
			// notifyDataSetChanged, so removals show up.
			return POSITION_NONE;
		}
	};

	private Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			// Advances one page and wraps from the last to 0; with 0 or 1 page it only
			// reschedules.
			if (mPages.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size(), true);
			}
			// Reposts itself, so it keeps running until its callbacks are removed.
			mHandler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The dots follow manual swipes as well as auto-play.
				updateNav();
			}
		});
		// super.addView bypasses the override below, which would otherwise treat the pager as a
		// page.
		super.addView(mViewPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mNavLayout = new LinearLayout(context);
		mNavLayout.setPadding(10, 10, 10, 10);
		// The dot row floats over the pager, bottom-centred by default.
		super.addView(mNavLayout, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/** 添加一页 */
	@Override
	public void addView(View page) {
		mPages.add(page);
		mPagerAdapter.notifyDataSetChanged();
		updateNav();
	}

	/** 移除所有页 */
	@Override
	public void removeAllViews() {
		mPages.clear();
		mPagerAdapter.notifyDataSetChanged();
		updateNav();
	}

	/** 刷新页码指示 */
	private void updateNav() {
		// Dots are removed or added until there is one per page.
		while (mNavLayout.getChildCount() > mPages.size()) {
			mNavLayout.removeViewAt(mNavLayout.getChildCount() - 1);
		}
		while (mNavLayout.getChildCount() < mPages.size()) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(5, 0, 5, 0);
			mNavLayout.addView(dot);
		}
		// Until setPageLineImage is called both bitmaps are null, so the dots show nothing.
		for (int i = 0; i < mPages.size(); i++) {
			((ImageView) mNavLayout.getChildAt(i)).setImageBitmap(i == mViewPager.getCurrentItem() ? mSelectedBitmap : mNormalBitmap);
		}
	}

	/** 开始自动播放 */
	public void startPlay() {
		// The guard stops a second post, which would run two chains and double the speed.
		if (!mPlaying) {
			mPlaying = true;
			mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
		}
	}

	/** 停止自动播放 */
	public void stopPlay() {
		mPlaying = false;
		mHandler.removeCallbacks(mPlayRunnable);
	}

	/** 是否正在自动播放 */
	public boolean getPlayState() {
		return mPlaying;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mPlaying) {
			// Removing before posting keeps a single chain after reattach.
			mHandler.removeCallbacks(mPlayRunnable);
			mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the chain while detached but leaves mPlaying set.
		mHandler.removeCallbacks(mPlayRunnable);
		super.onDetachedFromWindow();
	}

	/** 设置页码指示的水平位置 */
	public void setNavHorizontalGravity(int gravity) {
		((LayoutParams) mNavLayout.getLayoutParams()).gravity = Gravity.BOTTOM | gravity;
		mNavLayout.requestLayout();
	}

	/** 设置页码指示图片：当前页、其他页 */
	public void setPageLineImage(Bitmap selected, Bitmap normal) {
		mSelectedBitmap = selected;
		mNormalBitmap = normal;
		updateNav();
	}

	/** 设置页点击监听 */
	public void setOnItemClickListener(AbOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** 设置触摸监听 */
	public void setOnTouchListener(AbOnTouchListener listener) {
		mOnTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener sees every event, including those children go on to handle.
		if (mOnTouchListener != null) {
			mOnTouchListener.onTouch(ev);
		}
		// A tap is an up within touch slop of the down point; a swipe moves farther and reports no
		// click.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mOnItemClickListener != null && !mPages.isEmpty()
				&& Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			// The click reports the pager's current page.
			mOnItemClickListener.onClick(mViewPager.getCurrentItem());
		}
		// Children still receive the event, but true is always returned, so this view keeps every
		// gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/** 触摸监听 */
	public interface AbOnTouchListener {
		void onTouch(MotionEvent event);
	}

	/** 页点击监听 */
	public interface AbOnItemClickListener {
		void onClick(int position);
	}
}
