/*
 * Drives the post detail screen against the running backend and checks what it shows and does.
 * Helpers create posts with the same thread/add/ request the app uses, register extra users whose
 * tokens act for them, and move posts into or out of a topic. Each test then opens
 * FinalPagePostActivity and checks its list rows, the more panel, toasts and the activities it
 * starts. Server calls go through appRequest, and UI steps go through open, click, type and
 * waitFor from SparkTestCase. Every test begins with signUp so that those requests carry a
 * logged-in user. New posts are found again by reading entry 0 of a server list, which is taken to
 * be the newest.
 */
package com.branovo.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.InterestListActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.activity.PostCommentActivity;
import com.branovo.spark.activity.PostPraiseActivity;
import com.branovo.spark.activity.TopicListActivity;
import com.branovo.spark.activity.WebActivity;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.SparkUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.weixin.media.CircleShareContent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 帖子: 阅读、评论、评论列表、点赞、点赞的人、收藏、分享与删除(jobs.md 18-24)
 */
public class PostTest extends SparkTestCase {

	/** 如上传服务那样经 thread/add 发帖, blocks 为 PostEdit 的字段; 返回帖子 id */
	@SafeVarargs
	private static int post(String title, List<Object> interests, Map<String, Object>... blocks) throws Exception {
		// Block 1 is always a text body built from the title, so later checks expect title + "的正文"
		// in row 1; the caller's blocks follow it.
		List<Object> list = new ArrayList<>();
		list.add(map("type", 1, "content", title + "的正文", "sort", 1));
		for (int i = 0; i < blocks.length; i++) {
			// Sort values continue from 2 in argument order, so two blocks get 2 and 3. The
			// caller's maps are changed in place.
			blocks[i].put("sort", i + 2);
			list.add(blocks[i]);
		}
		appRequest("thread/add/", map("thread", map("list", list, "title", title, "source", 1, "interest", interests)));
		// The id is not taken from the add call. It is read from the current user's own thread
		// list, using entry 0 as the post just made.
		return appRequest("user/info/", map("userid", SparkConstant.userInfo.id)).getJSONObject("thread").getJSONArray("list").getJSONObject(0).getInt("id");
	}

	private static int textPost(String title) throws Exception {
		return post(title, new ArrayList<>());
	}

	/** 另一个用户注册, 返回其 token */
	private static String otherUser() throws Exception {
		String phone = newPhone();
		// The code is requested first so that smsCode(phone) has one to return for the register
		// call.
		appRequest("user/identifyingcode/", map("phonenumber", phone, "type", 1));
		// Only the token is kept; callers pass it as usertoken to act as this user.
		return appRequest("user/register/", map("phonenumber", phone, "identifyingcode", smsCode(phone), "userpwd", "pw", "usertoken", ""))
				.getJSONObject("user").getString("token");
	}

	/** 后台管理界面(替身): 帖子收入或移出第一个话题 */
	private static void toTopic(int id, int type) throws Exception {
		// This always picks the first home-page topic, so adding (type 1) and later removing (type
		// 0) hit the same topic while that order holds.
		int topic = appRequest("home/index/", map()).getJSONObject("topic").getJSONArray("list").getJSONObject(0).getInt("id");
		appRequest("admin/topic/", map("threadid", id, "topicid", topic, "type", type));
	}

	private static FinalPagePostActivity openPost(int id) {
		FinalPagePostActivity a = open(FinalPagePostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FinalPagePostActivity.class).putExtra("threadid", id));
		ListView list = a.findViewById(R.id.lv_post_content);
		// Waits for the header plus at least one more row, so the row(a, i) calls that follow find
		// content.
		waitFor("post loaded", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return a;
	}

	/** 帖子页的第 i 行(0 为帖子头) */
	private static View row(Activity a, int i) {
		ListView list = a.findViewById(R.id.lv_post_content);
		// Builds a fresh view from the adapter rather than reading an on-screen child, so rows off
		// screen can be checked. The view is a snapshot and must be fetched again to see later
		// changes.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String info(Activity a) {
		return text(row(a, 0), R.id.text_info);
	}

