/*
 * A single shared countdown drives the upload banner: startTimer shows the top SparkBaseActivity's
 * blue view once a second for ten ticks and then hides it. postSuccess and postFail shorten the
 * remaining ticks to two, but only while an upload is in progress. The ticks run on a Timer
 * thread, and the view changes are posted to the UI thread of the current top activity.
 */
package com.branovo.spark.util;

import com.branovo.spark.activity.SparkBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class UploadTimeUtil {

	public static final int NO_UPLOAD = 0;
	public static final int ING_UPLOAD = 1;
	public static final int SUCCESS_UPLOAD = 2;
	public static final int FAIL_UPLOAD = 3;
	
	/**
	 * Remaining ticks before the banner is hidden; it counts down to 0.
	 */
	private int upload_time = 10;
	private int upload_status = NO_UPLOAD;
	private static UploadTimeUtil timeUtil = null;
	private TimerTask timerTask = null;
	private Timer timer = new Timer();
	
	private UploadTimeUtil() {}
	
	/**
	 * Returns the one shared instance, created on the first call.
	 */
	public static UploadTimeUtil newInstance() {
		if (timeUtil == null) {
			timeUtil = new UploadTimeUtil();
		}
		return timeUtil;
	}
	
	public int getUpload_status() {
		return upload_status;
	}

	/**
	 * 开启上传倒计时
	 */
	public void startTimer() {
		try {
			upload_time = 10;
			upload_status = ING_UPLOAD;
			// Cancelling the previous task keeps a single countdown running, so a second
			// startTimer restarts from 10.
			if (timerTask != null) {
				timerTask.cancel();
			}
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// After startTimer, the ticks at 0 to 9 s show the view and count 10 down to
					// 0, and the tick at 10 s hides it. A postFail when 7 is left sets it to 2, so
					// the third tick after that hides the view.
					if (upload_time == 0) {
						SparkBaseActivity activity = (SparkBaseActivity)ActivityMannager.newInstance().getTopActivity();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((SparkBaseActivity)ActivityMannager.newInstance().getTopActivity()).hideBlueView();
							}
						});
						if (timerTask != null) {
							timerTask.cancel();
						}
						upload_status = NO_UPLOAD;
						upload_time = 10;
					} else {
						SparkBaseActivity activity = (SparkBaseActivity)ActivityMannager.newInstance().getTopActivity();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((SparkBaseActivity)ActivityMannager.newInstance().getTopActivity()).showBlueView();
							}
						});
						upload_time--;
					}
				}
			};
			// A zero delay makes the first tick run at once, and later ticks come every 1000 ms.
			timer.schedule(timerTask, 0, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发布成功
	 */
	public void postSuccess() {
		// Once the countdown ends, the status is NO_UPLOAD, so a late result no longer changes the
		// timing.
		if (upload_status == ING_UPLOAD) {
			upload_status = SUCCESS_UPLOAD;
			upload_time = 2;
		}
	}
	
	
	/**
	 * 发布失败
	 */
	public void postFail() {
		if (upload_status == ING_UPLOAD) {
			upload_status = FAIL_UPLOAD;
			upload_time = 2;
		}
	}
	
}
