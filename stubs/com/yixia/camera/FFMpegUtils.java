// 替身: 秒拍 VCamera SDK 的 com.yixia.camera.FFMpegUtils (原为本地 ffmpeg; 这里把临时视频原样写到输出路径, 不转码)
package com.yixia.camera;

import com.yixia.camera.model.MediaObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** 视频处理 */
public class FFMpegUtils {

	/** 把录制的临时视频转成 size 见方的输出视频, 成功返回 true */
	public static boolean videoTranscoding(MediaObject mediaObject, String outPath, int size, boolean square) {
		try {
			// size and square are ignored, unlike real transcoding.
			Files.copy(Paths.get(mediaObject.getOutputTempVideoPath()), Paths.get(outPath),
					StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
