/*
 * Shows short or long toasts and silently skips a null context, empty text or a missing string
 * resource.
 */
package com.spark.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast工具.
 */
public class AbToastUtil {

	/** 短时间提示, 空文本不提示 */
	public static void showToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	/** 短时间提示(字符串资源), 无效的资源不提示 */
	public static void showToast(Context context, int resId) {
		// A null context shows nothing.
		if (context == null) {
			return;
		}
		// A missing resource id is swallowed, so the call simply shows nothing instead of
		// throwing.
		try {
			showToast(context, context.getString(resId));
		} catch (Resources.NotFoundException e) {
		}
	}

	/** 长时间提示 */
	public static void showToastLong(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	private static void show(Context context, String text, int duration) {
		if (context != null && !TextUtils.isEmpty(text)) {
			// The application context lets the toast outlive the Activity that asked for it.
			Toast.makeText(context.getApplicationContext(), text, duration).show();
		}
	}
}
