/*
 * Robolectric tests for media inside a post's detail page. Images open a pager of large images
 * that closes on a tap and offers saving on a long press, videos open a player that can pause,
 * seek and switch quality, and link blocks open with ACTION_VIEW. Posts are created through the
 * app request helper from content blocks, then opened by thread id. ShadowMediaPlayer must know a
 * source's duration before the player prepares it, which playable supplies, and play fires the
 * fake surface callbacks so the activity creates and starts its player.
 */
package com.branovo.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.HomeActivity;
import com.branovo.spark.activity.ShowBigImageActivity;
import com.branovo.spark.activity.VideoPlayerActivity;
import com.branovo.spark.fragment.AttentionFragment;
import com.branovo.spark.view.photoview.PhotoView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 媒体: 看大图、播放视频、打开外链(媒体经应用的七牛上传到替身服务器)
 */
public class MediaTest extends SparkTestCase {

	/** 以当前用户发一篇帖子, blocks 为 PostEdit 形状的内容块, 返回帖子 id */
	private static int post(String title, List<Map<String, Object>> blocks) throws Exception {
		// Blocks are numbered 1, 2, 3 in list order; this mutates each map, which is why block
		// returns a mutable HashMap.
		for (int i = 0; i < blocks.size(); i++) {
			blocks.get(i).put("sort", i + 1);
		}
		Map<String, Object> thread = Map.of("title", title, "source", 1, "interest", List.of(), "list", blocks);
		// The reply's "id" field is the new thread id.
		return appRequest("thread/add/", new HashMap<>(Map.of("thread", thread))).getInt("id");
	}

	private static Map<String, Object> block(int type, String key, int width, int height) {
		// Width and height are sent as strings such as "190"; the tests use type 2 for images and
		// 3 for video.
		return new HashMap<>(Map.of("type", type, "url", key, "width", "" + width, "height", "" + height, "description", ""));
	}

