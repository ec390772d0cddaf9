// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.sso.UMQQSsoHandler
package com.umeng.socialize.sso;

import android.app.Activity;

/** QQ SSO */
public class UMQQSsoHandler extends UMSsoHandler {

	/**
	 * The SDK keeps appId and appKey; this stub ignores all three arguments.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
