// 替身: 秒拍 VCamera SDK 的 com.yixia.camera.util.DeviceUtils
package com.yixia.camera.util;

import android.content.Context;
import android.os.Build;

/** 设备信息 */
public class DeviceUtils {

	/** 屏幕宽度(像素) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 是否 Android 2.3 及以上 */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
