/*
 * Declares one callback that resizes an ImageView after its image has loaded.
 */
package com.branovo.spark.util;

import android.widget.ImageView;

/**
 * 图片加载回调
 */
public class ImageListenerFactory {
	/** 图片加载后调整控件尺寸 */
	public interface ImageCallBack {
		void scaleImageView(ImageView imageView);
	}
}
