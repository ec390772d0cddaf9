/*
 * Reports whether the active network is connected, and whether that connection is WiFi.
 */
package com.spark.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具.
 */
public class AbWifiUtil {

	/** 当前网络是否已连接 */
	public static boolean isConnectivity(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前网络是否为已连接的WiFi */
	public static boolean isWifiConnectivity(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Package-private so AppUtil shares it; the result is null when there is no active network,
	 * and every caller checks for that first.
	 */
	static NetworkInfo getActiveNetwork(Context context) {
		return ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
}
