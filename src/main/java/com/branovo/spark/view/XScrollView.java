/*
 * Scroll view wrapping the caller's content and a footer bar in a vertical LinearLayout built in
 * code. Loading more starts when the footer is tapped, when scrolling down reaches the bottom, or
 * when a drag upward is released while already at the bottom; a long drag down released at the top
 * calls onRefresh. startLoadMore is guarded by mPullLoading, so only one onLoadMore call happens
 * until stopLoadMore, setPullLoadEnable or footViewHide clears it.
 */
package com.branovo.spark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 带 "加载更多" 底部栏的ScrollView: 滚到底部或在底部上拉时加载更多
 */
public class XScrollView extends ScrollView {
	/**
	 * Sole direct child of the ScrollView; its height is compared with the scroll position to
	 * detect the bottom.
	 */
	private LinearLayout mLayout;
	private FrameLayout mContentLayout;
	private LinearLayout mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	/**
	 * True from startLoadMore until the caller ends the load; blocks repeated onLoadMore calls.
	 */
	private boolean mPullLoading;
	/**
	 * Raw screen Y of the down event, so the drag distance is not affected by this view's own
	 * scrolling.
	 */
	private float mDownY;
	private final int mTouchSlop;
	private IXScrollViewListener mListener;
	private OnScrollListener1 mScrollListener1;

	/** 刷新和加载更多回调 */
	public interface IXScrollViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 滚动位置回调 */
	public interface OnScrollListener1 {
		void onScroll1(int y);
	}

	public XScrollView(Context context) {
		this(context, null);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mContentLayout = new FrameLayout(context);
		mLayout.addView(mContentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		// 12 dp converted to pixels, e.g. 36 px at density 3.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mFooterView.setPadding(padding, padding, padding, padding);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterView.addView(mFooterProgress);
		mFooterHint = new TextView(context);
		mFooterHint.setPadding(padding, 0, 0, 0);
		mFooterView.addView(mFooterHint);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mLayout.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// ScrollView accepts only one child, so content and footer both live inside mLayout.
		addView(mLayout);
		// Puts the footer in its idle state and shows or hides it according to mEnablePullLoad.
		resetFooter();
	}

	/** 设置显示的内容 */
	public void setView(View content) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(content);
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** 是否允许加载更多, 不允许时隐藏底部栏 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also ends any load in progress so the footer returns to idle.
		mPullLoading = false;
		resetFooter();
	}

	/** 设置刷新和加载更多回调 */
	public void setIXScrollViewListener(IXScrollViewListener listener) {
		mListener = listener;
	}

	/** 设置滚动位置回调 */
	public void setOnScrollListener1(OnScrollListener1 listener) {
		mScrollListener1 = listener;
	}

	/** 加载更多结束, 底部栏复位 */
	public void stopLoadMore() {
		mPullLoading = false;
		resetFooter();
	}

	/** 隐藏底部栏 */
	public void footViewHide() {
		mPullLoading = false;
		// Unlike stopLoadMore this leaves the footer GONE; a later startLoadMore, stopLoadMore or
		// setPullLoadEnable can show it again.
		mFooterView.setVisibility(View.GONE);
	}

	private void resetFooter() {
		mFooterView.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText("查看更多");
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		// Shown even if footViewHide had hidden it.
		mFooterView.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The down is recorded before children or the scroll view handle the event, so every
			// gesture is measured.
			mDownY = ev.getRawY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getRawY() - mDownY;
			// canScrollVertically(1) is false at the bottom; e.g. with a slop of 8, releasing
			// after moving up 30 px there gives dy -30 and starts a load.
			if (dy < -mTouchSlop && !canScrollVertically(1)) {
				startLoadMore();
			} else if (dy > getHeight() / 6 && !canScrollVertically(-1) && mEnablePullRefresh
					&& mListener != null) {
				mListener.onRefresh();
			}
		}
		// The event is always passed on, so normal scrolling and clicks still happen.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener1 != null) {
			mScrollListener1.onScroll1(t);
		}
		// Only downward scrolls count; the bottom is reached when the offset plus the visible
		// height covers the content, e.g. 1200 + 800 >= 2000.
		if (t > oldt && t + getHeight() >= mLayout.getHeight()) {
			startLoadMore();
		}
	}
}
