// 替身: 友盟社会化分享 SDK 的 com.umeng.socialize.controller.listener.SocializeListeners
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/** 分享监听 */
public class SocializeListeners {

	/** 分享回调 */
	public static interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}
}
