/*
 * Drives the message screens end to end for two freshly registered users: one user's server
 * requests create comments, praise, letters and admin notices, and the other user's screens are
 * then opened and checked. Every test depends on the @Before order, where the second sign-up
 * leaves B as the current login, so each test calls loginAs before it posts anything. The helpers
 * below wait on adapters, scroll a ListView so a row has a child view, and follow the left-menu
 * path from home into the message center. The push tests call the app's push message handler
 * directly and read back what it posted.
 */
package com.branovo.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branovo.spark.activity.CommentActivity;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.HomeActivity;
import com.branovo.spark.activity.MessageManagerActivity;
import com.branovo.spark.activity.NotifictionDetailActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.activity.PraiseActivity;
import com.branovo.spark.activity.PrivateChatActivity;
import com.branovo.spark.activity.PrivateLetterListActivity;
import com.branovo.spark.activity.SplashActivity;
import com.branovo.spark.activity.SystemNoticeActivity;
import com.branovo.spark.model.LeftMenuItem;
import com.branovo.spark.model.LoginUser;
import com.branovo.spark.util.SparkConstant;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息: 消息中心、系统通知、评论、赞、私信、推送(jobs 39-44); A 是被测用户, B 是另一个用户
 */
public class MessageTest extends SparkTestCase {
	/**
	 * Each is captured right after its signUp, because SparkConstant.userInfo is replaced by the
	 * next sign-up.
	 */
	private LoginUser mA, mB;

	@Before
	public void twoUsers() {
		signUp(newPhone(), "secretA");
		mA = SparkConstant.userInfo;
		signUp(newPhone(), "secretB");
		mB = SparkConstant.userInfo;
		appRequest("user/messagecount/", new HashMap<>()); // 等首页的自动登录回调先到
	}

