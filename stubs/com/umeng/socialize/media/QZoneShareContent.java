// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.media.QZoneShareContent
package com.umeng.socialize.media;

/** 分享到QQ空间的内容 */
public class QZoneShareContent extends BaseShareContent {
}
