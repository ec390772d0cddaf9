/*
 * Reports whether the active network is connected mobile data, and hides or shows the soft
 * keyboard for an Activity's window.
 */
package com.spark.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 应用工具: 网络类型, 软键盘.
 */
public class AppUtil {

	/** 当前网络是否为移动数据 */
	public static boolean isMobile(Context context) {
		NetworkInfo info = AbWifiUtil.getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** 关闭软键盘 */
	public static void closeSoftInput(Context context) {
		// The context must be an Activity, or the cast throws.
		Activity activity = (Activity) context;
		View view = activity.getCurrentFocus();
		// With nothing focused, the decor view still supplies a window token, so hiding works
		// anyway.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 打开软键盘(给当前焦点视图) */
	public static void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A context that is not an Activity has no focused view, so the toggle branch below is
		// used.
		View view = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
		if (view != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		} else {
			// Without a view to target, this toggles the keyboard instead, so it can hide a
			// keyboard that is already open.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
}
