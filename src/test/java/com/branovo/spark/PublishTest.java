/*
 * Drives the post editor end to end under Robolectric. It covers opening the editor from home,
 * composing text and photo blocks, picking album photos and videos, and recording video. The send
 * intent is handed to SparkUploadService to check publishing, retries, failed uploads and the
 * drafts list. DeviceMediaStore is registered under the MediaStore authority before every test and
 * keeps rows in a static map that tests seed through add. Helpers build on each other: compose and
 * takePhoto need an editor from openEditor whose token and interests have loaded. Private activity
 * state is read by reflection through field, and confirm, draftRow and returnResult step through
 * dialogs, drafts rows and activity results.
 */
package com.branovo.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branovo.spark.activity.DraftsActivity;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.HomeActivity;
import com.branovo.spark.activity.MediaPreviewActivity;
import com.branovo.spark.activity.MediaRecorderActivity;
import com.branovo.spark.activity.PhotoFolderActivity;
import com.branovo.spark.activity.PostInitActivity;
import com.branovo.spark.activity.SelectPhotoActivity;
import com.branovo.spark.activity.SelectVideoActivity;
import com.branovo.spark.activity.SparkBaseActivity;
import com.branovo.spark.activity.VideoFolderActivity;
import com.branovo.spark.adapter.DraftsAdapter;
import com.branovo.spark.model.DraftsModel;
import com.branovo.spark.model.FinalPostModel;
import com.branovo.spark.model.PostEdit;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.UploadModel;
import com.branovo.spark.service.SparkUploadService;
import com.branovo.spark.util.ActivityMannager;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.view.DragSortListView;
import com.branovo.spark.view.SwipeListViewListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发帖: 编辑器、选图选视频、录像、后台上传发布、草稿箱(jobs 28-33)
 */
public class PublishTest extends SparkTestCase {

	/** 手机的媒体库: 按表存行, 支持按 bucket_id 查询、插入, 以及系统把 file:// 转为媒体 Uri 的 scan_file 调用 */
	public static class DeviceMediaStore extends ContentProvider {
		/**
		 * Rows keyed by the table Uri's path. The map is static so the provider Robolectric
		 * creates and the test code see the same store; mountStorage clears it before each test.
		 */
		static final Map<String, List<ContentValues>> sTables = new HashMap<>();

		/**
		 * Builds one row from alternating key/value arguments and stores every value as its String
		 * form. For example, add(images, "_id", 1, "_size", 100) stores _id "1" and _size "100".
		 * Query arguments are therefore compared as strings.
		 */
		static void add(Uri table, Object... pairs) {
			ContentValues row = new ContentValues();
			for (int i = 0; i < pairs.length; i += 2) {
				row.put((String) pairs[i], String.valueOf(pairs[i + 1]));
			}
			sTables.computeIfAbsent(table.getPath(), k -> new ArrayList<>()).add(row);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Understands only a selection of the form "column=..." with one argument. The column is
		 * the text before the first '=', and a row matches when its value equals args[0]. A null
		 * selection returns the whole table, and an unknown table gives an empty cursor with the
		 * requested columns. A column a row lacks comes back null.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : sTables.getOrDefault(uri.getPath(), List.of())) {
				// For example, selection "bucket_id=?" with args {"cam"} reads column bucket_id
				// and keeps only rows whose stored string is "cam".
				if (selection == null || args[0].equals(row.getAsString(selection.substring(0, selection.indexOf('='))))) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						values[i] = row.get(projection[i]);
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		/**
		 * Appends the values to the table and returns the table Uri with the new row count as its
		 * last segment, so the first insert into an empty table yields ".../1".
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			sTables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>()).add(values);
			return Uri.withAppendedPath(uri, "" + sTables.get(uri.getPath()).size());
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Deletes and updates change nothing and report zero rows.
		 */
		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Runs before every test. It makes Environment report mounted external storage, empties the
	 * media tables, and registers a provider under MediaStore.AUTHORITY so media store queries and
	 * inserts land in DeviceMediaStore.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceMediaStore.sTables.clear();
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}

