// 替身: 友盟推送 SDK 的 com.umeng.message.IUmengRegisterCallback
package com.umeng.message;

/** 注册回调 */
public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
