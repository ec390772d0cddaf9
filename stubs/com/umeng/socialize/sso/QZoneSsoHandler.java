// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.sso.QZoneSsoHandler
package com.umeng.socialize.sso;

import android.app.Activity;

/** QQ 空间 SSO */
public class QZoneSsoHandler extends UMSsoHandler {

	/**
	 * The SDK keeps appId and appKey; this stub ignores all three arguments.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
