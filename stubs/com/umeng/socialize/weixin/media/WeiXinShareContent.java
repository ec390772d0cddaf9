// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.weixin.media.WeiXinShareContent
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/** 分享到微信好友的内容 */
public class WeiXinShareContent extends BaseShareContent {
}
