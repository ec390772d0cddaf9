// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.media.BaseShareContent
package com.umeng.socialize.media;

/** 某个平台的分享内容: 标题、文字、链接和图片 */
public abstract class BaseShareContent implements UMediaObject {
	private String mTitle;
	private String mShareContent;
	private String mTargetUrl;
	private UMImage mShareImage;

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setShareContent(String text) {
		mShareContent = text;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}

	public UMImage getShareImage() {
		return mShareImage;
	}
}
