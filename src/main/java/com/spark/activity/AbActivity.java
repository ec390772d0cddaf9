/*
 * Base activity that builds, in onCreate, a root RelativeLayout with a title bar on top and a
 * content area below it. Subclasses call setAbContentView to inflate their layout into the content
 * area, and that call is also what installs the root as the activity's content view, so it must
 * come after onCreate. One lazily created progress dialog is shown and hidden through showProgress
 * and hideProgress.
 */
package com.spark.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.spark.view.titlebar.AbTitleBar;

/**
 * 基础Activity: 根布局 ab_base 顶部是标题栏, 内容区位于标题栏下方.
 */
public class AbActivity extends FragmentActivity {
	/** 绑定本Activity的布局加载器 */
	public LayoutInflater mInflater;
	/** 根布局 */
	public RelativeLayout ab_base;
	/** 标题栏 */
	private AbTitleBar mAbTitleBar;
	/** 内容区 */
	private RelativeLayout mContentLayout;
	/** 进度框 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		ab_base = new RelativeLayout(this);
		mAbTitleBar = new AbTitleBar(this);
		// The title bar needs an id so the content area's BELOW rule can refer to it.
		mAbTitleBar.setId(View.generateViewId());
		ab_base.addView(mAbTitleBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mContentLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, mAbTitleBar.getId());
		ab_base.addView(mContentLayout, params);
	}

	/** 设置内容布局(位于标题栏下方) */
	public void setAbContentView(int layoutResID) {
		mContentLayout.removeAllViews();
		// Inflating with a parent attaches the layout to mContentLayout and keeps its root layout
		// params.
		mInflater.inflate(layoutResID, mContentLayout);
		// Runs on each setAbContentView call; earlier content was removed just above.
		setContentView(ab_base);
	}

	/** 获取标题栏 */
	public AbTitleBar getTitleBar() {
		return mAbTitleBar;
	}

	/** 显示进度框, 再次调用只更新内容 */
	public void showProgress(String title, String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// The title is only set when the dialog is first created; later calls change only the
			// message.
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setMessage(message);
		// Not shown while the activity is finishing, nor again if already visible.
		if (!mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.show();
		}
	}

	/** 隐藏进度框 */
	public void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				// Any exception from dismiss is ignored.
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
