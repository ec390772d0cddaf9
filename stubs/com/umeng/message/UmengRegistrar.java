// 替身: 友盟推送 SDK 的 com.umeng.message.UmengRegistrar
package com.umeng.message;

import android.content.Context;

/** 注册信息 */
public class UmengRegistrar {

	/** PushAgent.enable 注册后的 id */
	static String sRegistrationId = "";

	/** 取设备注册 id, 未注册时为 "" */
	public static String getRegistrationId(Context context) {
		return sRegistrationId;
	}
}