	/** 在存储卡上写一张 w x h 的 PNG */
	static File image(String name, int w, int h) throws IOException {
		// Parent directories are created first, and an existing file of the same name is
		// overwritten. The stream is closed before returning, so file.length() is final when
		// callers put it in a _size column.
		File file = new File(SparkConstant.IMAGE_FILE_PATH, name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Looks only at fields declared on the owner's runtime class, so inherited fields are not
	 * found; reflection failures are rethrown unchecked. The cast is unchecked, so a wrong target
	 * type fails where the caller uses the value.
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** 登录后从首页的发帖按钮进入编辑器, 等到七牛凭证与兴趣都已取得 */
	static PostInitActivity openEditor() {
		HomeActivity home = signUp(newPhone(), "abc123");
		click(home, R.id.btn_container_post);
		PostInitActivity post = next(home, PostInitActivity.class);
		// Returns only after mVideoToken is set and mCateMap has entries, so later steps see both
		// loaded.
		waitFor("tokens and interests", () -> field(post, "mVideoToken") != null && !((Map<?, ?>) field(post, "mCateMap")).isEmpty());
		return post;
	}

	/** 点发帖按钮, 返回提示 */
	static String send(PostInitActivity post) {
		// Returns the toast the click produced, which is how the validation test reads each
		// rejection.
		click(post, R.id.bt_send);
		return toast();
	}

	/** 经弹出的"拍照"拍一张图, 成为图片块 */
	static File takePhoto(PostInitActivity post) throws IOException {
		click(post, R.id.ll_post_pic);
		PopupWindow popup = field(post, "mPopupPhoto");
		popup.getContentView().findViewById(R.id.ll_popu_camera).performClick();
		// The camera intent is taken off the started-activity queue. The test writes a 40x30 PNG
		// under the name in EXTRA_OUTPUT's last path segment, so the editor finds the file when it
		// handles RESULT_OK.
		Intent capture = shadowOf(post).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		File photo = image(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), 40, 30);
		// The result carries no data intent; the editor has to locate the photo through the
		// EXTRA_OUTPUT it chose.
		shadowOf(post).receiveResult(capture, Activity.RESULT_OK, null);
		// Consumes the toast that follows adding the photo, so the caller's next toast() sees only
		// its own message.
		toast();
		return photo;
	}

	/** 点第 i 个文字块并输入 */
	static void write(PostInitActivity post, int i, String text) {
		// Builds a fresh view for block i from the adapter rather than using the laid-out child;
		// clicking tv_cover puts the block into editing before the text is set.
		View row = post.mAdapter.getView(i, null, (ViewGroup) post.findViewById(R.id.dl_list));
		row.findViewById(R.id.tv_cover).performClick();
		((EditText) row.findViewById(R.id.et_text)).setText(text);
	}

	/** 填好来源、标题、一段文字和一张照片后发送, 返回启动的上传服务 */
	static SparkUploadService compose(PostInitActivity post, String title) throws IOException {
		// Picks a source with forward_button, types the title, then adds one text block and one
		// photo block before sending.
		click(post, R.id.forward_button);
		type(post, R.id.post_drag_head_edit, title);
		click(post, R.id.ll_post_text);
		write(post, 0, "配图说明");
		takePhoto(post);
		click(post, R.id.bt_send);
		assertTrue(post.isFinishing());
		// Skips earlier started services until the one carrying the json extra, which is the send.
		// getNextStartedService gives null once the queue is empty, so a send that starts no such
		// service ends in a NullPointerException.
		Intent intent = shadowOf(post).getNextStartedService();
		while (!intent.hasExtra("json")) {
			intent = shadowOf(post).getNextStartedService();
		}
		assertEquals(SparkUploadService.class.getName(), intent.getComponent().getClassName());
		// Runs the upload service in the test process with the send intent and start id 1, and
		// returns the service instance.
		return Robolectric.buildService(SparkUploadService.class, intent).create().startCommand(0, 1).get();
	}

	static String banner() {
		// Reads blueTextView from the top activity and returns its text only while it is visible,
		// otherwise "", so waits can compare it with string resources.
		TextView blue = ((SparkBaseActivity) ActivityMannager.newInstance().getTopActivity()).blueTextView;
		return blue != null && blue.getVisibility() == View.VISIBLE ? blue.getText().toString() : "";
	}

	@Test
	public void sendUploadsThePhotoThenPublishes() throws IOException {
		PostInitActivity post = openEditor();
		// nanoTime modulo 1000 varies the title between runs so the post can be found in the home
		// list; for example, 12345678 gives the suffix 678.
		String title = "发一张照片" + System.nanoTime() % 1000;
		compose(post, title);
		String draftsId = field(post, "mDraftsID");
		// The uploading banner must appear before the success banner.
		waitFor("uploading banner", () -> banner().equals(post.getString(R.string.upload_ing)));
		waitFor("success banner", () -> banner().equals(post.getString(R.string.upload_success)));
		// Once published, the stored draft no longer carries its old drafts id.
		assertNotEquals(draftsId, SparkApplication.getInstance().getSparkDB().getDraftsById(draftsId).drafts_id);

		HomeActivity home = open(HomeActivity.class, new Intent());
		// The home list is read from the topic fragment's mList by reflection and filled
		// asynchronously, hence the wait.
		List<TopicListItem> posts = field(field(home, "topicFragment"), "mList");
		waitFor("post in the home list", () -> posts.stream().anyMatch(p -> p.title.equals(title)));
		TopicListItem item = posts.stream().filter(p -> p.title.equals(title)).findFirst().get();
		FinalPagePostActivity page = open(FinalPagePostActivity.class, new Intent().putExtra("threadid", item.id));
		waitFor("post page", () -> field(page, "mPostModel") != null);
		FinalPostModel model = field(page, "mPostModel");
		assertEquals(title, model.thread.title);
		// 照片经七牛上传后, 帖子页的图片块带着上传服务量出的宽
		assertEquals(40, model.thread.list.stream().filter(r -> r.type == 2).findFirst().get().image.width);
	}

	/**
	 * Reads a draft straight from the app database; tests check its drafts_id, _id or show_type to
	 * tell whether and how the draft remains.
	 */
	static DraftsModel draft(String draftsId) {
		return SparkApplication.getInstance().getSparkDB().getDraftsById(draftsId);
	}

	/** 草稿箱第 i 行(不含头部) */
	static View draftRow(DraftsActivity drafts, int i) {
		// Uses adapter position i with no recycled view, so header rows of the ListView are not
		// counted.
		ListView list = (ListView) drafts.findViewById(R.id.lv_drafts);
		return ((DraftsAdapter) field(drafts, "mAdapter")).getView(i, null, list);
	}

	/**
	 * Idles the main looper so a dialog posted by the last action is shown, presses its positive
	 * button, then idles again so work posted by the click runs before the caller asserts.
	 */
	static void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void failedUploadRetriesThenKeepsTheDraftWhichResends() throws IOException {
		PostInitActivity post = openEditor();
		String title = "上传失败后重发" + System.nanoTime() % 1000;
		// UPLOAD_HOST is static. Port 1 on loopback refuses connections, so the photo upload
		// fails; the old value is put back right after compose so later requests use the normal
		// host.
		String uploadHost = SparkConstant.UPLOAD_HOST;
		SparkConstant.UPLOAD_HOST = "127.0.0.1:1";
		compose(post, title);
		SparkConstant.UPLOAD_HOST = uploadHost;
		String draftsId = field(post, "mDraftsID");
		// Right after sending, the draft has show_type 1. The wait advances the clock one second
		// per check until the service gives up and the draft reaches show_type 3, which lets any
		// retry delays elapse.
		assertEquals(1, draft(draftsId).show_type);
		waitFor("upload given up", () -> {
			advance(1000);
			return draft(draftsId).show_type == 3;
		});
		waitFor("failure banner", () -> banner().equals(post.getString(R.string.upload_fail)));

		DraftsActivity drafts = open(DraftsActivity.class, new Intent());
		View row = draftRow(drafts, 0);
		// A failed draft shows the failure label, and its resend button asks for confirmation
		// before starting the service.
		assertEquals("上传失败", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
		row.findViewById(R.id.tv_again_send).performClick();
		assertEquals("您确定要发布这篇草稿吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		Intent resend = shadowOf(drafts).getNextStartedService();
		// The resend intent names the draft by its drafts_id.
		assertEquals(draftsId, resend.getStringExtra("drafts_id"));
		Robolectric.buildService(SparkUploadService.class, resend).create().startCommand(0, 2);
		// Publishing clears the draft's drafts_id, so null or empty means the resend went through.
		waitFor("resent and published", () -> draft(draftsId).drafts_id == null || draft(draftsId).drafts_id.isEmpty());
		// The ListView's adapter counts header views too, so a count of 1 means no draft rows
		// remain.
		waitFor("drafts list refreshed", () -> ((ListView) drafts.findViewById(R.id.lv_drafts)).getAdapter().getCount() == 1);
	}

	@Test
	public void draftSavedOnBackOpensToEditAndSendAndDeletes() throws IOException {
		PostInitActivity untouched = openEditor();
		// A new editor shows the interest hint; with nothing entered, back closes it without a
		// dialog.
		assertEquals("请选择兴趣", ((TextView) untouched.findViewById(R.id.edit_interest)).getHint().toString());
		untouched.onBackPressed();
		assertTrue("an untouched editor closes without asking", untouched.isFinishing());
		PostInitActivity post = open(PostInitActivity.class, new Intent());
		click(post, R.id.original_button);
		type(post, R.id.post_drag_head_edit, "先存草稿再发");
		// With a source and a title entered, back asks whether to save a draft, and confirming
		// saves it with show_type 2.
		post.onBackPressed();
		confirm();
		assertTrue(post.isFinishing());
		String draftsId = field(post, "mDraftsID");
		assertEquals(2, draft(draftsId).show_type);

		DraftsActivity drafts = open(DraftsActivity.class, new Intent());
		assertEquals("待发布", ((TextView) draftRow(drafts, 0).findViewById(R.id.tv_type)).getText().toString());
		// Reads the listener stored on the drafts ListView and passes position 1, the first draft
		// after the header, which opens it in a new editor with its saved title.
		SwipeListViewListener rows = field(drafts.findViewById(R.id.lv_drafts), "mListener");
		rows.onClickFrontView(1);
		PostInitActivity edit = next(drafts, PostInitActivity.class);
		assertEquals("先存草稿再发", ((TextView) edit.findViewById(R.id.post_drag_head_edit)).getText().toString());
		click(edit, R.id.ll_post_text);
		write(edit, 0, "从草稿箱继续写");
		click(edit, R.id.bt_send);
		assertTrue(edit.isFinishing());
		// Skips started services until the one carrying json, as in compose.
		Intent send = shadowOf(edit).getNextStartedService();
		while (!send.hasExtra("json")) {
			send = shadowOf(edit).getNextStartedService();
		}
		// Sending from a reopened draft keeps the same drafts id.
		assertEquals(draftsId, send.getStringExtra("drafts_id"));
		Robolectric.buildService(SparkUploadService.class, send).create().startCommand(0, 3);
		waitFor("published", () -> "帖子发布成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After publishing, the draft no longer holds its old drafts id.
		assertNotEquals(draftsId, draft(draftsId).drafts_id);

		// 另存一份有正文的草稿和一份没有的; 显示过正文的行复用来显示后者时不留旧正文, 再左滑删除后者并确认
		PostInitActivity kept = open(PostInitActivity.class, new Intent());
		type(kept, R.id.post_drag_head_edit, "留着");
		click(kept, R.id.ll_post_text);
		write(kept, 0, "留着的正文");
		kept.onBackPressed();
		confirm();
		PostInitActivity another = open(PostInitActivity.class, new Intent());
		type(another, R.id.post_drag_head_edit, "不要了");
		another.onBackPressed();
		confirm();
		String otherId = field(another, "mDraftsID");
		drafts = open(DraftsActivity.class, new Intent());
		DraftsAdapter adapter = field(drafts, "mAdapter");
		// The adapter's order of the two drafts isn't assumed. other is the position of the draft
		// without body text, and 1 - other is the position of the draft with body text.
		int other = "不要了".equals(((DraftsModel) adapter.getItem(0)).title) ? 0 : 1;
		// Passes the row already bound to the draft with body text as convertView, so rebinding
		// for the empty draft must clear tv_description.
		View reused = adapter.getView(other, draftRow(drafts, 1 - other), (ListView) drafts.findViewById(R.id.lv_drafts));
		assertEquals("", ((TextView) reused.findViewById(R.id.tv_description)).getText().toString());
		draftRow(drafts, other).findViewById(R.id.recent_del_btn).performClick();
		confirm();
		// After confirming the delete, the draft is gone from the database. The list then counts
		// the header plus the one kept draft.
		assertNotEquals(otherId, draft(otherId).drafts_id);
		assertEquals(2, ((ListView) drafts.findViewById(R.id.lv_drafts)).getAdapter().getCount());
	}

	@Test
	public void serviceStartResendsAPendingPostOnce() throws Exception {
		signUp(newPhone(), "abc123");
		// Builds a post with one text block owned by the signed-up user and saves it with type 1,
		// as a post that was still uploading.
		UploadModel pending = new UploadModel();
		pending.drafts_id = SparkUtil.generateSequenceNo();
		pending.title = "发送中途应用被关闭";
		pending.postJson = JsonUtil.toJson(List.of(new PostEdit(1, "正文")));
		pending.user_id = me().id;
		SparkUtil.savePostToDB(1, pending);
		// 应用启动时不带参数地启动上传服务, 它重发还在上传中的草稿
		Robolectric.buildService(SparkUploadService.class, new Intent()).create().startCommand(0, 1);
		// Waits until the service's static mMap is empty and the draft lookup gives _id 0, which
		// the test takes as the row being gone.
		waitFor("resent", () -> SparkUploadService.mMap.isEmpty() && draft(pending.drafts_id)._id == 0);
		// The server must list exactly one thread for this user, so the pending post was sent
		// once, not twice.
		assertEquals(1, appRequest("user/info/", map("userid", me().id, "type", 1, "page", 1)).getJSONObject("thread").getInt("count"));
	}

	@Test
	public void uploadReplyWithoutImageDetailsKeepsTheDraft() throws Exception {
		// A local HTTP server on a free port (0) answers every request with 200 and an empty JSON
		// object plus an X-Reqid header, so the photo upload gets a success reply without image
		// details.
		HttpServer qiniu = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		qiniu.createContext("/", exchange -> {
			// The request body is read fully before replying, so the client's upload write
			// completes.
			exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().set("X-Reqid", "1");
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			// A length of 2 matches the two bytes of "{}".
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		qiniu.start();
		PostInitActivity post = openEditor();
		String uploadHost = SparkConstant.UPLOAD_HOST;
		SparkConstant.UPLOAD_HOST = "127.0.0.1:" + qiniu.getAddress().getPort();
		compose(post, "上传应答缺少图片信息");
		SparkConstant.UPLOAD_HOST = uploadHost;
		String draftsId = field(post, "mDraftsID");
		// A reply without image details leaves the post as a draft with show_type 3.
		waitFor("failed post kept as a draft", () -> draft(draftsId).show_type == 3);
		qiniu.stop(0);
	}

	/** from 带着 resultCode 结束后, 把结果交给用 startedByTo 打开它的 to */
	static void returnResult(Activity from, int resultCode, Activity to, Intent startedByTo) {
		// Checks that from finished with resultCode, hands its result intent to to as the answer
		// to startedByTo, and idles so posted work runs. Nested pickers call this innermost first.
		assertTrue(from.isFinishing());
		assertEquals(resultCode, shadowOf(from).getResultCode());
		shadowOf(to).receiveResult(startedByTo, resultCode, shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void photoPickerTurnsChosenAlbumPhotosIntoBlocks() throws IOException {
		File small = image("album1.png", 64, 48);
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Three rows in two buckets. Bucket cam holds the real 64x48 file and a 30 MiB entry whose
		// path has no file; bucket shot holds one screenshot. So the album grid shows two folders
		// and the first opened folder two photos.
		DeviceMediaStore.add(images, "_id", 1, "bucket_id", "cam", "bucket_display_name", "Camera", "_data", small.getPath(), "_size", small.length());
		DeviceMediaStore.add(images, "_id", 2, "bucket_id", "cam", "bucket_display_name", "Camera", "_data", "/sdcard/DCIM/huge.jpg", "_size", 30 * 1024 * 1024);
		DeviceMediaStore.add(images, "_id", 3, "bucket_id", "shot", "bucket_display_name", "Screenshots", "_data", "/sdcard/Pictures/s.png", "_size", 100);
		PostInitActivity post = openEditor();
		click(post, R.id.ll_post_pic);
		((PopupWindow) field(post, "mPopupPhoto")).getContentView().findViewById(R.id.ll_popu_pic).performClick();
		// Peeked rather than taken, so next() can still start the activity; the intent is kept to
		// answer the editor later.
		Intent toFolders = shadowOf(post).peekNextStartedActivity();
		PhotoFolderActivity folders = next(post, PhotoFolderActivity.class);
		GridView albums = (GridView) folders.findViewById(R.id.gv_select_photo);
		assertEquals(2, albums.getAdapter().getCount());
		albums.performItemClick(null, 0, 0);
		Intent toPhotos = shadowOf(folders).peekNextStartedActivity();
		SelectPhotoActivity photos = next(folders, SelectPhotoActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.gv_select_photo);
		assertEquals(2, grid.getAdapter().getCount());
		// Sending with nothing chosen only shows a toast.
		click(photos, R.id.bt_send);
		assertEquals("您还没有选择图片！", toast());
		// The 30 MiB entry is refused when tapped; the small file is chosen next.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();
		assertEquals("此图过大,暂不能上传！", toast());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
		click(photos, R.id.bt_send);
		// Result code 11 is passed up through the folder screen to the editor, which adds one type
		// 2 block whose srcUrl is the chosen file path.
		returnResult(photos, 11, folders, toPhotos);
		returnResult(folders, 11, post, toFolders);
		List<PostEdit> list = field(post, "mList");
		assertEquals(1, list.size());
		assertEquals(2, list.get(0).type);
		assertEquals(small.getPath(), list.get(0).srcUrl);
	}

	@Test
	public void videoPickerTurnsChosenVideosIntoBlocks() throws IOException {
		File clip = new File(SparkConstant.IMAGE_FILE_PATH, "clip.mp4");
		clip.getParentFile().mkdirs();
		// Writes a small eight-byte file so the path exists and has a size for the _size column.
		java.nio.file.Files.write(clip.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
		Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		DeviceMediaStore.add(videos, "bucket_id", 7, "bucket_display_name", "Movies", "_data", clip.getPath(), "_size", clip.length(), "width", 320, "height", 240, "duration", 2500);
		// 2L keeps the size in long arithmetic; 2 * 1024 * 1024 * 1024 in int would overflow to
		// Integer.MIN_VALUE. Both rows share bucket 7, so one folder is listed.
		DeviceMediaStore.add(videos, "bucket_id", 7, "bucket_display_name", "Movies", "_data", "/sdcard/Movies/long.mp4", "_size", 2L * 1024 * 1024 * 1024, "width", 1920, "height", 1080, "duration", 9000000);
		PostInitActivity post = openEditor();
		click(post, R.id.ll_post_video);
		((PopupWindow) field(post, "mPopupVideo")).getContentView().findViewById(R.id.ll_popu_video).performClick();
		Intent toFolders = shadowOf(post).peekNextStartedActivity();
		VideoFolderActivity folders = next(post, VideoFolderActivity.class);
		GridView albums = (GridView) folders.findViewById(R.id.gv_select_photo);
		assertEquals(1, albums.getAdapter().getCount());
		albums.performItemClick(null, 0, 0);
		Intent toVideos = shadowOf(folders).peekNextStartedActivity();
		SelectVideoActivity pick = next(folders, SelectVideoActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.gv_select_photo);
		assertEquals(2, grid.getAdapter().getCount());
		click(pick, R.id.bt_send);
		assertEquals("您还没有选择视频！", toast());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();
		// The large entry is refused; the 320x240 clip is chosen, and its width column reaches the
		// block as localVideoWidth.
		assertEquals("此视频过大,暂不支持！", toast());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
		click(pick, R.id.bt_send);
		// Result code 12 is passed up through the folder screen to the editor, which adds one type
		// 3 block.
		returnResult(pick, 12, folders, toVideos);
		returnResult(folders, 12, post, toFolders);
		List<PostEdit> list = field(post, "mList");
		assertEquals(1, list.size());
		assertEquals(3, list.get(0).type);
		assertEquals(clip.getPath(), list.get(0).srcUrl);
		assertEquals(320, list.get(0).localVideoWidth);
		// 照片已删的图片块显示删除提示; 复用它的行来显示视频时提示隐去
		takePhoto(post).delete();
		// The photo block is position 1 after the video block. Its file was deleted, so
		// tv_hint_del shows; reusing that row for position 0 must hide it again.
		ViewGroup blocks = (ViewGroup) post.findViewById(R.id.dl_list);
		View missing = post.mAdapter.getView(1, null, blocks);
		assertEquals(View.VISIBLE, missing.findViewById(R.id.tv_hint_del).getVisibility());
		assertEquals(View.GONE, post.mAdapter.getView(0, missing, blocks).findViewById(R.id.tv_hint_del).getVisibility());
	}

	@Test
	public void recordedVideoIsPreviewedThenBecomesABlock() {
		PostInitActivity post = openEditor();
		click(post, R.id.ll_post_video);
		((PopupWindow) field(post, "mPopupVideo")).getContentView().findViewById(R.id.ll_popu_camera).performClick();
		Intent toRecorder = shadowOf(post).peekNextStartedActivity();
		MediaRecorderActivity recorder = next(post, MediaRecorderActivity.class);
		View controller = recorder.findViewById(R.id.record_controller);
		// 按住录 4 秒再松开, 够最短时长才出现"下一步"
		controller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// After one second the next button is still invisible; four seconds in total, then
		// release, makes it visible.
		advance(1000);
		assertEquals(View.INVISIBLE, recorder.findViewById(R.id.ll_next).getVisibility());
		advance(3000);
		controller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.ll_next).getVisibility());
		click(recorder, R.id.ll_next);
		Intent toPreview = shadowOf(recorder).peekNextStartedActivity();
		MediaPreviewActivity preview = next(recorder, MediaPreviewActivity.class);
		click(preview, R.id.bt_send);
		// The preview finishes only once its work after send is done, so the wait covers that
		// before results are passed back.
		waitFor("transcoded", preview::isFinishing);
		// Result code 12 goes from preview to recorder and then to the editor, giving one type 3
		// block whose file exists.
		returnResult(preview, 12, recorder, toPreview);
		returnResult(recorder, 12, post, toRecorder);
		List<PostEdit> list = field(post, "mList");
		assertEquals(1, list.size());
		assertEquals(3, list.get(0).type);
		assertTrue(new File(list.get(0).srcUrl).exists());
	}

	@Test
	public void editorChecksEachFieldAndEditsBlocks() throws IOException {
		PostInitActivity post = openEditor();
		List<PostEdit> list = field(post, "mList");
		// Each check is hit in order: source first, then empty title, then title length, then
		// empty content.
		assertEquals("请选择来源，不能为空！", send(post));
		click(post, R.id.original_button);
		assertEquals("标题不能为空！", send(post));
		type(post, R.id.post_drag_head_edit, "太短");
		// A two-character title is rejected. The next one has 31 characters (three runs of ten
		// plus one) and is also rejected, while the eight-character title passes on to the content
		// check.
		assertEquals("帖子标贴为6—30个字", send(post));
		type(post, R.id.post_drag_head_edit, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		assertEquals("帖子标贴为6—30个字", send(post));
		type(post, R.id.post_drag_head_edit, "第一次发帖试试看");
		assertEquals("您还没有添加任何内容！", send(post));

		// 兴趣: 第三个被拒
		click(post, R.id.interest_select_line);
		ListView interests = field(post, "wheel_listView");
		// Taps the first three interest rows; the third tap is refused, and submitting leaves two
		// comma-separated interests in the field.
		for (int i = 0; i < 3; i++) {
			interests.getAdapter().getView(i, null, interests).findViewById(R.id.parent).performClick();
		}
		assertEquals("最多只能选择2个兴趣", toast());
		((View) field(post, "submit_button")).performClick();
		assertEquals(2, ((TextView) post.findViewById(R.id.edit_interest)).getText().toString().split(",").length);

		// 文字块、图片块, 拖动排序, 删除
		click(post, R.id.ll_post_text);
		write(post, 0, "正文");
		takePhoto(post);
		assertEquals(2, list.size());
		// drop(1, 0) moves the photo block ahead of the text block, so type 2 comes first.
		// remove(1) then drops the text block.
		DragSortListView.DropListener drop = field(post, "onDrop");
		drop.drop(1, 0);
		assertEquals(2, list.get(0).type);
		DragSortListView.RemoveListener remove = field(post, "onRemove");
		remove.remove(1);
		assertEquals(1, list.size());

		// 图片上限
		PostInitActivity.mImageCount = 30;
		PopupWindow popup = field(post, "mPopupPhoto");
		popup.getContentView().findViewById(R.id.ll_popu_pic).performClick();
		assertEquals("帖子最多只能添加30张图片", toast());
		PostInitActivity.mVideoCount = 3;
		click(post, R.id.ll_post_video);
		((PopupWindow) field(post, "mPopupVideo")).getContentView().findViewById(R.id.ll_popu_video).performClick();
		assertEquals("帖子最多只能添加3个视频！", toast());

		// 有内容时返回询问存草稿
		post.onBackPressed();
		// With content present, back asks whether to save a draft instead of closing.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("您是否保存草稿箱?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
