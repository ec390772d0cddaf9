// 替身: 秒拍 VCamera SDK 的 com.yixia.camera.model.MediaObject (一次录制: 输出目录里的若干段视频)
package com.yixia.camera.model;

import android.os.SystemClock;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;

/** 一次录制 */
@SuppressWarnings("serial")
public class MediaObject implements Serializable {

	private String mKey;
	/** 分段与临时视频所在目录 */
	private String mOutputDirectory;
	private LinkedList<MediaPart> mMediaList = new LinkedList<MediaPart>();

	public MediaObject(String key, String path) {
		mKey = key;
		mOutputDirectory = path;
	}

	/** 各段拼接成的临时视频 */
	public String getOutputTempVideoPath() {
		return mOutputDirectory + File.separator + mKey + "_temp.mp4";
	}

	/** 转码后的视频, 在输出目录之外, delete() 后仍在 */
	public String getOutputVideoPath() {
		return mOutputDirectory + ".mp4";
	}

	/** 全部分段 */
	public LinkedList<MediaPart> getMediaParts() {
		return mMediaList;
	}

	/** 最后一段, 没有时为 null */
	public MediaPart getCurrentPart() {
		return mMediaList.isEmpty() ? null : mMediaList.getLast();
	}

	/** 新开一段 */
	public MediaPart buildMediaPart() {
		MediaPart part = new MediaPart();
		part.mediaPath = mOutputDirectory + File.separator + mMediaList.size() + ".mp4";
		part.startTime = SystemClock.elapsedRealtime();
		part.recording = true;
		mMediaList.add(part);
		return part;
	}

	/** 总时长(毫秒) */
	public int getDuration() {
		int duration = 0;
		for (MediaPart part : mMediaList) {
			duration += part.getDuration();
		}
		return duration;
	}

	/** 删除一段 */
	public void removePart(MediaPart part, boolean deleteFile) {
		mMediaList.remove(part);
		if (deleteFile) {
			new File(part.mediaPath).delete();
		}
	}

	/** 删除输出目录(分段和临时视频) */
	public void delete() {
		File dir = new File(mOutputDirectory);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}

	/** 一段视频 */
	public static class MediaPart implements Serializable {
		public String mediaPath;
		public long startTime;
		public long endTime;
		public boolean recording;

		/** 时长(毫秒), 录制中的段算到此刻 */
		public int getDuration() {
			return (int) ((recording ? SystemClock.elapsedRealtime() : endTime) - startTime);
		}
	}
}
