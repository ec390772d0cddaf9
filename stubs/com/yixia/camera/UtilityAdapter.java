// 替身: 秒拍 VCamera SDK 的 com.yixia.camera.UtilityAdapter (原为 JNI 本地 GL 渲染; 这里只用 GLES20 建纹理、设视口、清屏, 不加载 .so)
package com.yixia.camera;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/** 预览渲染 */
public class UtilityAdapter {

	/** 尺寸为 0 时生成并返回相机预览纹理, 否则设置视口 */
	public static int RenderViewInit(int width, int height) {
		if (width == 0 && height == 0) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
			return textures[0];
		}
		GLES20.glViewport(0, 0, width, height);
		return 0;
	}

	/** 画一帧 */
	public static void RenderStep() {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
