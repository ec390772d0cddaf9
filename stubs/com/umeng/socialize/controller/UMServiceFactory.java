// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.controller.UMServiceFactory
package com.umeng.socialize.controller;

/** 分享服务工厂 */
public class UMServiceFactory {

	/** 取分享服务 */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