	/** 当前用户发一个文字帖, 返回帖子 id */
	private static int post(String title) {
		// Thread body with a single text block; type 1 marks it as text.
		Map<String, Object> text = map("type", 1, "content", title + "的正文", "sort", 1);
		try {
			// The request's "id" field is the new thread id, and a JSONException from reading it
			// fails the test through AssertionError.
			return appRequest("thread/add/", map("thread", map("title", title, "source", 1, "interest", new ArrayList<>(), "list", List.of(text)))).getInt("id");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static ListView list(Activity a, int id, int count) {
		ListView list = a.findViewById(id);
		// The adapter can be null until the screen's first response arrives, so the null check
		// comes before getCount; "at least" lets extra rows be present.
		waitFor("list of " + count, () -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
		return list;
	}

	/** 列表第 position 项的行视图(先滚到它) */
	private static View row(ListView list, int position) {
		// ListView only holds children for visible rows, so the position is scrolled into view
		// first and then mapped to a child index relative to getFirstVisiblePosition.
		list.setSelection(position);
		advance(10);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A 打开首页, 从左侧菜单进入消息中心 */
	private static MessageManagerActivity messageCenter(int total) {
		HomeActivity home = open(HomeActivity.class, new Intent());
		// Position 1 of the left menu's adapter is the message entry; its LeftMenuItem carries the
		// unread total and the dot flag.
		ListView menu = home.getFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.lv_menu);
		LeftMenuItem item = (LeftMenuItem) menu.getAdapter().getItem(1);
		// Clicking before the count arrives would open the center with stale data, so the wait
		// checks the exact total and isShow together.
		waitFor("unread " + total, () -> item.msgNum == total && item.isShow);
		menu.performItemClick(null, 1, 1);
		return next(home, MessageManagerActivity.class);
	}

	@Test
	public void messageCenterShowsUnreadCountsAndClearsThemRowByRow() {
		loginAs(mA);
		int thread = post("A的帖子");
		loginAs(mB);
		appRequest("thread/addcomment/", map("threadid", thread, "parentid", 0, "content", "B的评论"));
		appRequest("thread/clickpraise/", map("threadid", thread));
		appRequest("user/sendmessage/", map("userid", mA.id, "content", "你好"));
		loginAs(mA);
		// Six unread: the three notices every new user starts with (see the next test), plus B's
		// comment, praise and letter.
		MessageManagerActivity center = messageCenter(3 + 1 + 1 + 1);
		// Each triple holds the clickable row, its red count dot and its arrow; the dot and arrow
		// swap visibility once the row is opened.
		int[][] rows = {{R.id.rl_sys_msg, R.id.iv_system_dot, R.id.iv_sys_msg_arrow}, {R.id.rl_comment, R.id.iv_comment_dot, R.id.iv_comment_arrow},
				{R.id.rl_private_letter, R.id.iv_letter_dot, R.id.iv_private_letter_arrow}, {R.id.rl_praise, R.id.iv_praise_dot, R.id.iv_praise_arrow}};
		String[] counts = {"3", "1", "1", "1"};
		Class<?>[] screens = {SystemNoticeActivity.class, CommentActivity.class, PrivateLetterListActivity.class, PraiseActivity.class};
		for (int i = 0; i < rows.length; i++) {
			TextView dot = center.findViewById(rows[i][1]);
			assertEquals(View.VISIBLE, dot.getVisibility());
			assertEquals(counts[i], dot.getText().toString());
			assertEquals(View.GONE, center.findViewById(rows[i][2]).getVisibility());
			click(center, rows[i][0]);
			// getNextStartedActivity removes the intent it returns, so each loop pass sees only
			// the activity started by its own click.
			assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
			assertEquals(View.GONE, dot.getVisibility());
			assertEquals(View.VISIBLE, center.findViewById(rows[i][2]).getVisibility());
		}
	}

	@Test
	public void systemNoticeOpensItsDetailWithAWorkingLink() {
		loginAs(mA);
		SystemNoticeActivity notices = open(SystemNoticeActivity.class, new Intent());
		ListView list = list(notices, R.id.notice_listview, 3);
		assertEquals(3, list.getAdapter().getCount());
		int rules = -1;
		// The order of the three starting notices isn't fixed, so the loop searches for the one
		// whose summary carries the rules link; if none matches, rules stays -1 and the following
		// row lookup fails.
		for (int i = 0; i < 3; i++) {
			if (text(row(list, i), R.id.admin_summary).contains("http://www.example.com/rules")) {
				rules = i;
			}
		}
		assertEquals("Spark小助手", text(row(list, rules), R.id.admin_name));
		list.performItemClick(row(list, rules), rules, rules);
		NotifictionDetailActivity detail = next(notices, NotifictionDetailActivity.class);
		TextView title = detail.findViewById(R.id.title);
		waitFor("notice detail", () -> title.getText().length() > 0);
		assertEquals("社区公约", title.getText().toString());
		assertEquals("Spark小助手", text(detail.getWindow().getDecorView(), R.id.username));
		TextView summary = detail.findViewById(R.id.summary);
		// The summary is checked as a Spanned with exactly one ClickableSpan, and firing it must
		// start an ACTION_VIEW intent carrying the link text.
		ClickableSpan[] links = ((Spanned) summary.getText()).getSpans(0, summary.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(summary);
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/rules", view.getDataString());
	}

	@Test
	public void noticeOfEachKindReachesItsAuthorAndOpens() throws Exception {
		loginAs(mA);
		int thread = post("春游");
		JSONObject topic = appRequest("home/index/", map()).getJSONObject("topic").getJSONArray("list").getJSONObject(0);
		// 后台管理界面(替身)的各个操作, 依次产生 type 1 到 6 的通知
		appRequest("admin/message/", map("userid", mA.id, "title", "给A", "content", "你的帖子很好"));
		appRequest("admin/focus/", map("threadid", thread));
		appRequest("admin/topic/", map("threadid", thread, "topicid", topic.getInt("id")));
		appRequest("admin/integral/", map("threadid", thread, "integral", 5, "description", "内容充实"));
		appRequest("admin/essence/", map("threadid", thread, "description", "图文并茂"));
		appRequest("admin/editor/", map("threadid", thread, "result", 1, "description", "修改合理"));
		SystemNoticeActivity notices = open(SystemNoticeActivity.class, new Intent());
		// Nine rows: the six admin notices made above plus the three starting notices.
		ListView list = list(notices, R.id.notice_listview, 6 + 3);
		// Newest first: position 0 is the editor result, the last admin action, and position 4 the
		// focus notice; the admin message sits at position 5.
		String[] texts = {"修改申请已通过。理由：修改合理", "已经被Spark小助手设为精华帖。理由：图文并茂", "已经被Spark小助手加了5分。理由：内容充实",
				"已经被推荐到：" + topic.getString("name") + "选题", "已被推荐到焦点图"};
		for (int i = 0; i < texts.length; i++) {
			// The title inside the summary is quoted with a trailing space, so 春游 shows as "春游 ".
			assertEquals("您的帖子 \"春游 \"" + texts[i], text(row(list, i), R.id.msg_summary));
			list.performItemClick(row(list, i), i, i);
			assertEquals(thread, next(notices, FinalPagePostActivity.class).getIntent().getIntExtra("threadid", 0));
		}
		assertEquals("你的帖子很好", text(row(list, 5), R.id.admin_summary));
		// 显示过 type 6 通知的行复用来显示 type 1 通知时, 时间仍在
		assertEquals(View.VISIBLE, list.getAdapter().getView(5, row(list, 0), list).findViewById(R.id.time).getVisibility());
		list.performItemClick(row(list, 5), 5, 5);
		TextView title = next(notices, NotifictionDetailActivity.class).findViewById(R.id.title);
		waitFor("notice detail", () -> "给A".equals(title.getText().toString()));
	}

	@Test
	public void commentsReceivedLoadTheLastPageAndAReplyShowsUnderSent() {
		loginAs(mA);
		int thread = post("A的帖子");
		loginAs(mB);
		for (int i = 1; i <= 21; i++) {
			appRequest("thread/addcomment/", map("threadid", thread, "parentid", 0, "content", "评论" + i));
		}
		loginAs(mA);
		CommentActivity comments = open(CommentActivity.class, new Intent());
		// The adapter holds one extra entry at position 0 ahead of the comments, and the first
		// page brings 20 of the 21 comments, newest first, so position 1 is 评论21.
		ListView list = list(comments, R.id.lv_comment, 1 + 20);
		assertEquals("评论21", text(row(list, 1), R.id.content));
		// Scrolling to the last loaded comment starts page 2; a footer count of 0 marks the end of
		// loading.
		row(list, 20);
		waitFor("page 2", () -> list.getAdapter().getCount() == 1 + 21 && list.getFooterViewsCount() == 0);
		assertEquals("评论1", text(list.getAdapter().getView(21, null, list), R.id.content));

		// An empty send is refused with a toast before any request.
		click(comments, R.id.tv_send);
		assertEquals("请输入评论内容", toast());
		// Replying to the newest comment puts B's name into the input hint, and the sent reply
		// then shows 评论21 as the text it answers.
		row(list, 1).findViewById(R.id.tv_reply).performClick();
		assertEquals("回复：" + mB.name, ((TextView) comments.findViewById(R.id.et_chat_content)).getHint().toString());
		type(comments, R.id.et_chat_content, "谢谢B");
		click(comments, R.id.tv_send);
		// The reply is added to the received list in place: 1 + 22 entries, with the reply at
		// position 1.
		waitFor("reply shown", () -> list.getAdapter().getCount() == 1 + 22);
		View mine = row(list, 1);
		assertEquals("谢谢B", text(mine, R.id.content));
		assertEquals("评论21", text(mine, R.id.replay_descript));

		comments.getTitleBar().getTitleTextButton().performClick();
		// The title button opens a popup window, and rb_send inside it switches the list to
		// comments A has sent.
		View menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.rb_send).performClick();
		list.scrollListBy(400); // 应答到达前滑动列表
		// Only the single reply was sent by A, so the sent view holds 1 + 1 entries.
		waitFor("sent comments", () -> list.getAdapter().getCount() == 1 + 1);
		assertEquals("谢谢B", text(row(list, 1), R.id.content));
	}

	@Test
	public void praiseListShowsWhoPraised() {
		loginAs(mA);
		int thread = post("A的帖子");
		loginAs(mB);
		appRequest("thread/clickpraise/", map("threadid", thread));
		loginAs(mA);
		PraiseActivity praises = open(PraiseActivity.class, new Intent());
		ListView list = list(praises, R.id.praise_listview, 1);
		View row = row(list, 0);
		assertEquals(mB.name, text(row, R.id.name));
		assertEquals("赞了这个帖子", text(row, R.id.textView3));
		assertEquals("A的帖子", text(row, R.id.post_title));
		// Tapping the avatar opens the praiser's user page and passes B's id as "userid".
		row.findViewById(R.id.imageView).performClick();
		Intent user = shadowOf(praises).getNextStartedActivity();
		assertEquals(OtherPageActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(mB.id, user.getIntExtra("userid", 0));
	}

	@Test
	public void privateLetterReachesTheOtherUserWithItsUnreadCount() {
		loginAs(mA);
		// The chat screen gets the other user's id and name as extras; advance lets its first load
		// finish before the empty-send check.
		PrivateChatActivity chat = open(PrivateChatActivity.class,
				new Intent().putExtra("userid", mB.id).putExtra("name", mB.name));
		advance(10);
		click(chat, R.id.tv_send);
		assertEquals("请输入私信内容", toast());
		type(chat, R.id.et_chat_content, "你好B");
		click(chat, R.id.tv_send);
		ListView sent = list(chat, R.id.chat_listView, 1);
		// A's own message is drawn in the row's "to" part, while the receiver below sees it in the
		// "from" part.
		assertEquals("你好B", text(row(sent, 0).findViewById(R.id.to), R.id.content));

		loginAs(mB);
		// B starts with the same three notices, plus A's letter.
		MessageManagerActivity center = messageCenter(3 + 1);
		assertEquals("1", ((TextView) center.findViewById(R.id.iv_letter_dot)).getText().toString());
		PrivateLetterListActivity letters = open(PrivateLetterListActivity.class, new Intent());
		ListView list = list(letters, R.id.lv_letter, 1);
		assertEquals(mA.name, text(row(list, 0), R.id.name));
		assertEquals("你好B", text(row(list, 0), R.id.summary));
		list.performItemClick(row(list, 0), 0, 0);
		PrivateChatActivity reply = next(letters, PrivateChatActivity.class);
		ListView thread = list(reply, R.id.chat_listView, 1);
		assertEquals("你好B", text(row(thread, 0).findViewById(R.id.from), R.id.content));
		// The chat title shows the other party's name, here the sender A.
		assertEquals(mA.name, reply.getTitleBar().getTitleTextButton().getText().toString());
	}

	/** 推送替身把一条自定义消息交给应用设置的处理器 */
	private static Notification push(String custom) {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first makes sure get(0) below is the notification from this push, and an empty
		// list means the handler posted nothing.
		manager.cancelAll();
		UMessage msg = new UMessage();
		msg.custom = custom;
		// The message's custom field carries JSON with title, typeid and other fields, and is
		// passed straight to the handler the app registered on PushAgent.
		PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, msg);
		advance(10);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		return all.isEmpty() ? null : all.get(0);
	}

	private static void onTop(String pkg) {
		// Only the package of topActivity counts; the ".Top" class name only fills out the
		// ComponentName.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Top");
		ShadowActivityManager am = shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
		am.setTasks(List.of(task));
	}

	@Test
	public void pushShowsEachTypeAndRefreshesHomeUnreadCount() {
		loginAs(mA);
		// 没有任务(界面都已关闭, 进程还在): 不在前台, 点通知打开启动页
		Notification failed = push("{\"title\":\"标题7\",\"typeid\":7}");
		assertEquals("抱歉，您的帖子发布失败", failed.tickerText.toString());
		Intent tap = shadowOf(failed.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		// typeid 9 yields no notification at all, so push returns null.
		assertNull(push("{\"title\":\"未知\",\"typeid\":9}"));
		// Requesting page 1 of system notices comes before the home screen opens; the wait below
		// then expects left_drawer1, the logo with no unread mark.
		appRequest("user/system/", map("page", 1));
		// With a task from the app's own package on top, the app counts as foreground, and the
		// pushes below come without a contentIntent.
		onTop(RuntimeEnvironment.getApplication().getPackageName());
		HomeActivity home = open(HomeActivity.class, new Intent());
		View logo = home.getTitleBar().getLogoView();
		waitFor("no unread", () -> logo.getVisibility() == View.VISIBLE
				&& shadowOf(home.getTitleBar().getLogoView().getDrawable()).getCreatedFromResId() == R.drawable.left_drawer1);
		loginAs(mB);
		appRequest("user/sendmessage/", map("userid", mA.id, "content", "你好"));
		loginAs(mA);

		String user = "\"user\":{\"name\":\"小明\"}", thread = "\"thread\":{\"title\":\"春游\"}";
		// Columns: typeid, message template with {0} and {1} slots, extra JSON fields, and the
		// expected text; {0} takes the user name, or the thread title wrapped in << >> when there
		// is no user, and {1} takes the thread title or the "commont" content, so type 2 gives
		// 小明推荐了<<春游>>.
		String[][] types = {{"1", "{0}关注了你", user, "小明关注了你"}, {"2", "{0}推荐了{1}", user + "," + thread, "小明推荐了<<春游>>"},
				{"3", "{0}收藏了{1}", user + "," + thread, "小明收藏了<<春游>>"},
				{"4", "{0}回复了你: {1}", user + ",\"commont\":{\"content\":\"好\"}", "小明回复了你: 好"},
				{"5", "{0}入选专题", thread, "<<春游>>入选专题"}, {"6", "{0}上了焦点图", thread, "<<春游>>上了焦点图"}};
		for (String[] t : types) {
			Notification n = push("{\"title\":\"标题" + t[0] + "\",\"publishdate\":\"10:00\",\"typeid\":" + t[0]
					+ ",\"message\":\"" + t[1] + "\"," + t[2] + "}");
			assertNotNull("type " + t[0], n);
			assertEquals("标题" + t[0], n.tickerText.toString());
			// The custom RemoteViews is inflated into a throwaway FrameLayout so its text and time
			// fields can be read.
			View shown = n.contentView.apply(home, new FrameLayout(home));
			assertEquals(t[3], text(shown, R.id.notification_text));
			assertEquals("10:00", text(shown, R.id.notification_time));
			assertNull(n.contentIntent);
		}
		// B's letter from before is now unread, so the home logo switches to left_drawer.
		waitFor("unread shown", () -> shadowOf(home.getTitleBar().getLogoView().getDrawable()).getCreatedFromResId() == R.drawable.left_drawer);
	}
}
