// 替身: 友盟推送 SDK 的 com.umeng.message.UmengNotificationClickHandler
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** 通知点击处理 */
public class UmengNotificationClickHandler {

	/** 自定义行为 */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
