/*
 * Records a clip as one or more segments, each made while the record button is held, into a
 * MediaObject stored in a folder named by the current time under the app's movies directory, then
 * encodes it and opens the preview screen. Touch down starts a segment and posts mProgressTask,
 * which reads the object's duration every 50 ms. Releasing, reaching the maximum or pausing all
 * end the segment through stopRecord. refreshButtons reads both mRecording and the object, so it
 * runs after every change to either. The recorder is prepared in onResume and released in onPause,
 * so the camera is held only while the screen is visible.
 */
package com.branovo.spark.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.view.CameraNdkView;
import com.yixia.camera.MediaRecorder;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;

import java.io.File;

/**
 * 拍摄视频: 按住录制, 可分段、回删最后一段, 录够最短时长后进入预览; 预览添加成功后以结果码 12 返回发帖页
 */
public class MediaRecorderActivity extends SparkBaseActivity implements View.OnClickListener, View.OnTouchListener {
	/** 最长录制时长(毫秒) */
	private static final int RECORD_TIME_MAX = 10 * 1000;
	/** 最短录制时长(毫秒) */
	private static final int RECORD_TIME_MIN = 3 * 1000;

	/**
	 * Created once in initView; prepare in onResume and release in onPause pair up on every
	 * visibility cycle.
	 */
	private MediaRecorder mMediaRecorder;
	/**
	 * Holds every recorded segment; its duration drives the progress bar and both button rules.
	 */
	private MediaObject mMediaObject;
	private CameraNdkView mCameraView;
	private ProgressBar mProgress;
	private View mRecordLed, mRecordDelete, mNext;
	/**
	 * True from a started segment until stopRecord; it blocks a second start and makes stopRecord
	 * do nothing when idle.
	 */
	private boolean mRecording;
	private Handler mHandler = new Handler();

