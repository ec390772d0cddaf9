/*
 * Builds a two-tab pager, with followed interests in the first tab and unfollowed interests in the
 * second, labelled and coloured from resources. refreshData reaches only the unfollowed tab.
 */
package com.branovo.spark.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.spark.view.sliding.AbSlidingTabView;
import com.branovo.spark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain 兴趣分类的主ViewPager页面
 */
public class InterestFragment extends Fragment{

	/**
	 * Cached in onCreateView for the tab colours set in initView.
	 */
	private Resources mResources;
	private AbSlidingTabView mAbSlidingTabView;
	/** 已关注兴趣*/
	private MyFocusInterestFragment myFocusInterestFragment;
	/** 未关注兴趣*/
	UnFocusInterestFragment unFocusInterestFragment;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mResources = getResources();
		View view = inflater.inflate(R.layout.interest_fragment, null);

		initView(view);
		return view;
	}

	private void initView(View view) {
		// Setting the off-screen limit to 2 keeps both tab pages alive when switching between
		// them.
		mAbSlidingTabView = (AbSlidingTabView)view.findViewById(R.id.mAbSlidingTabView);
		//设置预加载页数
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(2);

		// New child fragments are made on each onCreateView. The order of mFragments must match
		// the order of tabTexts.
		myFocusInterestFragment = new MyFocusInterestFragment();
		unFocusInterestFragment = new UnFocusInterestFragment();
		List<Fragment> mFragments = new ArrayList<Fragment>();
		mFragments.add(myFocusInterestFragment);
		mFragments.add(unFocusInterestFragment);

		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add(getString(R.string.mine_attention));
		tabTexts.add(getString(R.string.un_attention_interest));


		//设置item的切换颜色
		mAbSlidingTabView.setTabTextColor(mResources.getColor(R.color.block));
		mAbSlidingTabView.setTabSelectColor(mResources.getColor(R.color.selectext));
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.color.gray_white);
		// The child fragment manager is used because the pages are nested inside this fragment.
		mAbSlidingTabView.addItemViews(tabTexts, mFragments, getChildFragmentManager());
		//设置每个item的间隔距离
		mAbSlidingTabView.setTabPadding(20, 20, 20, 20);

	}


	/**
	 * 刷新数据
	 * 
	 */
	public void refreshData() {
		// The null check covers a call made before onCreateView has created the tabs.
		if (unFocusInterestFragment != null) {
			unFocusInterestFragment.refreshData();
		}
	}
}
