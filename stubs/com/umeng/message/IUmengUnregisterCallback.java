// 替身: 友盟推送 SDK 的 com.umeng.message.IUmengUnregisterCallback
package com.umeng.message;

/** 注销回调 */
public interface IUmengUnregisterCallback {
	void onUnregistered(String registrationId);
}
