/*
 * Stacks a horizontally scrolling row of text tabs above a ViewPager of fragments, and the pager
 * takes all the height left below the tabs. Tabs and pages stay in step in both directions:
 * tapping a tab sets the pager's current item, and every page selection calls selectTab. selectTab
 * recolours all the tabs and scrolls the strip so the chosen tab is centred. The style setters
 * keep their values in fields as well as applying them, so they work before or after addItemViews,
 * and tabs created later take the stored background and padding.
 */
package com.spark.view.sliding;

import java.util.List;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 顶部标签条加 ViewPager 的 Fragment 切换视图.
 */
public class AbSlidingTabView extends LinearLayout {

	private HorizontalScrollView mTabScrollView;
	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private int mTabTextColor = 0xFF000000, mTabSelectColor = 0xFF000000, mTabBackgroundResource;
	private int[] mTabPadding;

	public AbSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTabScrollView = new HorizontalScrollView(context);
		// Fill-viewport stretches the tab row to the strip's width when the tabs are narrower, so
		// the weighted tabs share the width evenly instead of bunching at the left.
		mTabScrollView.setFillViewport(true);
		mTabScrollView.setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		mTabScrollView.addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mTabScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mViewPager = new ViewPager(context);
		// FragmentPagerAdapter builds its fragment tags from the pager's id, so the pager needs a
		// real id even though it is created in code.
		mViewPager.setId(View.generateViewId());
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Height 0 with weight 1 gives the pager all the vertical space the tab strip does not
		// use.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** 内部的 ViewPager */
	public ViewPager getViewPager() {
		return mViewPager;
	}

	/** 设置标签文字颜色 */
	public void setTabTextColor(int color) {
		mTabTextColor = color;
		// Reapplying the selection makes tabs that are already shown take the new colour at once.
		selectTab(mViewPager.getCurrentItem());
	}

	/** 设置选中标签的文字颜色 */
	public void setTabSelectColor(int color) {
		mTabSelectColor = color;
		selectTab(mViewPager.getCurrentItem());
	}

	/** 设置每个标签的背景 */
	public void setTabBackgroundResource(int resId) {
		mTabBackgroundResource = resId;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			mTabLayout.getChildAt(i).setBackgroundResource(resId);
		}
	}

	/** 设置标签条的背景 */
	public void setTabLayoutBackgroundResource(int resId) {
		mTabScrollView.setBackgroundResource(resId);
	}

	/** 设置标签的内边距(像素) */
	public void setTabPadding(int left, int top, int right, int bottom) {
		mTabPadding = new int[] { left, top, right, bottom };
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			mTabLayout.getChildAt(i).setPadding(left, top, right, bottom);
		}
	}

	/** 添加标签和对应的 Fragment */
	public void addItemViews(List<String> tabTexts, final List<Fragment> fragments, FragmentManager fragmentManager) {
		for (int i = 0; i < tabTexts.size(); i++) {
			// The listener needs a final copy, because the loop variable changes on every pass.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(tabTexts.get(i));
			tab.setGravity(Gravity.CENTER);
			// Zero means setTabBackgroundResource was never called, and the tab keeps the default
			// background.
			if (mTabBackgroundResource != 0) {
				tab.setBackgroundResource(mTabBackgroundResource);
			}
			// mTabPadding stays null until setTabPadding is called.
			if (mTabPadding != null) {
				tab.setPadding(mTabPadding[0], mTabPadding[1], mTabPadding[2], mTabPadding[3]);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		// Tabs and pages are matched by index: tab i sets page i, so the two lists are expected to
		// be the same length.
		mViewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		// Applies the first highlight here, because no page-change callback has run for the
		// starting page yet.
		selectTab(mViewPager.getCurrentItem());
	}

	/** 标记选中的标签 */
	private void selectTab(int position) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			// This cast relies on addItemViews being the only code that adds children, and it adds
			// only TextViews.
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? mTabSelectColor : mTabTextColor);
			if (i == position) {
				// Centres the tab in the strip. For example, with a tab at left 300 that is 120
				// wide in a 480-wide strip, the scroll goes to 300 - (480 - 120) / 2 = 120, and
				// the strip's centre (120 + 240) meets the tab's centre (360). A negative target
				// is clamped to the left edge.
				mTabScrollView.smoothScrollTo(tab.getLeft() - (mTabScrollView.getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}
}
