// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.weixin.media.CircleShareContent
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/** 分享到微信朋友圈的内容 */
public class CircleShareContent extends BaseShareContent {
}
