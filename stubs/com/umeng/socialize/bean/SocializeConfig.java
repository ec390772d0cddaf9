// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.bean.SocializeConfig
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/** 分享配置 */
public class SocializeConfig {

	/** 请求码对应的 SSO 处理器; 这里没有 SSO 授权, 总为 null */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
