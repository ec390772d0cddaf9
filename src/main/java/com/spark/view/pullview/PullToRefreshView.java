/*
 * Wraps a list or scroll view in a vertical layout with a hidden header above and a footer below,
 * and moves both by changing only the header's negative top margin. When the wrapped view is at
 * its top, a downward drag raises the margin toward 0 to show the header; at its bottom, an upward
 * drag pushes the margin below its resting value to show the footer. Releasing once a bar is fully
 * shown enters REFRESHING or LOADING and calls the listener; otherwise everything snaps back. The
 * view stays busy until the matching finish method is called, and no new pull can start until
 * then.
 */
package com.spark.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器，包裹一个 AdapterView 或 ScrollView.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * IDLE accepts new pulls; PULL_DOWN and PULL_UP track an active drag; REFRESHING and LOADING
	 * wait for the matching finish call.
	 */
	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

	private int mState = IDLE;
	private boolean mPullRefreshEnable = true;
	private boolean mLoadMoreEnable = true;
	private View mHeaderView, mFooterView;
	private TextView mHeaderText, mFooterText;
	private ProgressBar mHeaderProgress;
	/**
	 * Bar heights in pixels, and the distance a finger must travel before a drag counts.
	 */
	private int mHeaderHeight, mFooterHeight, mTouchSlop;
	/**
	 * Where the gesture went down, and the last Y already applied to the margin.
	 */
	private float mDownX, mDownY, mLastY;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// 60dp and 50dp in pixels, e.g. 120 and 100 at density 2.
		mHeaderHeight = (int) (60 * density);
		mFooterHeight = (int) (50 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The bars are built here but only added in onFinishInflate, once the XML children exist.
		mHeaderView = createBar(true);
		mFooterView = createBar(false);
	}

	/** 创建头部或底部：进度条 + 文字 */
	private View createBar(boolean header) {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		TextView text = new TextView(getContext());
		// Leaves a 20px gap between the spinner and the text.
		text.setPadding(20, 0, 0, 0);
		bar.addView(progress);
		bar.addView(text);
		if (header) {
			mHeaderProgress = progress;
			mHeaderText = text;
			// The header spinner stays hidden until a refresh starts; the footer spinner is always
			// shown with its bar.
			progress.setVisibility(GONE);
			text.setText("下拉刷新");
		} else {
			mFooterText = text;
			text.setText("正在加载...");
		}
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header goes first with a top margin of minus its own height, which puts it just
		// above the top edge; every child after it moves with this margin.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);
		// The footer goes last and stays GONE until an upward pull begins.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		mFooterView.setVisibility(GONE);
	}

	/** 查找被包裹的可滚动视图 */
	private View findTarget(ViewGroup group) {
		// A depth-first search: the first AdapterView or ScrollView found wins, and the header and
		// footer bars are never searched.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AdapterView || child instanceof ScrollView) {
				return child;
			}
			if (child instanceof ViewGroup && child != mHeaderView && child != mFooterView) {
				View found = findTarget((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private boolean isAtTop() {
		View target = findTarget(this);
		if (target instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) target;
			View first = list.getChildAt(0);
			// An empty list counts as at the top; otherwise item 0 must be visible with its top
			// not above the top padding.
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		// With no scrollable child found this is false, so a downward pull never starts.
		return target instanceof ScrollView && target.getScrollY() <= 0;
	}

	private boolean isAtBottom() {
		View target = findTarget(this);
		if (target instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) target;
			View last = list.getChildAt(list.getChildCount() - 1);
			// The last item must be visible with its bottom inside the bottom padding; an empty
			// list counts as at the bottom.
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (target instanceof ScrollView) {
			ScrollView scroll = (ScrollView) target;
			View child = scroll.getChildAt(0);
			// A ScrollView is at its bottom once its visible bottom reaches its child's height,
			// e.g. scrollY 600 plus height 400 against a 1000px child.
			return child == null || scroll.getScrollY() + scroll.getHeight() >= child.getHeight();
		}
		return false;
	}

	/** 判断一次竖直拖动是否开始下拉或上拉 */
	private boolean startPull(MotionEvent ev) {
		float dy = ev.getY() - mDownY, dx = ev.getX() - mDownX;
		// A pull can start only from IDLE, only when vertical travel beats horizontal, and only
		// once it reaches the touch slop, all measured from the down point.
		if (mState != IDLE || Math.abs(dy) <= Math.abs(dx) || Math.abs(dy) < mTouchSlop) {
			return false;
		}
		if (dy > 0 && mPullRefreshEnable && isAtTop()) {
			mState = PULL_DOWN;
			mHeaderProgress.setVisibility(GONE);
		} else if (dy < 0 && mLoadMoreEnable && isAtBottom()) {
			mState = PULL_UP;
			mFooterView.setVisibility(VISIBLE);
			mFooterText.setText("上拉加载更多");
		} else {
			return false;
		}
		// Later moves are measured from here, so the slop distance itself never adds to the pull.
		mLastY = ev.getY();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Down is never taken, so children get the gesture first; a move is taken only when
		// startPull accepts it, and later moves then reach onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && startPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Returning true on down keeps moves coming when no child claims the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mState != PULL_DOWN && mState != PULL_UP) {
				// Moves that arrive before a pull starts just try to start one.
				return startPull(ev);
			}
			// The margin moves by half the finger travel, e.g. 20px for a 40px move, which makes
			// the pull feel resistant.
			int margin = getHeaderMargin() + (int) ((ev.getY() - mLastY) / 2);
			mLastY = ev.getY();
			if (mState == PULL_DOWN) {
				// A downward pull never hides more than the header's resting position; at margin 0
				// the header is fully shown, and the text asks the user to release.
				setHeaderMargin(Math.max(margin, -mHeaderHeight));
				mHeaderText.setText(margin >= 0 ? "松开刷新" : "下拉刷新");
			} else {
				// An upward pull never goes above the resting margin; the footer is fully shown at
				// -headerHeight - footerHeight, e.g. -120 - 100 = -220 at density 2.
				setHeaderMargin(Math.min(margin, -mHeaderHeight));
				mFooterText.setText(margin <= -mHeaderHeight - mFooterHeight ? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header is pinned fully shown while refreshing.
			if (mState == PULL_DOWN && getHeaderMargin() >= 0) {
				setHeaderMargin(0);
				mState = REFRESHING;
				mHeaderText.setText("正在刷新...");
				mHeaderProgress.setVisibility(VISIBLE);
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else if (mState == PULL_UP && getHeaderMargin() <= -mHeaderHeight - mFooterHeight) {
				// The margin is pinned so the footer stays fully shown while loading.
				setHeaderMargin(-mHeaderHeight - mFooterHeight);
				mState = LOADING;
				mFooterText.setText("正在加载...");
				if (mOnFooterLoadListener != null) {
					mOnFooterLoadListener.onFooterLoad(this);
				}
			} else if (mState == PULL_DOWN || mState == PULL_UP) {
				reset();
			}
			return true;
		}
		return true;
	}

	private int getHeaderMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderMargin(int margin) {
		((LayoutParams) mHeaderView.getLayoutParams()).topMargin = margin;
		// The margin change takes effect only at the next layout, hence requestLayout.
		mHeaderView.requestLayout();
	}

	/** 收起头部和底部，回到空闲状态 */
	private void reset() {
		mState = IDLE;
		setHeaderMargin(-mHeaderHeight);
		mHeaderText.setText("下拉刷新");
		mHeaderProgress.setVisibility(GONE);
		mFooterView.setVisibility(GONE);
	}

	/** 下拉刷新完成 */
	public void onHeaderRefreshFinish() {
		// Ignored in any other state, so a late call cannot collapse a pull in progress.
		if (mState == REFRESHING) {
			reset();
		}
	}

	/** 上拉加载完成 */
	public void onFooterLoadFinish() {
		// Ignored in any other state, so a late call cannot collapse a pull in progress.
		if (mState == LOADING) {
			reset();
		}
	}

	/** 设置是否可以上拉加载更多 */
	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
		// Turning loading off mid-pull or mid-load collapses the footer at once, without telling
		// the listener.
		if (!enable && (mState == PULL_UP || mState == LOADING)) {
			reset();
		}
	}

	/** 设置是否可以下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		// Turning refresh off mid-pull or mid-refresh collapses the header at once, without
		// telling the listener.
		if (!enable && (mState == PULL_DOWN || mState == REFRESHING)) {
			reset();
		}
	}

	/** 设置下拉刷新监听 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	/** 设置上拉加载监听 */
	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	/** 下拉刷新监听 */
	public static interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	/** 上拉加载监听 */
	public static interface OnFooterLoadListener {
		public void onFooterLoad(PullToRefreshView view);
	}
}
