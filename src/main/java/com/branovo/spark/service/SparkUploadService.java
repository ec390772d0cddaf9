/*
 * Publishes posts in the background: media items are uploaded through UploadQiNiu, then the post
 * is sent to the thread/add/ endpoint. A new post arrives as intent extras, is saved to the
 * database with state 1 and uploaded at once; on creation, or for a given drafts_id, saved drafts
 * are rebuilt and resent after fresh upload tokens are fetched. Each post is kept in the static
 * mMap under a tag that each media upload reports back through handler message 10, and the post is
 * published once completions reach its media count. Failure paths save the post with state 3, set
 * the send_post_fail preference and broadcast DRAFTS_REFRESH.
 */
package com.branovo.spark.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.qiniu.android.storage.UploadManager;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbSharedUtil;
import com.spark.util.AbToastUtil;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.db.SparkDB;
import com.branovo.spark.model.DraftsModel;
import com.branovo.spark.model.Interest;
import com.branovo.spark.model.PostEdit;
import com.branovo.spark.model.UploadModel;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.UploadQiNiu;
import com.branovo.spark.util.UploadTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unchecked warnings come from adding to the raw ArrayList in againSend.
 */
@SuppressWarnings("unchecked")
public class SparkUploadService extends Service {

	/**
	 * Shared by every UploadQiNiu this service instance creates.
	 */
	private UploadManager mUploadManager;
	/**
	 * While true, each finished upload saves its post as a draft instead of counting toward
	 * publishing; onCreate resets it, and onDestroy restarts the service only when it is false.
	 */
	public static boolean mTerminationUpload = false;
	/**
	 * Static and keyed by post tag; an entry lives from uploadToQiNiu until publishing ends, or
	 * until onDestroy clears the map.
	 */
	public static Map<String, UploadModel> mMap = new HashMap<String, UploadModel>();
	/** 已开始上传的帖子数，使同一毫秒开始的帖子tag不同 */
	private static int mTagCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding returns no binder.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTerminationUpload = false;
		mUploadManager = SparkUtil.newUploadManager();
		// Drafts still saved with type 1 for the stored user are resent every time the service is
		// created.
		againSend();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// The json extra holds the post's items as a JSON array of PostEdit; title, source,
			// interests and draft id come with it.
			if (intent.hasExtra("json")) {
				String strJson = intent.getStringExtra("json");
				String imgToken = intent.getStringExtra("ImgToken");
				String videoToken = intent.getStringExtra("VideoToken");

				String strTitle = intent.getStringExtra("title");
				int source = intent.getIntExtra("source", 0);
				String interestjson = intent.getStringExtra("interestjson");
				ArrayList<Integer> interest = intent.getIntegerArrayListExtra("interest");
				String drafts_id = intent.getStringExtra("drafts_id");

				List<PostEdit> list = JsonUtil.fromJson(strJson.toString(),
						new TypeToken<List<PostEdit>>() {
						});
				UploadModel uploadModel = new UploadModel();
				uploadModel.title = strTitle;
				uploadModel.source = source;
				uploadModel.interest = interest;
				uploadModel.list = list;
				// The parsed list is edited in place later (tags, sort numbers, blank text
				// removed), while postJson keeps the raw text that is written to the database.
				uploadModel.postJson = strJson;
				uploadModel.interestJson = interestjson;
				uploadModel.drafts_id = drafts_id;
				uploadModel.user_id = SparkApplication
						.getInstance().getLoginUser(this).id;

				// Saved with state 1 before any upload, so againSend finds the post again on a
				// later onCreate if it is never published.
				SparkUtil.savePostToDB(1, uploadModel);
				uploadToQiNiu(uploadModel, imgToken, videoToken, false);
			} else if (intent.hasExtra("drafts_id")) {
				// A start without extras has nothing to add: onCreate already resent the drafts.
				String drafts_id = intent.getStringExtra("drafts_id");
				againSend(drafts_id);
			}
		}

		// The base implementation ignores the flags argument and returns a sticky start mode.
		return super.onStartCommand(intent, 1, startId);
	}

	/**
	 * Rebuilds UploadModel objects from saved drafts and resends each one after fetching new
	 * upload tokens. A non-empty drafts_id selects that single draft; otherwise every type-1 draft
	 * of the user whose id is stored under ID_KEY is taken. A stored id of 0 sends nothing.
	 */
	@SuppressWarnings("rawtypes")
	private void againSend(String drafts_id) {
		SparkDB sparkDB = SparkApplication.getInstance().getSparkDB();
		int userID = AbSharedUtil.getInt(this, "ID_KEY", 0);
		if (userID == 0) {
			return;
		}
		List<DraftsModel> list;
		if (drafts_id != null && drafts_id.length() > 0) {
			DraftsModel model = sparkDB.getDraftsById(drafts_id);
			list = new ArrayList<DraftsModel>();
			list.add(model);
		} else {
			list = sparkDB.getDraftsByType(1, userID);
		}
		for (DraftsModel model : list) {
			UploadModel uploadModel = new UploadModel();
			uploadModel.title = model.title;
			uploadModel.source = model.source;

			// Interest ids are the keys of the JSON object in interestJson, as converted by
			// JsonUtil.fromJsonToMap; malformed JSON leaves this list empty, but the draft is
			// still resent.
			ArrayList interests = new ArrayList();
			if (model.interestJson.length() > 0) {
				try {
					Map<Integer, Interest> map = JsonUtil
							.fromJsonToMap(new JSONObject(model.interestJson));
					if (map.size() > 0) {
						Iterator it = map.keySet().iterator();
						while (it.hasNext()) {
							int key = (Integer) it.next();
							interests.add(key);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			uploadModel.interest = interests;

			List<PostEdit> listPost = new ArrayList<PostEdit>();
			// An empty postJson or a null parse result gives an empty item list, which
			// uploadToQiNiu publishes straight away as a post with no items.
			if (model.postJson.length() > 0) {
				List<PostEdit> postEdits = JsonUtil.fromJson(model.postJson,
						new TypeToken<List<PostEdit>>() {
						});
				if (postEdits != null) {
					listPost.addAll(postEdits);
				}
			}
			uploadModel.list = listPost;
			uploadModel.postJson = model.postJson;
			uploadModel.interestJson = model.interestJson;
			uploadModel.drafts_id = model.drafts_id;
			// The user id comes from the stored preference, not from the draft.
			uploadModel.user_id = userID;

			// Each draft requests its own tokens; if that request fails, the draft simply stays
			// saved.
			initQiNiuToken(uploadModel);
		}
	}

	/**
	 * Resends all drafts of the stored user.
	 */
	private void againSend() {
		againSend(null);
	}

	/**
	 * 发帖，保存上传图片或视频
	 * 
	 * @param uploadModel
	 * @param imgToken
	 * @param videoToken
	 * @param resend
	 *            是否要求重新发送
	 */
	private void uploadToQiNiu(UploadModel uploadModel, String imgToken,
			String videoToken, boolean resend) {
		// Current time in milliseconds and a running count, shared by every item of this post so
		// each completed upload can be traced back to it in mMap.
		String tag = System.currentTimeMillis() + "_" + mTagCount++;
		// Becomes true at the first image or video; a post with no media is published directly
		// after the loop.
		boolean bUploadQiNiu = false;
		List<PostEdit> list = uploadModel.list;
		// Removing a blank text item shifts later items down, so i is decremented to revisit the
		// same index, and sort is reassigned from i + 1. Example: items text, blank, image: text
		// gets sort 1, the blank gets 2 and is removed, then the image, now at index 1, also gets
		// sort 2, so the items that remain keep consecutive numbers.
		for (int i = 0; i < list.size(); i++) {
			PostEdit postEdit = list.get(i);
			postEdit.tag = tag;
			postEdit.sort = i + 1;
			if (postEdit.type == 1) {// 文字
				String strContent = postEdit.content;
				if (strContent.trim().length() > 0) {
					// The first non-blank text becomes the description unless one is already set;
					// description starts as an empty string.
					if (uploadModel.description.length() <= 0) {
						uploadModel.description = postEdit.content;
					}
				} else {
					list.remove(postEdit);
					i--;
				}
			} else if (postEdit.type == 2) {// 图片
				// count is the number of completion messages the handler must receive before
				// publishing.
				uploadModel.count += 1;
				// The upload timer starts once per post, at its first media item, and never for
				// resends.
				if (!bUploadQiNiu && !resend) {
					UploadTimeUtil.newInstance().startTimer();
				}
				bUploadQiNiu = true;
				// Each media item gets its own uploader, sharing the post's model and the handler
				// that receives its completion.
				UploadQiNiu uploadQiNiu = new UploadQiNiu(handler, imgToken,
						uploadModel, mUploadManager, this);
				uploadQiNiu.upLoad(postEdit, resend);
			} else if (postEdit.type == 3) {// 视频
				uploadModel.count += 1;
				if (!bUploadQiNiu && !resend) {
					UploadTimeUtil.newInstance().startTimer();
				}
				bUploadQiNiu = true;
				UploadQiNiu uploadQiNiu = new UploadQiNiu(handler, videoToken,
						uploadModel, mUploadManager, this);
				uploadQiNiu.upLoad(postEdit, resend);
			}
		}
		// The tag shared by every item is the key that handler messages and publishPost use to
		// find this model.
		mMap.put(tag, uploadModel);
		// With no media, count stays 0 and no completion message will come, so the post is
		// published now with bUploadQiNiu false, which selects the toast feedback later.
		if (!bUploadQiNiu) {
			publishPost(tag, bUploadQiNiu);
		}
	}

	/**
	 * Built in a field initializer with the no-argument constructor, so it runs on the looper of
	 * the thread that creates the service.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 10 carries a post tag in obj and signals that one media upload has finished.
			case 10:
				try {
					String tag = msg.obj.toString();
					UploadModel uploadModel = mMap.get(tag);
					// When termination is requested, the post is saved with state 3 and removed
					// from the map instead of being counted.
					if (mTerminationUpload) {
						if (uploadModel != null) {
							SparkUtil.savePostToDB(3, uploadModel);
							AbSharedUtil.putBoolean(SparkUploadService.this,
									"send_post_fail", true);
							mMap.remove(tag);
						}
						return;
					}
					// Example: a post with two images has count 2; the first message makes
					// complete 1, and the second makes it 2 and publishes with bUploadQiNiu true.
					uploadModel.complete += 1;
					if (uploadModel.count == uploadModel.complete) {
						publishPost(tag, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 发帖
	 * 
	 * @param tag
	 *            唯一标记
	 * @param bUploadQiNiu
	 *            是否是传图
	 */
	private void publishPost(final String tag, final boolean bUploadQiNiu) {
		// The request body is {thread: {list, title, source, interest}}; list holds the PostEdit
		// items with the tags and sort numbers set in uploadToQiNiu.
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> thread = new HashMap<String, Object>();
		// final, so the response callbacks can still reach the model after its map entry is
		// removed.
		final UploadModel uploadModel = mMap.get(tag);
		thread.put("list", uploadModel.list);
		thread.put("title", uploadModel.title);
		thread.put("source", uploadModel.source);
		thread.put("interest", uploadModel.interest);
		map.put("thread", thread);
		SparkApplication.getInstance().httpRequest(
				"thread/add/", map, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// bUploadQiNiu picks the feedback: a toast for text-only posts, or the
						// upload timer's postFail or postSuccess for posts with media.
						if (!bUploadQiNiu) {
							AbToastUtil.showToast(SparkUploadService.this, "您帖子发送失败,已存入草稿箱！");
						} else {
							UploadTimeUtil.newInstance().postFail();
						}
						SparkUtil.savePostToDB(3, uploadModel);
						AbSharedUtil.putBoolean(SparkUploadService.this,
								"send_post_fail", true);
						sendReceiverToDrafts();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// A null from checkResponse takes the failure branch further down.
							String strResult = SparkUtil.checkResponse(content);
							if (strResult != null) {
								JSONObject jsonObject = new JSONObject(strResult);
								int code = jsonObject.getInt("code");
								// Code 1 means success: the draft with this drafts_id is deleted,
								// so againSend will not send it again.
								if (code == 1) {
									mMap.remove(tag);
									if (!bUploadQiNiu) {
										AbToastUtil.showToast(SparkUploadService.this, "帖子发布成功！");
									} else {
										UploadTimeUtil.newInstance()
												.postSuccess();
									}
									SparkApplication
											.getInstance()
											.getSparkDB()
											.delDrafts(uploadModel.drafts_id);
									sendReceiverToDrafts();
								} else if (code == 0 || code == -1) {
									SparkUtil.savePostToDB(3, uploadModel);
									if (!bUploadQiNiu) {
										AbToastUtil
												.showToast(SparkUploadService.this, "您帖子发送失败,已存入草稿箱！");
									} else {
										UploadTimeUtil.newInstance()
												.postFail();
									}
									mMap.remove(tag);
									AbSharedUtil.putBoolean(
											SparkUploadService.this,
											"send_post_fail", true);
									sendReceiverToDrafts();
								}
							} else {
								if (!bUploadQiNiu) {
									AbToastUtil.showToast(SparkUploadService.this, "您帖子发送失败,已存入草稿箱！");
								} else {
									UploadTimeUtil.newInstance().postFail();
								}
								SparkUtil.savePostToDB(3, uploadModel);
								sendReceiverToDrafts();
								AbSharedUtil.putBoolean(SparkUploadService.this,
										"send_post_fail", true);
								mMap.remove(tag);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							SparkUtil.savePostToDB(3, uploadModel);
							mMap.remove(tag);
							sendReceiverToDrafts();
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		// Unless termination was requested, pending map entries are discarded and the service
		// starts itself again; the new onCreate then resends the drafts still saved with type 1.
		if (!mTerminationUpload) {
			if (mMap != null) {
				mMap.clear();
			}
			Intent intent = new Intent();
			intent.setClass(this, SparkUploadService.class);
			SparkUploadService.this.startService(intent);
		}
	}

	/**
	 * 帖子发布时，获取七牛云上传token
	 * 
	 * @param uploadModel
	 */
	private void initQiNiuToken(final UploadModel uploadModel) {
		// Sends an empty parameter map; the reply's body.token object holds separate image and
		// video tokens.
		Map<String, Object> map = new HashMap<String, Object>();
		SparkApplication.getInstance().httpRequest("home/qiniutoken/",
				map, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					// Nothing is done on failure; the draft stays in the database for a later
					// againSend.
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil.checkResponse(content);
							if (strResult != null) {
								JSONObject jsonObject = new JSONObject(strResult);
								int code = jsonObject.getInt("code");
								// Any code other than 1 is ignored.
								if (code == 1) {
									JSONObject body = jsonObject
											.getJSONObject("body");
									JSONObject token = body
											.getJSONObject("token");
									String imgToken = token
											.getString("image");
									String videoToken = token
											.getString("video");
									// Saved again with state 1 before uploading, as in
									// onStartCommand.
									SparkUtil.savePostToDB(1, uploadModel);
									// resend true, so the upload timer is not started again.
									uploadToQiNiu(uploadModel, imgToken,
											videoToken, true);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Broadcasts the DRAFTS_REFRESH action, with no extras, to any receivers registered for it.
	 */
	public void sendReceiverToDrafts(){
		Intent intent = new Intent(
				"DRAFTS_REFRESH");
		sendBroadcast(intent);
	}
}
