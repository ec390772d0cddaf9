// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.bean.SHARE_MEDIA
package com.umeng.socialize.bean;

/** 分享平台 */
public enum SHARE_MEDIA {
	/**
	 * Only five of the SDK's many platforms.
	 */
	QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
