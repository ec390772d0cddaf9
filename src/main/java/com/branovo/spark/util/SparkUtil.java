/*
 * Gathers helpers used across the app. They cover reply checks and request forms, the login user
 * kept both in shared preferences and in SparkConstant.userInfo, drafts saved to the local
 * database, and refresh broadcasts. They also handle image URLs and sizes, page counts, text
 * coloring, links, file and cache cleanup, version checks and third-party sharing. The network
 * helpers give a listener to SparkApplication.httpRequest and act only when the reply's code is 1,
 * with the data in body. The login helpers keep the stored keys and the static user in step.
 */
package com.branovo.spark.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.IndexActivity;
import com.branovo.spark.model.DraftsModel;
import com.branovo.spark.model.FinalPostModel;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.LoginUser;
import com.branovo.spark.model.OutsideVideo;
import com.branovo.spark.model.PushModel;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.UploadModel;
import com.branovo.spark.model.User;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbSharedUtil;
import com.spark.util.AbToastUtil;
import com.spark.util.AbWifiUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 应用工具类
 */
public final class SparkUtil {
	/** 录制视频入媒体库的信息 */
	public static ContentValues videoContentValues = new ContentValues();

	private SparkUtil() {
	}

	/** 接口返回内容为JSON对象时返回该内容，否则返回null */
	public static String checkResponse(String content) {
		// A null or blank reply gives null, as does any text that is not a single JSON object,
		// such as "[1]" or an HTML error page.
		if (content == null || content.trim().length() == 0) {
			return null;
		}
		try {
			new JSONObject(content.trim());
			// The trimmed text is returned, so surrounding whitespace never reaches callers.
			return content.trim();
		} catch (Exception e) {
			return null;
		}
	}

	/** 请求表单参数：JSON放在字段json中 */
	public static Map<String, String> getRequestParameter(String url, String json) {
		Map<String, String> params = new HashMap<String, String>();
		// The form has exactly one field, json, which holds the whole request body.
		params.put("json", json);
		return params;
	}

