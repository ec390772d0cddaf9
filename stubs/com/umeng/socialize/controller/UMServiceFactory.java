// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.controller.UMServiceFactory
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/** 分享服务工厂 */
public class UMServiceFactory {
	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	/** 取分享服务, 同一描述符总是同一个 */
	public static UMSocialService getUMSocialService(String descriptor) {
		return sServices.computeIfAbsent(descriptor, d -> new UMSocialService());
	}
}
