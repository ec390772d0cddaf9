// 替身: 友盟统计 SDK 的 com.umeng.analytics.MobclickAgent (这里不统计, 全部空操作)
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** 友盟统计替身: 不上报任何数据 */
public class MobclickAgent {

	/** 更新在线参数 */
	public static void updateOnlineConfig(Context context) {
	}

	/** 统计事件 */
	public static void onEvent(Context context, String eventId) {
	}

	/** 统计带参数的事件 */
	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	/** 页面可见 */
	public static void onResume(Context context) {
	}

	/** 页面不可见 */
	public static void onPause(Context context) {
	}

	/** 页面统计开始 */
	public static void onPageStart(String page) {
	}

	/** 页面统计结束 */
	public static void onPageEnd(String page) {
	}
}
