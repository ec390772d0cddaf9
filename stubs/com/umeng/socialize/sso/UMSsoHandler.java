// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.sso.UMSsoHandler
package com.umeng.socialize.sso;

import android.content.Intent;

/** SSO 授权处理 (没有授权) */
public abstract class UMSsoHandler {

	/** 授权结果回调 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/** 加入分享平台 */
	public void addToSocialSDK() {
	}
}
