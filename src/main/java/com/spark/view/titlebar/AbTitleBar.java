/*
 * Builds a title bar in code with three parts. On the left is an optional logo that finishes the
 * hosting activity when tapped. In the middle is a title in a weighted area that takes all free
 * width. On the right is a container for views the caller adds. setTitleTextDropDown turns the
 * title into a toggle for a PopupWindow, and the title's right-hand compound drawable acts as its
 * arrow. The up drawable is set when the window opens, and the dismiss listener restores the down
 * drawable however the window was closed.
 */
package com.spark.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.text.TextUtils;

/**
 * 标题栏: 左侧Logo, 中间标题, 右侧自定义视图.
 */
public class AbTitleBar extends LinearLayout {
	/** Logo */
	private ImageView mLogoView;
	/** 标题 */
	private TextView mTitleTextButton;
	/** 标题容器, 右侧容器 */
	private LinearLayout mTitleLayout, mRightLayout;
	/** 标题下拉窗口 */
	private PopupWindow mPopupWindow;
	/** 下拉箭头 */
	private Drawable mUpDrawable, mDownDrawable;

	public AbTitleBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The minimum height is 48 dp, converted to pixels with dip.
		setMinimumHeight(dip(48));
		setBackgroundColor(0xFF333333);
		mLogoView = new ImageView(context);
		mLogoView.setPadding(dip(10), 0, dip(10), 0);
		// The logo stays hidden until setLogo provides an image.
		mLogoView.setVisibility(GONE);
		// Finishing needs an Activity. With any other context the logo has no click action.
		if (context instanceof Activity) {
			mLogoView.setOnClickListener(v -> ((Activity) context).finish());
		}
		addView(mLogoView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTitleTextButton = new TextView(context);
		mTitleTextButton.setTextColor(Color.WHITE);
		mTitleTextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleTextButton.setSingleLine(true);
		mTitleTextButton.setEllipsize(TextUtils.TruncateAt.END);
		// Sets the gap between the title text and the arrow drawable placed to its right.
		mTitleTextButton.setCompoundDrawablePadding(dip(5));
		mTitleLayout = new LinearLayout(context);
		mTitleLayout.setGravity(Gravity.CENTER);
		mTitleLayout.addView(mTitleTextButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Width 0 with weight 1 lets the title area take whatever width the logo and the right
		// container leave, and a long title is cut with an ellipsis inside it.
		addView(mTitleLayout, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		mRightLayout = new LinearLayout(context);
		mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
		mRightLayout.setPadding(0, 0, dip(10), 0);
		addView(mRightLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private int dip(int value) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 5 dp at density
		// 1.33 gives 6.65 + 0.5 = 7.15, which becomes 7.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 设置标题 */
	public void setTitleText(String text) {
		mTitleTextButton.setText(text);
	}

	/** 设置标题(资源) */
	public void setTitleText(int resId) {
		mTitleTextButton.setText(resId);
	}

	/** 设置Logo并显示 */
	public void setLogo(int resId) {
		mLogoView.setImageResource(resId);
		mLogoView.setVisibility(VISIBLE);
	}

	/** 获取Logo视图 */
	public ImageView getLogoView() {
		return mLogoView;
	}

	/** 获取标题视图 */
	public TextView getTitleTextButton() {
		return mTitleTextButton;
	}

	/** 设置背景色 */
	public void setTitleBarBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	/** 设置背景资源 */
	public void setTitleBarBackground(int resId) {
		setBackgroundResource(resId);
	}

	/** 设置标题和右侧视图的对齐方式 */
	public void setTitleBarGravity(int titleGravity, int rightGravity) {
		mTitleLayout.setGravity(titleGravity);
		mRightLayout.setGravity(rightGravity);
	}

	/** 追加右侧视图 */
	public void addRightView(View view) {
		mRightLayout.addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** 清空右侧视图 */
	public void clearRightView() {
		mRightLayout.removeAllViews();
	}

	/**
	 * 点击标题弹出下拉窗口, 水平居中于屏幕, 位于标题栏下方.
	 * paddingH/paddingV 是窗口内容的左右/上下内边距(px).
	 */
	public void setTitleTextDropDown(View popupView, int screenWidth, int popupWidth, int paddingH, int paddingV) {
		popupView.setPadding(paddingH, paddingV, paddingH, paddingV);
		// A focusable popup takes input focus, so the back key closes it.
		mPopupWindow = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background together with outside-touchable lets a touch outside the window
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		// Every way of closing the window comes through here, including an outside touch, a second
		// title tap and hideWindow, so the arrow always returns to the down state.
		mPopupWindow.setOnDismissListener(() -> showDownDrawable());
		// The offset is measured from the bar's left edge. With a 720 px screen and a 400 px popup
		// it is 160, which centres the popup on screen when the bar starts at the screen's left
		// edge.
		final int x = (screenWidth - popupWidth) / 2;
		mTitleTextButton.setOnClickListener(v -> {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				// If no up drawable was set, this removes the arrow while the window is open.
				setArrow(mUpDrawable);
				mPopupWindow.showAsDropDown(this, x, 0);
			}
		});
	}

	/** 设置展开时的箭头 */
	public void setUpDrawable(Drawable drawable, int width, int height) {
		// setCompoundDrawables draws with the bounds already on the drawable, so the size is fixed
		// here.
		drawable.setBounds(0, 0, width, height);
		mUpDrawable = drawable;
	}

	/** 设置收起时的箭头 */
	public void setDownDrawable(Drawable drawable, int width, int height) {
		drawable.setBounds(0, 0, width, height);
		mDownDrawable = drawable;
	}

	/** 显示收起箭头 */
	public void showDownDrawable() {
		setArrow(mDownDrawable);
	}

	private void setArrow(Drawable drawable) {
		mTitleTextButton.setCompoundDrawables(null, null, drawable, null);
	}

	/** 关闭下拉窗口 */
	public void hideWindow() {
		// mPopupWindow exists only after setTitleTextDropDown has been called, so the null check
		// is needed.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
