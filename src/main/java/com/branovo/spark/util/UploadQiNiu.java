/*
 * Uploads one post's local file (params.srcUrl) to Qiniu storage with a given token, then fills
 * the PostEdit with size, hash, MIME type and key, plus dimensions or duration for types 3 and 2,
 * taken from the JSON response. Success goes to the caller's Handler as a message with what 10 and
 * the post tag as obj. Failures retry on the same Handler one second later. Once too many have
 * failed, giveUp saves the upload model as a failed draft, moves the UploadTimeUtil countdown to
 * failure and broadcasts a drafts refresh.
 */
package com.branovo.spark.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.spark.util.AbSharedUtil;
import com.branovo.spark.model.PostEdit;
import com.branovo.spark.model.UploadModel;
import com.branovo.spark.service.SparkUploadService;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadQiNiu {

	private Handler mHandler;
	private String mStrToken;
	private UploadManager mUploadManager;
	private int mFailCount = 0;
	private UploadModel mUploadModel;
	private Context mContext;
	
	public UploadQiNiu(Handler handler, String strToken, UploadModel uploadModel, UploadManager uploadManager, Context context) {
		mStrToken = strToken;
		mHandler = handler;
		mUploadManager = uploadManager;
		mUploadModel = uploadModel;
		mContext = context;
	}
	
	public void upLoad(final PostEdit params, final boolean resend) {
		try {
			// The key argument is null, so the stored name is read back from the response's "key"
			// field into params.url rather than chosen here.
			mUploadManager.put(params.srcUrl, null, mStrToken,
					new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info,
								JSONObject response) {
							// A non-200 response retries after one second. mFailCount is never reset,
							// so it counts failures across every upLoad call on this instance. The
							// first five failures retry; the sixth (mFailCount = 6) gives up.
							if (info.statusCode == 200) {
								try {
									params.size = response.getString("fsize");
									params.hash = response.getString("hash");
									params.mime = response
											.getString("mimeType");
									params.url = response.getString("key");
									// For type 3 the duration comes in seconds and is stored in
									// milliseconds, rounded: 12.3456 s becomes 12345.6, which
									// rounds to 12346. Other types besides 2 and 3 get no
									// dimensions.
									if (params.type == 3) {
										params.width = response.getString("w");
										params.height = response.getString("h");
										params.time = (int) Math.rint(response
												.getDouble("duration") * 1000);
									} else if (params.type == 2) {
										String orient = response
												.getString("orient");
										// An orient of left-bottom or right-top means the stored w
										// and h are swapped, so a 1920x1080 file is recorded as
										// width 1080 and height 1920.
										if (orient != null
												&& (orient
														.equalsIgnoreCase("left-bottom") || orient
														.equalsIgnoreCase("right-top"))) {
											params.width = response
													.getString("h");
											params.height = response
													.getString("w");
										} else {
											params.width = response
													.getString("w");
											params.height = response
													.getString("h");
										}
									}
									// The message is what 10 with the post tag as obj; this is the
									// only success signal sent to the caller.
									Message m = Message.obtain();
									m.obj = params.tag;
									m.what = 10;
									mHandler.sendMessage(m);
								} catch (JSONException e) {
									e.printStackTrace();
									giveUp(params, resend);
								}
							} else {
								mFailCount++;
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// When SparkUploadService.mTerminationUpload is set, the
										// delayed task does nothing at all, so neither a retry nor
										// giveUp happens.
										if (!SparkUploadService.mTerminationUpload) {
											if (mFailCount > 5) {
												giveUp(params, resend);
											} else {
												upLoad(params, resend);
											}
										}
									}
								}, 1000);
							}
						}
					}, new UploadOptions(null, null, false,
							new UpProgressHandler() {
								@Override
								public void progress(String key, double percent) {
									
								}
							}, null));
		} catch (Exception e) {
			e.printStackTrace();
			giveUp(params, resend);
		}
	}

	/**
	 * Gives the post up: it is saved as a failed draft (type 3), send_post_fail is set, the
	 * countdown banner moves to its failure state (not for a resend) and the drafts list is told.
	 */
	private void giveUp(PostEdit params, boolean resend) {
		SparkUtil.savePostToDB(3, mUploadModel);
		AbSharedUtil.putBoolean(mContext, "send_post_fail", true);
		if (!resend) {
			UploadTimeUtil.newInstance().postFail();
		}
		// Removing the tag from SparkUploadService.mMap drops the post from the service's set of
		// active uploads.
		SparkUploadService.mMap.remove(params.tag);
		sendReceiverToDrafts();
	}

	/**
	 * 发送广播到草稿箱
	 */
	public void sendReceiverToDrafts() {
		// The broadcast action is "DRAFTS_REFRESH"; a failure to send is only printed and does not
		// reach the caller.
		try {
			Intent i = new Intent("DRAFTS_REFRESH");
			mContext.sendBroadcast(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
