// 替身: 友盟推送 SDK 的 com.umeng.message.entity.UMessage
package com.umeng.message.entity;

/** 推送消息, 用 new UMessage() 再设 custom 即得一条 */
public class UMessage {
	/** 自定义消息内容 */
	public String custom;
}
