/*
 * On any received broadcast, asks HomeActivity to refresh, but only when AbWifiUtil reports
 * connectivity; the intent itself is never read.
 */
package com.branovo.spark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.spark.util.AbWifiUtil;
import com.branovo.spark.activity.HomeActivity;

public class SparkNetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AbWifiUtil.isConnectivity(context)) {
			HomeActivity.refresh();
		}
	}
}
