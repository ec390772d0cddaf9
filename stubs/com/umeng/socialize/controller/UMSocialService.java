// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.controller.UMSocialService (没有分享平台: 什么也不分享)
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;

/** 分享服务 */
public class UMSocialService {

	/** 未分享的状态码 (友盟的 ST_CODE_ERROR_CANCEL) */
	private static final int NOT_SHARED = 40000;

	private SocializeConfig mConfig = new SocializeConfig();
	private UMediaObject mShareMedia;

	/** 分享配置 */
	public SocializeConfig getConfig() {
		return mConfig;
	}

	/** 设置下一次分享的内容 */
	public void setShareMedia(UMediaObject media) {
		mShareMedia = media;
	}

	/** 最近设置的分享内容 */
	public UMediaObject getShareMedia() {
		return mShareMedia;
	}

	/** 分享到平台: 不分享, 回调报告未分享 */
	public void postShare(Activity activity, SHARE_MEDIA media, SnsPostListener listener) {
		// Both callbacks run at once on the caller's thread. The SDK instead opens the platform
		// and reports when the share ends.
		if (listener != null) {
			listener.onStart();
			listener.onComplete(media, NOT_SHARED, null);
		}
	}
}
