// 替身: 秒拍 VCamera SDK 的录制器 (相机和编码器是设备: 这里只开关相机预览并按段记下起止时间, 分段里不写入任何画面)
package com.yixia.camera;

import android.hardware.Camera;
import android.os.SystemClock;

import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/** 分段录制 */
public class MediaRecorder {

	private Camera mCamera;
	private int mCameraId = 0;
	private MediaObject mMediaObject;

	/** 设置输出目录, 返回本次录制 */
	public MediaObject setOutputDirectory(String key, String path) {
		new File(path).mkdirs();
		mMediaObject = new MediaObject(key, path);
		return mMediaObject;
	}

	/** 打开相机开始预览, 返回相机(打不开时为 null) */
	public Camera prepare() {
		try {
			mCamera = Camera.open(mCameraId);
			mCamera.startPreview();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		return mCamera;
	}

	/** 切换前后摄像头, 返回新相机 */
	public Camera switchCamera() {
		int count = Camera.getNumberOfCameras();
		if (count > 1) {
			release();
			mCameraId = (mCameraId + 1) % count;
			prepare();
		}
		return mCamera;
	}

	/** 开关闪光灯, 返回是否已打开 */
	public boolean toggleFlashMode() {
		if (mCamera == null) {
			return false;
		}
		Camera.Parameters params = mCamera.getParameters();
		boolean on = !Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode());
		params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(params);
		return on;
	}

	/** 开始录一段 */
	public MediaObject.MediaPart startRecord() {
		return mMediaObject.buildMediaPart();
	}

	/** 结束当前段 */
	public void stopRecord() {
		MediaObject.MediaPart part = mMediaObject.getCurrentPart();
		if (part != null && part.recording) {
			part.endTime = SystemClock.elapsedRealtime();
			part.recording = false;
		}
	}

	/** 把各段依次拼接成临时视频 */
	public boolean startEncoding() {
		// The SDK encodes the recorded frames. This stub joins whatever part files exist byte for
		// byte and skips missing ones. Since it writes none itself, the temp video stays empty
		// unless something else fills the parts.
		try (OutputStream out = new FileOutputStream(mMediaObject.getOutputTempVideoPath())) {
			for (MediaObject.MediaPart part : mMediaObject.getMediaParts()) {
				File file = new File(part.mediaPath);
				if (file.exists()) {
					Files.copy(file.toPath(), out);
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** 停止预览, 释放相机 */
	public void release() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