	/** 弹出"更多"面板 */
	private static Dialog more(Activity a) {
		click(a, R.id.ib_search);
		// The more panel is taken to be the newest dialog once ib_search has been tapped.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void readPostShowsBlocksTagsAdminPartsAndRefreshes() throws Exception {
		signUp(newPhone(), "pw123456");
		int interest = appRequest("interest/list/", map()).getJSONObject("cate").getJSONArray("list").getJSONObject(0)
				.getJSONObject("interest").getJSONArray("list").getJSONObject(0).getInt("id");
		// An image and a video are uploaded so that the post gets text, image and video blocks.
		String image = uploadPng(64, 48);
		String token = appRequest("home/qiniutoken/", map()).getJSONObject("token").getString("video");
		// Uses a one-element array so the upload callback lambda can store the returned key.
		String[] video = {null};
		SparkUtil.newUploadManager().put("\0\0\0\u0014ftypisom\0\0\0\0isom".getBytes("ISO-8859-1"), null, token,
				(k, i, response) -> video[0] = response.optString("key"), null);
		waitFor("video upload", () -> video[0] != null);
		// The image block (type 2) and the video block (type 3) become rows 2 and 3, after the
		// text body in row 1.
		int id = post("读帖", List.of(interest), map("type", 2, "url", image, "width", "64", "height", "48", "description", "图注"),
				map("type", 3, "url", video[0], "width", "0", "height", "0", "description", ""));
		// The topic entry and the admin comment make the header show its source and operation
		// parts, and they add rows 5 and 6.
		toTopic(id, 1);
		appRequest("admin/comment/", map("threadid", id, "content", "管理员点评"));
		FinalPagePostActivity a = openPost(id);
		View head = row(a, 0);
		assertEquals("读帖", text(head, R.id.tv_title));
		assertEquals(SparkConstant.userInfo.name, text(head, R.id.tv_user_name));
		assertEquals(View.VISIBLE, head.findViewById(R.id.image_source).getVisibility());
		assertEquals(View.VISIBLE, head.findViewById(R.id.bt_see_operation).getVisibility());
		assertEquals("读帖的正文", text(row(a, 1), R.id.tv_post_text));
		assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.iv_image_item).getVisibility());
		assertEquals("图注", text(row(a, 2), R.id.tv_text_describe));
		assertEquals(View.VISIBLE, row(a, 3).findViewById(R.id.rl_post_video).getVisibility());
		// Row 4 is the praise row, which still has no praises.
		assertEquals(View.VISIBLE, row(a, 4).findViewById(R.id.no_praise_tips).getVisibility());
		assertEquals(View.VISIBLE, row(a, 5).findViewById(R.id.ll_admin_oper).getVisibility());
		// The operation list has one row more than the single topic move made above.
		assertEquals(1, ((ListView) row(a, 5).findViewById(R.id.lv_operation)).getAdapter().getCount() - 1);
		assertEquals(1, ((ListView) row(a, 6).findViewById(R.id.lv_admin_comment)).getAdapter().getCount());
		((ViewGroup) head.findViewById(R.id.topic_line)).getChildAt(0).performClick();
		Intent topic = shadowOf(a).getNextStartedActivity();
		assertEquals(TopicListActivity.class.getName(), topic.getComponent().getClassName());
		((ViewGroup) head.findViewById(R.id.interest_line)).getChildAt(0).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(InterestListActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(interest, in.getIntExtra("interestid", 0));
		// 另一帖子打开时广播它的计数, 不能改写本帖
		openPost(textPost("另一帖"));
		// The one comment can only be the admin comment, since it is the only comment made so far;
		// the one view comes from the first openPost.
		assertEquals("1 点击 / 1 评论 / 0 赞", info(a));
		appRequest("thread/addcomment/", map("threadid", id, "parentid", 0, "content", "新评论"));
		// Calling the pull-to-refresh callback directly reloads the post. The reload counts as a
		// second view and picks up the new comment, which gives 2 and 2.
		a.onHeaderRefresh((PullToRefreshView) a.findViewById(R.id.mPullToRefreshView));
		waitFor("refreshed", () -> info(a).equals("2 点击 / 2 评论 / 0 赞"));
	}
	@Test
	public void commentFromThePostBox() throws Exception {
		signUp(newPhone(), "pw123456");
		FinalPagePostActivity a = openPost(textPost("评论帖"));
		TextView send = a.findViewById(R.id.tv_send);
		View box = a.findViewById(R.id.ll_final_page);
		// Laying the box out tall and then short acts like the keyboard opening. While the
		// keyboard is up, the send view shows the send label instead of a count.
		box.layout(0, 0, 480, 800);
		box.layout(0, 0, 480, 400);
		assertEquals(a.getString(R.string.send), send.getText().toString());
		click(a, R.id.tv_send);
		// An empty box is refused at once with a toast, and nothing is sent.
		assertEquals("评论不能为空", toast());
		type(a, R.id.et_chat_content, "好帖");
		click(a, R.id.tv_send);
		// A successful comment shows a toast and changes the send view to the count, here 1.
		waitFor("commented", () -> "评论成功".equals(toast()) && send.getText().toString().equals("1 评"));
		assertTrue(info(a).contains("1 评论"));
		// 别的帖子的刷新广播不改这里的计数
		TopicListItem other = new TopicListItem();
		// id + 1 is some other thread, so its broadcast count of 7 must be ignored.
		other.id = a.getIntent().getIntExtra("threadid", 0) + 1;
		other.commentcount = 7;
		SparkUtil.sendRefreshBroadCast(a, other);
		// Advancing lets the broadcast be delivered before the check.
		advance(10);
		assertEquals("1 评", send.getText().toString());
		String host = SparkConstant.API_HOST;
		// The old host is kept for later. Requests now go to a local address where the connection
		// fails, which gives the network error toast.
		SparkConstant.API_HOST = "http://127.0.0.1:1/";
		type(a, R.id.et_chat_content, "再评");
		click(a, R.id.tv_send);
		waitFor("failure message", () -> "网络连接失败,请检查网络".equals(toast()));
		// 帖子没加载出来: 收起键盘时显示 0 评; 网络恢复后照常评论
		int toasts = ShadowToast.shownToastCount();
		FinalPagePostActivity failed = open(FinalPagePostActivity.class, new Intent(a.getIntent()));
		waitFor("load failed", () -> ShadowToast.shownToastCount() > toasts);
		View failedBox = failed.findViewById(R.id.ll_final_page);
		failedBox.layout(0, 0, 480, 800);
		failedBox.layout(0, 0, 480, 400);
		failedBox.layout(0, 0, 480, 800);
		assertEquals("0 评", ((TextView) failed.findViewById(R.id.tv_send)).getText().toString());
		// The host is restored before sending, which shows that a screen whose load failed can
		// still post comments.
		SparkConstant.API_HOST = host;
		type(failed, R.id.et_chat_content, "三评");
		click(failed, R.id.tv_send);
		waitFor("commented", () -> "评论成功".equals(toast()));
	}

	@Test
	public void commentListHotPagedReplyAndUpvote() throws Exception {
		signUp(newPhone(), "pw123456");
		int id = textPost("评论列表帖");
		// 21 comments is one more than a page of 20, so a second page exists.
		for (int i = 0; i < 21; i++) {
			appRequest("thread/addcomment/", map("threadid", id, "parentid", 0, "content", "评论" + i));
		}
		// With the newest first, index 19 on page 1 is the oldest of the first 20. An upvote from
		// another user makes it the single hot comment.
		int first = appRequest("thread/comment/", map("threadid", id, "page", 1)).getJSONObject("comment").getJSONArray("list").getJSONObject(19).getInt("id");
		appRequest("thread/commenttop/", map("commentid", first, "usertoken", otherUser()));
		FinalPagePostActivity a = openPost(id);
		click(a, R.id.tv_send);
		PostCommentActivity c = next(a, PostCommentActivity.class);
		ExpandableListView list = c.findViewById(R.id.el_comment);
		waitFor("comments", () -> list.getExpandableListAdapter() != null);
		// Group 0 holds the one hot comment, and group 1 holds the first page of 20 comments.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(20, list.getExpandableListAdapter().getChildrenCount(1));
		// Calling the footer callback directly loads page 2, which adds the 21st comment.
		c.onFooterLoad((PullToRefreshView) c.findViewById(R.id.mPullRefresh));
		waitFor("page 2", () -> list.getExpandableListAdapter().getChildrenCount(1) == 21);
		View row = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
		row.findViewById(R.id.reply).performClick();
		// Every comment was written by the signed-in user, so the reply hint names that user.
		assertEquals("回复：" + SparkConstant.userInfo.name, ((TextView) c.findViewById(R.id.et_chat_content)).getHint().toString());
		type(c, R.id.et_chat_content, "回复内容");
		click(c, R.id.tv_send);
		// The new reply is put at the top of group 1, which makes 22.
		waitFor("reply at top", () -> list.getExpandableListAdapter().getChildrenCount(1) == 22);
		// Index 0 on page 1 being the reply confirms that it was sent with a parent and is listed
		// first.
		JSONObject reply = appRequest("thread/comment/", map("threadid", id, "page", 1)).getJSONObject("comment").getJSONArray("list").getJSONObject(0);
		assertEquals("回复内容", reply.getString("content"));
		assertTrue(reply.has("parent"));
		// With the reply at index 0, index 1 is the newest top-level comment, which has no upvotes
		// yet.
		View top = list.getExpandableListAdapter().getChildView(1, 1, false, null, list);
		top.findViewById(R.id.clicktop_line).performClick();
		waitFor("upvoted", () -> "1".equals(text(top, R.id.top_count)));
		top.findViewById(R.id.clicktop_line).performClick();
		// There is no wait here, so the refusal toast must appear right away on the second tap.
		assertEquals("你已经顶过该评论了", toast());
	}

	@Test
	public void praiseThePost() throws Exception {
		signUp(newPhone(), "pw123456");
		int id = textPost("点赞帖");
		// Two screens of the same post are opened before any praise, so stale still shows the post
		// as unpraised after a praises it.
		FinalPagePostActivity a = openPost(id), stale = openPost(id);
		row(a, 2).findViewById(R.id.praise_line).performClick();
		waitFor("praised", () -> "已赞".equals(text(row(a, 2), R.id.praise_text)) && info(a).endsWith("1 赞"));
		// Once praised, the praise line stops taking taps.
		assertTrue(!row(a, 2).findViewById(R.id.praise_line).isClickable());
		// The stale screen still takes the tap, and the server refuses a second praise from the
		// same user.
		row(stale, 2).findViewById(R.id.praise_line).performClick();
		waitFor("refused", () -> "点赞失败，请稍后重试".equals(toast()));
	}

	@Test
	public void praisersPagedAndOpenUser() throws Exception {
		signUp(newPhone(), "pw123456");
		int id = textPost("很多赞");
		// Each of 21 other users praises once, which is one more than a page.
		for (int i = 0; i < 21; i++) {
			appRequest("thread/clickpraise/", map("threadid", id, "usertoken", otherUser()));
		}
		FinalPagePostActivity a = openPost(id);
		View has = row(a, 2).findViewById(R.id.has_praise);
		assertEquals("21人已赞", ((TextView) has).getText().toString());
		has.performClick();
		PostPraiseActivity p = next(a, PostPraiseActivity.class);
		ListView list = p.findViewById(R.id.lv_fans);
		// The footer row is subtracted so that only praisers are counted.
		waitFor("page 1", () -> list.getAdapter().getCount() - list.getFooterViewsCount() >= 20);
		// Advancing and then rechecking shows that page 2 does not load by itself.
		advance(500);
		assertEquals("only page 1 before scrolling", 20, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue("a praiser's row shows", list.getChildAt(0).getHeight() > 0);
		// Selecting row 19, the last row of page 1, is what starts the page-2 load.
		list.setSelection(19);
		waitFor("page 2", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 21);
		// Tapping position 0 opens that praiser's page with a positive userid.
		list.performItemClick(null, 0, 0);
		Intent user = shadowOf(p).getNextStartedActivity();
		assertEquals(OtherPageActivity.class.getName(), user.getComponent().getClassName());
		assertTrue(user.getIntExtra("userid", 0) > 0);
		// 再打开一次, 第 2 页加载失败: 收起底部
		has.performClick();
		PostPraiseActivity again = next(a, PostPraiseActivity.class);
		ListView praisers = again.findViewById(R.id.lv_fans);
		waitFor("page 1 again", () -> praisers.getAdapter().getCount() >= 20);
		// failOnce wraps the scroll so that the page-2 request it starts fails.
		failOnce(again, () -> praisers.setSelection(19));
		waitFor("footer removed", () -> praisers.getFooterViewsCount() == 0);
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		signUp(newPhone(), "pw123456");
		FinalPagePostActivity a = openPost(textPost("收藏帖"));
		Dialog d = more(a);
		TextView label = d.findViewById(R.id.collect_text);
		assertEquals("收藏", label.getText().toString());
		d.findViewById(R.id.collect_line).performClick();
		waitFor("favourite", () -> "取消收藏".equals(label.getText().toString()));
		// The server's favourite count confirms each toggle, not just the label.
		assertEquals(1, appRequest("thread/listbyfavorite/", map()).getJSONObject("thread").getInt("count"));
		d.findViewById(R.id.collect_line).performClick();
		waitFor("unfavourite", () -> "收藏".equals(label.getText().toString()));
		assertEquals(0, appRequest("thread/listbyfavorite/", map()).getJSONObject("thread").getInt("count"));
	}

	@Test
	public void shareCopyReportAndDelete() throws Exception {
		signUp(newPhone(), "pw123456");
		String other = otherUser();
		// The post is made with the other user's token, and home/index/ then lists it first.
		appRequest("thread/add/", map("usertoken", other, "thread", map("list", List.of(map("type", 1, "content", "别人的", "sort", 1)),
				"title", "别人的帖", "source", 2, "interest", new ArrayList<>())));
		int theirs = appRequest("home/index/", map()).getJSONObject("thread").getJSONArray("list").getJSONObject(0).getInt("id");
		FinalPagePostActivity a = openPost(theirs);
		Dialog d = more(a);
		// On another user's post delete is hidden and report shows; on one's own post it is the
		// other way round.
		assertEquals(View.GONE, d.findViewById(R.id.delete_line).getVisibility());
		d.findViewById(R.id.report_line).performClick();
		Intent report = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(SparkUtil.getReportUrl(a), report.getStringExtra("url"));
		int id = textPost("删除帖");
		FinalPagePostActivity mine = openPost(id);
		d = more(mine);
		assertEquals(View.GONE, d.findViewById(R.id.report_line).getVisibility());
		// All share targets are tapped. The share media left afterwards is from the last one, the
		// circle target.
		for (int share : new int[] {R.id.weibo_img, R.id.qqzone_img, R.id.qq_img, R.id.weixin_img, R.id.circle_img}) {
			d.findViewById(share).performClick();
		}
		CircleShareContent shared = (CircleShareContent) UMServiceFactory.getUMSocialService("com.umeng.share").getShareMedia();
		JSONObject thread = appRequest("thread/info/", map("threadid", id)).getJSONObject("thread");
		assertEquals("删除帖", shared.getTitle());
		// The shared text is a fixed prefix followed by the description that thread/info/ returns.
		assertEquals("分享自《乐享论坛》：" + thread.getString("description"), shared.getShareContent());
		assertEquals("http://m.forum-site.example/th/info?id=" + id, shared.getTargetUrl());
		assertEquals(thread.getJSONObject("image").getString("url"), shared.getShareImage().toUrl());
		d.findViewById(R.id.copy_line).performClick();
		assertEquals("已复制到剪贴板", toast());
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://m.forum-site.example/th/info?id=" + id, clip.getPrimaryClip().getItemAt(0).getText().toString());
		// While the post is in a topic, delete is refused with a toast that mentions the topic.
		toTopic(id, 1);
		deleteFrom(mine);
		waitFor("refused", () -> toast().contains("选题"));
		// After the post leaves the topic, delete finishes the screen with RESULT_OK.
		toTopic(id, 0);
		deleteFrom(mine);
		waitFor("deleted", mine::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
		// Once the post is deleted, the other user's post is first on the home page again.
		assertEquals(theirs, appRequest("home/index/", map()).getJSONObject("thread").getJSONArray("list").getJSONObject(0).getInt("id"));
	}

	private static void deleteFrom(Activity a) {
		// Opens the more panel and taps delete. The confirmation alert's positive button is
		// pressed next.
		more(a).findViewById(R.id.delete_line).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