	/** 打开帖子详情, 返回内容列表第一个 id 可见的行 */
	private static View rowWith(FinalPagePostActivity page, int id) {
		ListView list = page.findViewById(R.id.lv_post_content);
		// A one-element array lets the polling lambda store the found row.
		View[] row = {null};
		waitFor("post content", () -> {
			// The adapter can be null or empty until the post loads; the scan stops at the first
			// row whose view with that id is visible.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() && row[0] == null; i++) {
				View v = list.getAdapter().getView(i, null, list);
				if (v != null && v.findViewById(id) != null && v.findViewById(id).getVisibility() == View.VISIBLE) {
					row[0] = v;
				}
			}
			return row[0] != null;
		});
		// The view inside the row is returned, not the row itself, so callers can click it
		// directly.
		return row[0].findViewById(id);
	}

	private static FinalPagePostActivity openPost(int id) {
		return open(FinalPagePostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FinalPagePostActivity.class).putExtra("threadid", id));
	}

	private static void touch(View v, int action) {
		// Down time and event time are the same instant, and the event lands at (10, 10) with no
		// meta state.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void bigImagesPageTapCloseAndLongPressSave() throws Exception {
		signUp(newPhone(), "secret1");
		List<Map<String, Object>> blocks = new ArrayList<>();
		// Two images of different sizes make a two-page pager: opening the first shows "1/2", and
		// moving to page 1 shows "2/2".
		blocks.add(block(2, uploadPng(190, 120), 190, 120));
		String second = uploadPng(700, 400);
		blocks.add(block(2, second, 700, 400));
		FinalPagePostActivity page = openPost(post("两张图片的帖子", blocks));
		rowWith(page, R.id.iv_image_item).performClick();
		ShowBigImageActivity big = next(page, ShowBigImageActivity.class);
		assertEquals("1/2", big.getTitleBar().getTitleTextButton().getText().toString());
		ViewPager pager = big.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		assertEquals("2/2", big.getTitleBar().getTitleTextButton().getText().toString());
		PhotoView image = null;
		// The pager keeps several pages as children, so the second image is found by its tag
		// containing its upload key.
		for (int i = 0; i < pager.getChildCount(); i++) {
			PhotoView v = pager.getChildAt(i).findViewById(R.id.image_big);
			if (String.valueOf(v.getTag()).contains(second)) {
				image = v;
			}
		}
		// An effectively final copy is needed for use inside the lambda.
		PhotoView shown = image;
		advance(100);
		waitFor("big image", () -> shown.getmImageContainer() != null && shown.getmImageContainer().getBitmap() != null);

		// A down, then 1000 ms on the clock, then an up counts as a long press and brings up the
		// save dialog.
		touch(image, MotionEvent.ACTION_DOWN);
		advance(1000);
		touch(image, MotionEvent.ACTION_UP);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("保存成功", toast());
		// Saving announces the file with a media-scanner broadcast, and the file it names must not
		// be empty.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(b -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction())).findFirst().get();
		assertTrue(new File(scan.getData().getPath()).length() > 0);

		// A down and up with no time between them is a tap, which closes the page once 500 ms
		// pass.
		touch(image, MotionEvent.ACTION_DOWN);
		touch(image, MotionEvent.ACTION_UP);
		advance(500);
		assertTrue(big.isFinishing());
	}

	/** 设备上能播放的片源: 一分钟 */
	private static void playable(String source) {
		// MediaInfo takes a duration of 60000 ms and a preparation delay of 0, so the shown time
		// reads 01:00.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** 打开播放页, 等到表面建好、开始播放 */
	private static MediaPlayer play(VideoPlayerActivity player) {
		SurfaceView surface = player.findViewById(R.id.surfaceView);
		SurfaceHolder holder = surface.getHolder();
		// The fake holder creates no real surface, so each registered callback is told by hand
		// that the surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		waitFor("playing", () -> {
			advance(10);
			// The player is a private field read by reflection, and the poll keeps advancing the
			// clock until it reports playing.
			MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
			return mp != null && mp.isPlaying();
		});
		return ReflectionHelpers.getField(player, "mediaPlayer");
	}

	@Test
	public void videoPlaysPausesSeeksAndSwitchesQuality() throws Exception {
		signUp(newPhone(), "secret1");
		String key = upload("\0\0\0\u0018ftypmp42\0\0\0\0mp42isom".getBytes("ISO-8859-1"), "video");
		Map<String, Object> video = block(3, key, 640, 360);
		FinalPagePostActivity page = openPost(post("一段视频的帖子", new ArrayList<>(List.of(video))));
		rowWith(page, R.id.iv_play).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// Both the normal and the high URL must be derived from the uploaded key, and both are
		// registered before the player is built.
		String normal = intent.getStringExtra("NORMAL_VIDEO_URL"), high = intent.getStringExtra("HIGH_VIDEO_URL");
		assertTrue(normal.contains(key) && high.contains(key));
		playable(normal);
		playable(high);
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		VideoPlayerActivity player = controller.get();
		MediaPlayer mp = play(player);
		ShadowMediaPlayer shadow = Shadow.extract(mp);
		// Playback starts on the normal-quality source.
		assertEquals(DataSource.toDataSource(normal), shadow.getDataSource());
		assertEquals("00:00/01:00", ((TextView) player.findViewById(R.id.time_text)).getText().toString());

		// The play button pauses and shows the cover, and the cover's image resumes playback.
		click(player, R.id.play_button);
		assertTrue(!mp.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.coverView).getVisibility());
		click(player, R.id.playImage);
		assertTrue(mp.isPlaying());

		SeekBar seek = player.findViewById(R.id.seekBar);
		// Half the bar's max maps to half of 60000 ms; the window up to 31000 allows for a little
		// playback after the seek.
		seek.setProgress(seek.getMax() / 2);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		advance(10);
		assertTrue(mp.getCurrentPosition() >= 30000 && mp.getCurrentPosition() < 31000);

		// The shadow belongs to the same MediaPlayer, so switching to HD must reuse that player
		// with a new source and keep it playing.
		click(player, R.id.high_button);
		waitFor("HD", () -> {
			advance(10);
			return DataSource.toDataSource(high).equals(shadow.getDataSource()) && mp.isPlaying();
		});
		// The lifecycle is run to destroy so the player is released.
		controller.pause().stop().destroy();
	}

	/** 作业 27: 帖子里的外链块与关注页里帖子的外链视频都以 ACTION_VIEW 打开(帖子是种子数据里管理员发的) */
	@Test
	public void linkBlockAndFollowedOutsideLinkOpenInViewer() throws Exception {
		// The seeded guide post is found by searching its title and taking the first thread hit.
		HomeActivity home = signUp(newPhone(), "secret1");
		JSONObject found = appRequest("search/info/", new HashMap<>(Map.of("search", "Spark使用指南", "page", 1)))
				.getJSONObject("search").getJSONObject("thread").getJSONArray("list").getJSONObject(0);
		FinalPagePostActivity page = openPost(found.getInt("id"));
		rowWith(page, R.id.ll_out_link_content).performClick();
		Intent link = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.com/guide", link.getDataString());
		// Following the post's author (type 1) puts the post into the attention tab's feed.
		appRequest("user/followuser/", new HashMap<>(Map.of("userid", found.getJSONObject("user").getInt("id"), "type", 1)));
		click(home, R.id.btn_container_attention);
		advance(100);
		AttentionFragment follow = (AttentionFragment) home.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof AttentionFragment).findFirst().get();
		ListView rows = follow.getView().findViewById(R.id.lv_attention);
		waitFor("followed post", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		// A fresh view of the first feed row is built and its link text is clicked.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.single_linke_text).performClick();
		Intent outside = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://www.example.com/video", outside.getDataString());
	}

	@Test
	public void videoPlaysLocalFileAndRefusesNoUrl() throws Exception {
		// A local file source gets no quality switch, so the HD button is hidden.
		File file = File.createTempFile("clip", ".mp4");
		Files.write(file.toPath(), new byte[] {0, 0, 0, 24});
		playable(file.getPath());
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("LOCAL_VIDEO_URL", file.getPath())).setup();
		MediaPlayer mp = play(controller.get());
		assertEquals(DataSource.toDataSource(file.getPath()), ((ShadowMediaPlayer) Shadow.extract(mp)).getDataSource());
		assertEquals(View.GONE, controller.get().findViewById(R.id.high_button).getVisibility());
		// 切到后台再回来: 表面销毁又重建, 接着用原来的播放器
		controller.pause().stop();
		SurfaceView surface = controller.get().findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(surface.getHolder());
		}
		controller.restart().resume();
		// play fires surfaceCreated again after the restart, and the player must be the same
		// instance as before.
		play(controller.get());
		Thread.sleep(500);
		advance(10);
		assertSame(mp, ReflectionHelpers.getField(controller.get(), "mediaPlayer"));
		controller.pause().stop().destroy();

		// With no video URL in the intent the player refuses and shows a toast.
		open(VideoPlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class));
		assertEquals("此视频无法播放！", toast());
	}
}
