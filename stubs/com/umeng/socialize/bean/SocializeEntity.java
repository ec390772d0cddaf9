// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.bean.SocializeEntity
package com.umeng.socialize.bean;

/** 分享实体 */
public class SocializeEntity {
}
