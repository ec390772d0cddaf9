// 替身: 友盟推送 SDK 的 com.umeng.message.UmengMessageHandler
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/** 推送消息处理 */
public class UmengMessageHandler {

	/** 自定义消息 */
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** 通知消息的通知栏样式, null 为默认样式 */
	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}
}
