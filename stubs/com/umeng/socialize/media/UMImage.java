// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.media.UMImage
package com.umeng.socialize.media;

import android.content.Context;

/** 分享的图片(网络地址) */
public class UMImage implements UMediaObject {
	private String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}

	/** 图片地址 */
	public String toUrl() {
		return mUrl;
	}
}
