// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.media.SinaShareContent
package com.umeng.socialize.media;

/** 分享到新浪微博的内容 */
public class SinaShareContent extends BaseShareContent {
}
