// 替身: 友盟推送 SDK 的 com.umeng.message.PushAgent (没有推送服务器: 注册只在本机生成一个 id; 消息由调用者交给 getMessageHandler())
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

/** 推送入口 */
public class PushAgent {

	private static PushAgent sInstance;

	private boolean mEnabled;
	private UmengMessageHandler mMessageHandler = new UmengMessageHandler();

	/** 单例 */
	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	/** 统计应用启动 */
	public void onAppStart() {
	}

	/** 推送是否已开启 */
	public boolean isEnabled() {
		return mEnabled;
	}

	/** 开启推送: 注册设备并把注册 id 交给回调 */
	public void enable(IUmengRegisterCallback callback) {
		// The SDK registers with its push server and answers later. Here the callback runs before
		// enable returns, and once an id exists it is reused.
		if (UmengRegistrar.sRegistrationId.length() == 0) {
			UmengRegistrar.sRegistrationId = UUID.randomUUID().toString().replace("-", "");
		}
		mEnabled = true;
		if (callback != null) {
			callback.onRegistered(UmengRegistrar.sRegistrationId);
		}
	}

	/** 消息处理 */
	public void setMessageHandler(UmengMessageHandler handler) {
		mMessageHandler = handler;
	}

	/** 到达的消息交给它 */
	public UmengMessageHandler getMessageHandler() {
		return mMessageHandler;
	}

	/** 通知点击处理 (没有通知被点击) */
	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
	}

	/** 注册回调 (注册结果交给 enable 的回调) */
	public void setRegisterCallback(IUmengRegisterCallback callback) {
	}

	/** 注销回调 (这里不注销) */
	public void setUnregisterCallback(IUmengUnregisterCallback callback) {
	}
}