	/** 七牛上传管理器，设置了UPLOAD_HOST时上传到该地址 */
	public static UploadManager newUploadManager() {
		if (SparkConstant.UPLOAD_HOST == null) {
			return new UploadManager();
		}
		// These static SDK flags stay off for the rest of the process once a custom host has been
		// used.
		com.qiniu.android.collect.Config.isRecord = false;
		com.qiniu.android.collect.Config.isUpload = false;
		// A fixed zone with the single host, over plain HTTP, replaces the SDK's own upload
		// addresses.
		return new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{SparkConstant.UPLOAD_HOST})).useHttps(false).build());
	}

	/** 保存登录用户 */
	public static void saveLoginUserInfo(Context context, LoginUser user) {
		if (user == null) {
			return;
		}
		AbSharedUtil.putString(context, LoginUser.TOKEN_KEY, user.token);
		AbSharedUtil.putString(context, LoginUser.MOBLIE_KEY, user.moblie);
		AbSharedUtil.putString(context, LoginUser.PASSWORD_KEY, user.password);
		AbSharedUtil.putString(context, LoginUser.USERNAME_KEY, user.name);
		AbSharedUtil.putString(context, LoginUser.SIGNATURE_KEY, user.signature);
		AbSharedUtil.putInt(context, LoginUser.SEX_KEY, user.sex);
		AbSharedUtil.putInt(context, LoginUser.ID_KEY, user.id);
		// A null image is stored as the values of a new ImageModel, so every image key is still
		// written.
		ImageModel image = user.image == null ? new ImageModel() : user.image;
		AbSharedUtil.putString(context, LoginUser.IMAGE_KEY_URL, image.url);
		AbSharedUtil.putInt(context, LoginUser.IMAGE_KEY_WIDTH, image.width);
		AbSharedUtil.putInt(context, LoginUser.IMAGE_KEY_HEIGHT, image.height);
		AbSharedUtil.putInt(context, LoginUser.IMAGE_KEY_MIMETYPE, image.mimetype);
	}

	/** 读取登录用户，未登录返回null */
	public static LoginUser getLoginUserInfo(Context context) {
		LoginUser user = new LoginUser();
		user.id = AbSharedUtil.getInt(context, LoginUser.ID_KEY, 0);
		user.token = AbSharedUtil.getString(context, LoginUser.TOKEN_KEY, "");
		// An id of 0 or an empty token means logged out, and these are the same values that
		// clearLoginUser writes.
		if (user.id == 0 || user.token == null || user.token.length() == 0) {
			return null;
		}
		user.moblie = AbSharedUtil.getString(context, LoginUser.MOBLIE_KEY, "");
		user.password = AbSharedUtil.getString(context, LoginUser.PASSWORD_KEY, "");
		user.name = AbSharedUtil.getString(context, LoginUser.USERNAME_KEY, "");
		user.signature = AbSharedUtil.getString(context, LoginUser.SIGNATURE_KEY, "");
		// Defaults such as sex 1 apply only when the key was never written.
		user.sex = AbSharedUtil.getInt(context, LoginUser.SEX_KEY, 1);
		user.image = new ImageModel();
		user.image.url = AbSharedUtil.getString(context, LoginUser.IMAGE_KEY_URL, "");
		user.image.width = AbSharedUtil.getInt(context, LoginUser.IMAGE_KEY_WIDTH, 0);
		user.image.height = AbSharedUtil.getInt(context, LoginUser.IMAGE_KEY_HEIGHT, 0);
		user.image.mimetype = AbSharedUtil.getInt(context, LoginUser.IMAGE_KEY_MIMETYPE, 0);
		// Push settings are not stored here; each load attaches a fresh PushModel.
		user.push = new PushModel();
		return user;
	}

	/** 清除登录用户(只清登录信息，不清其他设置) */
	public static void clearLoginUser(Context context) {
		// Only the id, token and password are reset. The name, mobile, signature and avatar keys
		// remain, but getLoginUserInfo ignores them once id is 0.
		AbSharedUtil.putInt(context, LoginUser.ID_KEY, 0);
		AbSharedUtil.putString(context, LoginUser.TOKEN_KEY, "");
		AbSharedUtil.putString(context, LoginUser.PASSWORD_KEY, "");
		SparkConstant.userInfo = null;
	}

	/** 确保已加载登录用户，未登录时回到登录页 */
	public static void checkLoginUser(Context context) {
		// Preferences are read only when no user is in memory, so a user already held in memory is
		// kept as is.
		if (SparkConstant.userInfo == null) {
			SparkConstant.userInfo = getLoginUserInfo(context);
		}
		if (SparkConstant.userInfo == null) {
			// The login page is started before the tracked activities are finished, so the app
			// still has a screen to show.
			Intent intent = new Intent(context, IndexActivity.class);
			intent.putExtra(IndexActivity.START_KEY, IndexActivity.START_LGOIN);
			context.startActivity(intent);
			ActivityMannager.newInstance().finishAll();
		}
	}

	/** 保存帖子到草稿箱(showType：0、2待发布 1上传中 3上传失败) */
	public static void savePostToDB(int showType, UploadModel model) {
		DraftsModel drafts = new DraftsModel();
		drafts.drafts_id = model.drafts_id;
		drafts.title = model.title == null ? "" : model.title;
		drafts.description = model.description == null ? "" : model.description;
		drafts.source = model.source;
		drafts.interestJson = model.interestJson == null ? "" : model.interestJson;
		// Example: an empty postJson with a non-null list stores Gson's JSON of that list, and
		// with both missing "" is stored.
		drafts.postJson = model.postJson != null && model.postJson.length() > 0 ? model.postJson
				: model.list == null ? "" : JsonUtil.toJson(model.list);
		drafts.show_type = showType;
		drafts.user_id = model.user_id;
		SparkApplication.getInstance().getSparkDB().addDrafts(drafts);
	}

	/** 生成唯一序号(时间+随机数) */
	public static String generateSequenceNo() {
		// Gives a 17-digit millisecond timestamp followed by a random number from 1000 to 9999, 21
		// characters in all. Calls within the same millisecond differ only in the random part.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + (1000 + new Random().nextInt(9000));
	}

	/** 广播帖子数据变化 */
	public static void sendRefreshBroadCast(Context context, TopicListItem item) {
		// All three overloads send the action REFRESH_BROADCAST. REFRESH_TYPE tells receivers
		// which extra to read: REFRESH_THREAD, REFRESH_USER or REFRESH_INTEREST.
		context.sendBroadcast(new Intent("REFRESH_BROADCAST").putExtra("REFRESH_TYPE", "REFRESH_THREAD").putExtra("REFRESH_THREAD", item));
	}

	/** 广播用户数据变化 */
	public static void sendRefreshBroadCast(Context context, User user) {
		context.sendBroadcast(new Intent("REFRESH_BROADCAST").putExtra("REFRESH_TYPE", "REFRESH_USER").putExtra("REFRESH_USER", user));
	}

	/** 广播兴趣数据变化 */
	public static void sendRefreshBroadCast(Context context, int type) {
		context.sendBroadcast(new Intent("REFRESH_BROADCAST").putExtra("REFRESH_TYPE", "REFRESH_INTEREST").putExtra("REFRESH_INTEREST", type));
	}

	/** 用广播来的帖子数据更新列表 */
	public static void refreshPostItem(List<TopicListItem> list, TopicListItem item, BaseAdapter adapter) {
		if (list == null || item == null) {
			return;
		}
		for (TopicListItem post : list) {
			// Every entry with a matching id is updated, not only the first. Only the three
			// counters and the favorite flag are copied, which are exactly what getRefreshPostItem
			// fills in.
			if (post != null && post.id == item.id) {
				post.cilckcount = item.cilckcount;
				post.praisecount = item.praisecount;
				post.commentcount = item.commentcount;
				post.isfavorite = item.isfavorite;
			}
		}
		if (adapter != null) {
			// The adapter is notified once after the loop, even when nothing matched.
			adapter.notifyDataSetChanged();
		}
	}

	/** 重新获取帖子数据并广播 */
	public static void getRefreshPostItem(final Context context, int threadId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("threadid", threadId);
		SparkApplication.getInstance().httpRequest("thread/info/", map, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// Any parse error or missing field is caught and printed, and no broadcast is
					// sent.
					JSONObject json = new JSONObject(checkResponse(content));
					FinalPostModel model = json.getInt("code") == 1 ? JsonUtil.fromJson(json.getString("body"), FinalPostModel.class) : null;
					if (model != null && model.thread != null) {
						// The broadcast item carries only the id and the fields that
						// refreshPostItem copies, so receivers must read nothing else from it.
						TopicListItem item = new TopicListItem();
						item.id = model.thread.id;
						item.cilckcount = model.thread.cilckcount;
						item.praisecount = model.thread.praisecount;
						item.commentcount = model.thread.commentcount;
						item.isfavorite = model.thread.isfavorite;
						sendRefreshBroadCast(context, item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored, and lists keep their old counts.
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}
		});
	}

	/** 裁剪为固定宽高的图片地址 */
	public static String getFixedSizeUrl(ImageModel image, int width, int height) {
		// Returns null when the image or its url is missing. Otherwise it appends a Qiniu
		// imageView2 query whose mode 1 crops to exactly width by height, e.g.
		// ?imageView2/1/w/200/h/200.
		return isEmptyImage(image) ? null : image.url + "?imageView2/1/w/" + width + "/h/" + height;
	}

	/** 按宽度等比缩放的图片地址 */
	public static String getUniformScaleUrl(ImageModel image, int width) {
		// Mode 2 with only a width scales to that width and keeps the aspect ratio, without
		// cropping.
		return isEmptyImage(image) ? null : image.url + "?imageView2/2/w/" + width;
	}

	/** 等比缩放到宽高之内的图片地址 */
	public static String getAtMostScaleUrl(ImageModel image, int width, int height) {
		// Mode 2 with both limits scales the image until it fits inside width by height.
		return isEmptyImage(image) ? null : image.url + "?imageView2/2/w/" + width + "/h/" + height;
	}

	private static boolean isEmptyImage(ImageModel image) {
		return image == null || image.url == null || image.url.length() == 0;
	}

	/** 按显示宽度等比计算图片宽高，窄于640且不超宽的图片保持原尺寸 */
	public static int[] getRelativeWH(ImageModel image, int width) {
		// Example with a display width of 720: a 500x300 image stays 500x300, while a 1000x500
		// image becomes 720x360 after integer division.
		int w = image.width < 640 && image.width <= width ? image.width : width;
		return new int[]{w, w * image.height / image.width};
	}

	/** 总页数 */
	public static int getTotalPage(int count, int size) {
		// Rounds up, so 25 items at 10 per page give (25 + 9) / 10 = 3 pages. A count or size of
		// zero or less gives 0.
		return count <= 0 || size <= 0 ? 0 : (count + size - 1) / size;
	}

	/** 屏幕宽度 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 重新计算listview的高度(展开全部行) */
	public static void getListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build every row anew. Measuring with 0, 0
			// applies no constraint, so each row reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider sits between each pair of rows, so 3 rows add 2 divider heights; an empty
		// adapter gives a height of 0.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/** 全文中标出标题的颜色 */
	public static void changeColor(TextView textView, String text, String part, Context context) {
		// part is passed as the key and text as the full text, the reverse of this method's own
		// parameter order.
		changeSearchColor(textView, part, text, textView.getCurrentTextColor(), context.getResources().getColor(R.color.title_background_color));
	}

	/** 文字中的关键字标色 */
	public static void changeSearchColor(TextView textView, String key, String text, int normalColor, int keyColor) {
		// The base color goes on the whole view, and only matches of key receive the span color.
		textView.setTextColor(normalColor);
		SpannableString span = new SpannableString(text == null ? "" : text);
		colorAll(span, key, keyColor);
		textView.setText(span);
	}

	private static void colorAll(SpannableString span, String key, int color) {
		if (key == null || key.length() == 0) {
			return;
		}
		String text = span.toString();
		// The search resumes after each match, so matches never overlap: key "aa" in "aaaa" colors
		// offsets 0 and 2 only. A null or empty key colors nothing.
		for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + key.length())) {
			span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** 描述中的外部链接标色 */
	public static void changeOutLinkColor(TextView textView, String description, List<OutsideVideo> links, Context context) {
		SpannableString span = new SpannableString(description == null ? "" : description);
		if (links != null) {
			int color = context.getResources().getColor(R.color.title_background_color);
			for (OutsideVideo link : links) {
				// The url is colored when it appears in the text; otherwise the link's title is
				// colored instead.
				colorAll(span, link.url != null && span.toString().contains(link.url) ? link.url : link.title, color);
			}
		}
		textView.setText(span);
	}

	/** 把URLSpan转为打开链接的ClickableSpan */
	public static class URLSpanConverter implements RichTextUtils.SpanConverter<URLSpan, ClickableSpan> {
		private final Context mContext;

		public URLSpanConverter(Context context) {
			mContext = context;
		}

		@Override
		public ClickableSpan convert(final URLSpan span) {
			return new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					try {
						// Opens the span's URL with ACTION_VIEW from the converter's context. If
						// no app can handle it, the exception is printed and the tap does nothing.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL())));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			};
		}
	}

	/** 复制文字到剪贴板 */
	public static void copyText(Context context, String text) {
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
		AbToastUtil.showToast(context, "已复制到剪贴板");
	}

	/** 创建图片缓存目录 */
	public static void creatImageCache() {
		// mkdirs also creates missing parent directories. It returns false, which is ignored here,
		// when the directory already exists.
		new File(SparkConstant.IMAGE_FILE_PATH).mkdirs();
	}

	/** 图片保存为jpg文件，失败返回null */
	public static File saveBitmapToFile(Bitmap bitmap, String dir, String fileName) {
		File file = new File(dir, fileName);
		// Parent directories are created first, so a new dir path works. Quality 100 gives the
		// highest JPEG quality.
		file.getParentFile().mkdirs();
		// try-with-resources closes the stream on every path. Both a false from compress and an
		// IOException give null.
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) ? file : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** 图片保存到系统图库(可在子线程调用)，失败抛出异常 */
	public static void saveImageToGallery(Context context, Bitmap bitmap) throws IOException {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "spark");
		// The file is named after the current millisecond, so two saves within one millisecond
		// would get the same name.
		File file = saveBitmapToFile(bitmap, dir.getPath(), System.currentTimeMillis() + ".jpg");
		if (file == null) {
			throw new IOException("save image failed");
		}
		// 由媒体扫描把文件收入图库(Android 10 起媒体库不许应用直接写 _data 路径)
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/** Uri转为文件路径，未知时返回null */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids take the form type:value. For example, "image:42" from the media
			// provider is looked up in the image table as _id 42.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			String authority = uri.getAuthority();
			// For external storage documents, the part after the colon is taken as a path under
			// the primary storage directory, and split[0] is not used.
			if ("com.android.externalstorage.documents".equals(authority) && split.length > 1) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// The last segment of a download document id is parsed as a number and looked up
				// in the public downloads table.
				return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[split.length - 1])), null, null);
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
			}
			// Any other document provider gives null.
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		// A file Uri gives its path, and any other scheme gives null.
		return "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		try (Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null)) {
			// The _data column holds the file path. No row, a null cursor or any query error gives
			// null, and try-with-resources closes the cursor.
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** 文件或目录的大小(字节) */
	public static long getFileSize(File file) {
		// A plain file returns its length. A directory sums its contents recursively, and an
		// unreadable directory counts as 0.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/** 删除文件或目录 */
	public static void deleteFile(File file) {
		// Children are deleted first because File.delete fails on a directory that is not empty.
		// For a plain file listFiles returns null, which ends the recursion.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	/** 清除图片缓存(内存与磁盘) */
	public static void clearImageCache(Context context, boolean showToast) {
		VolleyUtil volley = VolleyUtil.getInstance(context);
		// Clears the memory cache first, then the disk; the byte count that clearCache returns is
		// what the toast reports.
		volley.getmBitmapLruCache().evictAll();
		long size = volley.clearCache();
		if (showToast) {
			AbToastUtil.showToast(context, "已清除缓存" + Formatter.formatFileSize(context, size));
		}
	}

	/** 毫秒转为mm:ss(超过一小时为HH:mm:ss) */
	public static String getTimeByFormat(int millis) {
		int seconds = millis / 1000;
		// Example: 3725000 ms is 3725 s and formats as 01:02:05, while 65000 ms gives 01:05.
		return seconds >= 3600 ? String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
				: String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** 列表为空时显示的提示 */
	public static void addEmptyView(Context context, AbsListView listView, String text) {
		TextView empty = new TextView(context);
		empty.setText(text);
		empty.setGravity(Gravity.CENTER);
		((ViewGroup) listView.getParent()).addView(empty, listView.getLayoutParams());
		// The empty view was added to the list's parent using the list's own layout params, so it
		// takes the list's place when shown. The parent must be a ViewGroup.
		listView.setEmptyView(empty);
	}

	/** 选择性别对话框(0男 1女) */
	public static void showPickSexDialog(Context context, DialogInterface.OnClickListener listener, int checkedItem) {
		// checkedItem is the index selected at first, and the listener receives 0 or 1. The dialog
		// stays open until the listener dismisses it.
		new AlertDialog.Builder(context).setTitle("性别").setSingleChoiceItems(new String[]{"男", "女"}, checkedItem, listener).show();
	}

	/** 网络是否可用 */
	public static boolean isNetworkConnected(Context context) {
		return AbWifiUtil.isConnectivity(context);
	}

	/** 应用版本名，失败返回null */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/** 反馈用的应用版本 */
	public static String getDeviceVersion(Context context) {
		// Returns exactly what getVersion returns, including null on failure.
		return getVersion(context);
	}

	/** 向后台查询最新版本, 比安装的新时提示下载 */
	public static void getUpdateJson(final Activity activity) {
		SparkApplication.getInstance().httpRequest("home/version/", new HashMap<String, Object>(), new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(checkResponse(content));
					if (json.getInt("code") != 1) {
						return;
					}
					final String version = json.getJSONObject("body").getString("version");
					final String url = json.getJSONObject("body").getString("url");
					// Parts are compared as numbers, so 2.10 is newer than 2.9. A missing part
					// counts as 0, which makes 1.0 and 1 equal.
					String[] latest = version.split("\\."), installed = getVersion(activity).split("\\.");
					// 逐段比较, 如 1.0.1 比 1.0 新
					int order = 0;
					// The loop stops at the first part that differs, and order > 0 means the
					// server version is newer.
					for (int i = 0; order == 0 && i < Math.max(latest.length, installed.length); i++) {
						order = Integer.compare(i < latest.length ? Integer.parseInt(latest[i]) : 0, i < installed.length ? Integer.parseInt(installed[i]) : 0);
					}
					// An equal or older server version shows nothing. A part that is not a number
					// throws and is caught below.
					if (order > 0) {
						new AlertDialog.Builder(activity).setMessage("发现新版本 " + version + "，是否下载？")
								.setPositiveButton("下载", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The download link from the reply opens in whichever app
										// handles ACTION_VIEW.
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									}
								}).setNegativeButton("取消", null).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 举报页面地址 */
	public static String getReportUrl(Context context) {
		LoginUser user = SparkApplication.getInstance().getLoginUser(context);
		// When logged out, the URL carries userid 0.
		return "http://m.forum-site.example/report?userid=" + (user == null ? 0 : user.id);
	}

	/** 分享到第三方平台(SHARE_QQ、SHARE_QQ_ZONE、SHARE_WEIBO、SHARE_WEIXIN、SHARE_WEIXIN_CIRCLE) */
	public static void socialShare(Activity activity, String title, String text, String targetUrl, String imageUrl, String platform, SocializeListeners.SnsPostListener listener) {
		// A null or unknown platform falls through to the WeChat Circle target.
		SHARE_MEDIA media = "SHARE_QQ".equals(platform) ? SHARE_MEDIA.QQ : "SHARE_QQ_ZONE".equals(platform) ? SHARE_MEDIA.QZONE
				: "SHARE_WEIBO".equals(platform) ? SHARE_MEDIA.SINA : "SHARE_WEIXIN".equals(platform) ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE;
		// The content class must match the chosen platform, so both choices test the platforms in
		// the same order.
		BaseShareContent content = media == SHARE_MEDIA.QQ ? new QQShareContent() : media == SHARE_MEDIA.QZONE ? new QZoneShareContent()
				: media == SHARE_MEDIA.SINA ? new SinaShareContent() : media == SHARE_MEDIA.WEIXIN ? new WeiXinShareContent() : new CircleShareContent();
		content.setTitle(title);
		content.setShareContent(text);
		content.setTargetUrl(targetUrl);
		content.setShareImage(new UMImage(activity, imageUrl));
		// The service is looked up by this fixed descriptor and given the content before postShare
		// sends it.
		UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
		service.setShareMedia(content);
		service.postShare(activity, media, listener);
	}
}