	/** 录制中刷新进度, 到最长时长自动停止 */
	private Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			// Once the duration reaches 10 000 ms the task stops recording and does not repost
			// itself; below that it posts itself again 50 ms later.
			int duration = mMediaObject.getDuration();
			mProgress.setProgress(duration);
			if (duration >= RECORD_TIME_MAX) {
				stopRecord();
			} else {
				mHandler.postDelayed(this, 50);
			}
		}
	};

	@Override
	public void setView() {
		// Keeps the screen awake so it doesn't time out while the user holds the record button.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setAbContentView(R.layout.media_recorder_activity);
	}

	@Override
	public void initView() {
		// 录好的视频经 VideoPath 交给发帖页, 先清掉以前选的
		SparkConstant.VideoPath.clear();
		initTitleBar("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mCameraView = (CameraNdkView) findViewById(R.id.record_preview);
		// 正方形预览
		findViewById(R.id.record_layout).getLayoutParams().height = DeviceUtils.getScreenWidth(this);
		mProgress = (ProgressBar) findViewById(R.id.record_progress);
		// The bar's maximum equals the time limit in milliseconds, so progress values are raw
		// durations.
		mProgress.setMax(RECORD_TIME_MAX);
		mRecordLed = findViewById(R.id.record_camera_led);
		mRecordDelete = findViewById(R.id.record_delete);
		mNext = findViewById(R.id.ll_next);
		mRecordLed.setOnClickListener(this);
		findViewById(R.id.record_camera_switcher).setOnClickListener(this);
		mRecordDelete.setOnClickListener(this);
		mNext.setOnClickListener(this);
		findViewById(R.id.record_controller).setOnTouchListener(this);

		mMediaRecorder = new MediaRecorder();
		// The millisecond time string names the output folder, so each visit writes to a new
		// directory.
		String key = String.valueOf(System.currentTimeMillis());
		mMediaObject = mMediaRecorder.setOutputDirectory(key,
				new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), key).getPath());
		// Sets the first visibility of delete and next from the still-empty object.
		refreshButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCameraView.onResume();
		// prepare runs again on every resume because onPause releases the recorder; what it
		// returns is handed to the preview view.
		mCameraView.setCamera(mMediaRecorder.prepare());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends any segment in progress before the camera is detached; when nothing is recording
		// this does nothing.
		stopRecord();
		mCameraView.setCamera(null);
		mMediaRecorder.release();
		mCameraView.onPause();
	}

	/** 按下录制, 松开停止 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Ignored while a segment is already running or once the clip has the full 10 000 ms.
			if (!mRecording && mMediaObject.getDuration() < RECORD_TIME_MAX) {
				mMediaRecorder.startRecord();
				mRecording = true;
				refreshButtons();
				// Starts polling at once; the task keeps reposting itself until stopRecord removes
				// it.
				mHandler.post(mProgressTask);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopRecord();
			break;
		}
		// Consumes every event, so the ACTION_UP or ACTION_CANCEL that follows an ACTION_DOWN is
		// delivered here.
		return true;
	}

	private void stopRecord() {
		if (mRecording) {
			mRecording = false;
			// The pending poll is removed first so it can't run again and overwrite the final
			// progress.
			mHandler.removeCallbacks(mProgressTask);
			mMediaRecorder.stopRecord();
			// Writes the final duration, since the last poll may be up to 50 ms old.
			mProgress.setProgress(mMediaObject.getDuration());
			refreshButtons();
		}
	}

	/** 有分段才可回删, 够最短时长才可下一步 */
	private void refreshButtons() {
		// With 2 400 ms recorded, delete is shown but next stays hidden until 3 000 ms; both are
		// hidden while recording.
		mRecordDelete.setVisibility(!mRecording && mMediaObject.getCurrentPart() != null ? View.VISIBLE : View.INVISIBLE);
		mNext.setVisibility(!mRecording && mMediaObject.getDuration() >= RECORD_TIME_MIN ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_camera_led:
			// The LED button's selected state mirrors what toggleFlashMode returns.
			mRecordLed.setSelected(mMediaRecorder.toggleFlashMode());
			break;
		case R.id.record_camera_switcher:
			// Switching returns the new camera, which the preview view must be given to show it.
			mCameraView.setCamera(mMediaRecorder.switchCamera());
			break;
		case R.id.record_delete:
			// Removes the latest segment, then refreshes the bar and buttons from the shorter
			// duration.
			mMediaObject.removePart(mMediaObject.getCurrentPart(), true);
			mProgress.setProgress(mMediaObject.getDuration());
			refreshButtons();
			break;
		case R.id.ll_next:
			// The preview opens only if encoding starts; otherwise a toast is shown and the
			// segments stay as they are.
			if (mMediaRecorder.startEncoding()) {
				// 供预览页"存到相册"时登记到媒体库
				String path = mMediaObject.getOutputVideoPath();
				ContentValues values = new ContentValues();
				values.put(MediaStore.Video.Media.DATA, path);
				values.put(MediaStore.Video.Media.TITLE, new File(path).getName());
				values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
				// Left in a shared static for the preview screen; the path is read here because
				// only the media object knows it.
				SparkUtil.videoContentValues = values;
				Intent intent = new Intent(this, MediaPreviewActivity.class);
				intent.putExtra("extra_media_object", mMediaObject);
				// Request code 10; on return only the result code is checked.
				startActivityForResult(intent, 10);
			} else {
				AbToastUtil.showToast(this, R.string.record_video_transcoding_faild);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 预览页已把视频加入 VideoPath, 交回发帖页
		if (resultCode == 12) {
			// Passes the preview's intent through unchanged, so the caller receives the same data.
			setResult(12, data);
			finish();
		}
	}

	/** 已录制时确认放弃, 放弃即删除录制 */
	@Override
	public void onBackPressed() {
		// With no segment recorded there is nothing to lose, so it deletes and closes without
		// asking.
		if (mMediaObject.getCurrentPart() == null) {
			mMediaObject.delete();
			finish();
			return;
		}
		new AlertDialog.Builder(this).setMessage("确定要放弃本视频吗？")
				.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive choice deletes the object and closes; the negative
						// button just dismisses the dialog.
						mMediaObject.delete();
						finish();
					}
				}).setNegativeButton("取消", null).show();
	}
}
