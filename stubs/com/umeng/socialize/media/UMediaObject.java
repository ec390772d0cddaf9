// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.media.UMediaObject
package com.umeng.socialize.media;

/** 可分享的媒体 */
public interface UMediaObject {
}
