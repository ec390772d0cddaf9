/*
 * Previews a recorded clip passed in as a MediaObject and lets the user play or pause it. Tapping
 * "add" transcodes the clip to its final path, optionally registers it with the media store, and
 * hands it back to the posting screen. initView finishes at once when the MediaObject extra is
 * missing; otherwise the VideoView loads the temporary video path, and onPrepared shows a cover
 * frame loaded off the main thread. After transcoding, a Handler message appends a MediaModel to
 * the shared SparkConstant.VideoPath list, increments PostInitActivity.mVideoCount and returns
 * result code 12.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.spark.util.AbSharedUtil;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.model.MediaModel;
import com.branovo.spark.util.MediaAsync;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VideoLoadAsync;
import com.branovo.spark.view.VideoView;
import com.yixia.camera.FFMpegUtils;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.FileUtils;

import java.io.File;

/**
 * 录制预览,拍摄一只短视频,可以删除
 */
public class MediaPreviewActivity extends SparkBaseActivity implements
        View.OnClickListener, VideoView.OnPlayStateListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	/** 视频的描述信息 **/
	public static final String VIDEODESCRIBE = "video_describe";
	private MediaObject mMediaObject;
	private VideoView mVideoView;

	private View mRecordPlay;

	/**
	 * These flags record what onPause actually stopped, so onResume restarts only that playback.
	 */
	private boolean mNeedResume = false;
	private boolean mNeedResumeThemeAudio = false;

	/**
	 * Screen width, used as both width and height of the square preview, the thumbnail and the
	 * transcoded output.
	 */
	private int mWindowWidth;

	private MediaPlayer mAudioPlayer;

	private ImageView mVideoCover;

	private LinearLayout parent;
	private View video_cover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(
		R.color.color_000000);


	}

	@Override
	public void onResume() {
		super.onResume();
		if (mVideoView != null && mNeedResume) {
			mVideoView.start();
			mNeedResume = false;
		}
		if (mAudioPlayer != null && mNeedResumeThemeAudio) {
			mAudioPlayer.start();
			mNeedResumeThemeAudio = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
			mNeedResume = true;
		}
		if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
			mNeedResumeThemeAudio = true;
			mAudioPlayer.pause();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Ignores a preparation callback that arrives after the activity has begun finishing.
		if (isFinishing())
			return;
		mVideoCover.setTag(mMediaObject.getOutputTempVideoPath());
		mVideoCover.setVisibility(View.VISIBLE);
		mRecordPlay.setVisibility(View.VISIBLE);
		video_cover.setVisibility(View.VISIBLE);
		// The cover is a square thumbnail, mWindowWidth on each side, built on MediaAsync's pool
		// rather than AsyncTask's default serial executor.
		new VideoLoadAsync(MediaPreviewActivity.this, mVideoCover, false,
				mWindowWidth, mWindowWidth).executeOnExecutor(
				MediaAsync.THREAD_POOL_EXECUTOR,
				mMediaObject.getOutputTempVideoPath());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_preview:
			// The cover is hidden on the first tap on the video and is not shown again by this
			// handler.
			mVideoCover.setVisibility(View.GONE);
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				if (mAudioPlayer != null)
					mAudioPlayer.pause();
			} else {
				mVideoView.start();
				if (mAudioPlayer != null)
					mAudioPlayer.start();
			}
			break;
		}
	}

	/**
	 * 开始视频转码
	 */
	private void startEncoding() {
		double available = FileUtils.showFileAvailable();
		// Transcoding is refused with a toast when FileUtils reports less than 200 available.
		if (available < 200){
			AbToastUtil.showToast(this,"您没有多余空间了");
			return;
		}
		if (isFinishing() || mMediaObject == null)
			return;
		new AsyncTask<Void, Void, Boolean>() {
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress("",getString(R.string.record_camera_progress_message));
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				// 视频转码
				return FFMpegUtils.videoTranscoding(mMediaObject,
						mMediaObject.getOutputVideoPath(), mWindowWidth, true);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				hideProgress();
				if (result) {
					// The output path is read before mMediaObject.delete(), and the handler
					// receives only that string.
					String videoPath = mMediaObject.getOutputVideoPath();
					// Registration with the media store happens only when the
					// "save_image_to_photo" preference is true; it defaults to false.
					boolean isSaveTo = AbSharedUtil.getBoolean(
							MediaPreviewActivity.this, "save_image_to_photo", false);
					if (isSaveTo){
						registerVideo(videoPath);
					}
					mMediaObject.delete();
					Message message = Message.obtain();
					message.what = 1;
					message.obj = videoPath;
					handler.sendMessage(message);
				} else {
					Toast.makeText(MediaPreviewActivity.this,
							R.string.record_video_transcoding_faild,
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void registerVideo(String strVideoPath) {
		// Inserts into the external video table using the shared SparkUtil.videoContentValues,
		// after adding square dimensions and the file size in bytes. Insert errors are printed and
		// ignored, and the shared values are cleared afterwards.
		Uri videoTable = Uri.parse("content://media/external/video/media");
		SparkUtil.videoContentValues.put("width", mWindowWidth);
		SparkUtil.videoContentValues.put("height", mWindowWidth);
		SparkUtil.videoContentValues.put("_size", new File(strVideoPath).length());
		try {
			getContentResolver().insert(videoTable, SparkUtil.videoContentValues);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		SparkUtil.videoContentValues = null;
	}

	@Override
	public void onStateChanged(boolean isPlaying) {
		// The play icon and overlay are shown while paused and hidden while playing; onCompletion
		// shows them again at the end.
		if (isPlaying) {
			mRecordPlay.setVisibility(View.GONE);
			video_cover.setVisibility(View.GONE);
		} else {
			mRecordPlay.setVisibility(View.VISIBLE);
			video_cover.setVisibility(View.VISIBLE);
		}
	}

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what) {
				case 1:
					// 获得链接
					String filePath = (String) msg.obj;
					// At three or more selected videos the clip is refused and the activity stays
					// open. For example, a count of 2 accepts the clip and becomes 3, and the next
					// clip is refused.
					if (PostInitActivity.mVideoCount >= 3) {
						AbToastUtil.showToast(MediaPreviewActivity.this, R.string.max_video_select);
						return;
					}
					MediaModel mediaModel = new MediaModel(filePath, mWindowWidth, mWindowWidth);
					SparkConstant.VideoPath.add(mediaModel);
					PostInitActivity.mVideoCount++;
					Intent intent = new Intent();
					// The result intent is empty; the caller finds the clip through
					// SparkConstant.VideoPath, not through extras.
					setResult(12, intent);
					finish();
                    break;
            }
        }
    };

	/**
	 * 外部存储是否可移除
	 */
	public static boolean isExternalStorageRemovable() {
		// On Gingerbread and later the platform is asked directly; on older versions storage
		// counts as removable only when its state is MEDIA_REMOVED.
		if (DeviceUtils.hasGingerbread())
			return Environment.isExternalStorageRemovable();
		return Environment.MEDIA_REMOVED.equals(Environment
				.getExternalStorageState());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mRecordPlay.setVisibility(View.VISIBLE);
		video_cover.setVisibility(View.VISIBLE);
	}

	@Override
	public void setView() {
		// Keeps the screen awake while the preview is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mWindowWidth = DeviceUtils.getScreenWidth(this);

		setAbContentView(R.layout.media_preview_activity);
	}

	@Override
	public void initView() {
		// A missing "extra_media_object" extra closes the screen before any listeners or views are
		// set up.
		mMediaObject = (MediaObject) getIntent().getSerializableExtra("extra_media_object");
		if (mMediaObject == null) {
			finish();
		} else {
			initTitleBar("", null);
			initTitleBarRightPost("添加", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startEncoding();
				}
			});

			mVideoView = (VideoView) findViewById(R.id.record_preview);
			mRecordPlay = findViewById(R.id.record_play);
			video_cover = findViewById(R.id.video_cover);
			// The overlay background alpha is set to 177 out of 255, making it translucent.
			video_cover.getBackground().setAlpha(177);
			mVideoCover = (ImageView) findViewById(R.id.iv_video_cover);

			// 设置背景色
			parent = (LinearLayout) findViewById(R.id.parent);
			parent.setBackgroundColor(getResources().getColor(R.color.color_000000));

			mVideoView.setOnClickListener(this);
			mVideoView.setOnPreparedListener(this);
			mVideoView.setOnPlayStateListener(this);
			mVideoView.setOnCompletionListener(this);

			// The container height is set to the screen width, making the preview area square.
			findViewById(R.id.record_layout).getLayoutParams().height = mWindowWidth;
			mVideoView.setVideoPath(mMediaObject.getOutputTempVideoPath());
		}
	}

}
