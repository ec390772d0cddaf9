// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.media.QQShareContent
package com.umeng.socialize.media;

/** 分享到QQ的内容 */
public class QQShareContent extends BaseShareContent {
}
