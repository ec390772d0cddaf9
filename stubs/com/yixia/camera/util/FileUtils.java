// 替身: 秒拍 VCamera SDK 的 com.yixia.camera.util.FileUtils
package com.yixia.camera.util;

import android.os.Environment;

/** 文件工具 */
public class FileUtils {

	/** 外部存储可用空间(MB) */
	public static double showFileAvailable() {
		return Environment.getExternalStorageDirectory().getUsableSpace() / 1024d / 1024d;
	}
}
