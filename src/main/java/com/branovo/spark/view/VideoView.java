/*
 * VideoView that reports playing true or false to one listener: start() and pause() report
 * directly, and completion reports false. The completion hook is registered on the parent once in
 * the constructor, and the overridden setOnCompletionListener only stores the caller's listener,
 * so both run when playback ends.
 */
package com.branovo.spark.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * 播放状态变化时回调的VideoView
 */
public class VideoView extends android.widget.VideoView {
	private OnPlayStateListener mPlayStateListener;
	private MediaPlayer.OnCompletionListener mCompletionListener;

	/** 播放状态回调 */
	public interface OnPlayStateListener {
		void onStateChanged(boolean isPlaying);
	}

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor reaches this one, so the internal completion listener is always
		// installed; calling super bypasses the override below.
		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mCompletionListener != null) {
					// The caller's completion listener runs before the state callback.
					mCompletionListener.onCompletion(mp);
				}
				if (mPlayStateListener != null) {
					mPlayStateListener.onStateChanged(false);
				}
			}
		});
	}

	/** 设置播放状态监听 */
	public void setOnPlayStateListener(OnPlayStateListener listener) {
		mPlayStateListener = listener;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mCompletionListener = listener;
	}

	@Override
	public void start() {
		super.start();
		if (mPlayStateListener != null) {
			// Reported right after super.start(), whether or not playback has actually begun.
			mPlayStateListener.onStateChanged(true);
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (mPlayStateListener != null) {
			mPlayStateListener.onStateChanged(false);
		}
	}
}
