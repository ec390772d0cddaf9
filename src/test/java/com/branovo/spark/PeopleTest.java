/*
 * Covers user pages, following and unfollowing, the profile card, paged follow and fan lists, and
 * the essence post list for two users registered in @Before. The second sign-up stays logged in,
 * so posts and requests made before a loginAs call belong to mSecond. Helpers look up a tab's list
 * inside OtherPageActivity by fragment class name, search the view tree for a label, and fire a
 * ListView's scroll listener to request the next page. Paging runs in steps of 20, so most tests
 * create 21 items to force a second page.
 */
package com.branovo.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branovo.spark.activity.OtherInformation;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.activity.OtherPagePostListActivity;
import com.branovo.spark.activity.PrivateChatActivity;
import com.branovo.spark.activity.UserAttentionActivity;
import com.branovo.spark.activity.UserEditInfoActivity;
import com.branovo.spark.activity.UserFansActivity;
import com.branovo.spark.activity.WebActivity;
import com.branovo.spark.model.LoginUser;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.User;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkConstant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户主页、关注、资料卡、关注与粉丝列表、精华/收录帖列表(jobs.md 34-38)
 */
public class PeopleTest extends SparkTestCase {
	/** 先注册的用户 A 与后注册(当前登录)的用户 B */
	private LoginUser mFirst, mSecond;

	/**
	 * mSecond is signed up last and stays the current login when each test starts.
	 */
	@Before
	public void twoUsers() {
		signUp(newPhone(), "secret1");
		mFirst = SparkConstant.userInfo;
		signUp(newPhone(), "secret2");
		mSecond = SparkConstant.userInfo;
	}

	/** 当前用户发一篇帖子: 一段文字, 再加 photos 张图片与 videos 段视频 */
	private static int post(String title, int photos, int videos) {
		// Block 0 is the text; media blocks follow with sort starting at 1. With photos 2 and
		// videos 1 the types are 2, 2, 3, the sorts 1, 2, 3 and the urls title0 to title2.
		List<Object> list = new ArrayList<Object>();
		list.add(map("type", 1, "content", title + "正文", "sort", 0));
		for (int i = 0; i < photos + videos; i++) {
			list.add(map("type", i < photos ? 2 : 3, "url", title + i, "width", 100, "height", 100, "sort", i + 1));
		}
		// optInt gives 0 when the response has no id, instead of throwing.
		return appRequest("thread/add/", map("thread", map("title", title, "source", 1, "interest", new ArrayList<Object>(), "list", list)))
				.optInt("id");
	}

	private static OtherPageActivity openPage(LoginUser user) {
		return open(OtherPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherPageActivity.class)
				.putExtra("userid", user.id).putExtra("name", user.name));
	}

	/** 主页某个标签页(0 帖子, 1 相册, 2 视频)列表里的条数 */
	private static int tabCount(OtherPageActivity page, int tab) {
		// The fragment is matched by simple class name, indexed by tab; -1 means it isn't attached
		// or has no view yet, which keeps a waitFor polling.
		View root = page.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f.getClass().getSimpleName().equals(new String[] {"UserPostFragment", "UserPhotoFragment",
						"UserVideoFragment"}[tab])).findFirst().map(f -> f.getView()).orElse(null);
		if (root == null) {
			return -1;
		}
		// The post tab uses lv_topic, while the photo and video tabs both use sg_user_photo.
		AdapterView<?> list = root.findViewById(tab == 0 ? R.id.lv_topic : R.id.sg_user_photo);
		return list.getAdapter().getCount();
	}

	/** 视图树里显示该文字的视图 */
	private static View byText(View view, String text) {
		// Depth-first; returns the first TextView whose text matches exactly, or null when no view
		// in the tree matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			View found = byText(((android.view.ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void viewOwnAndOtherPage() {
		// All 21 posts belong to mSecond: post 0 has 22 photos, post 1 has one video, the rest are
		// text only.
		for (int i = 0; i < 21; i++) {
			post("帖子" + i, i == 0 ? 22 : 0, i == 1 ? 1 : 0);
		}
		loginAs(mFirst);
		OtherPageActivity page = openPage(mSecond);
		// The first page of posts holds 20 of the 21, and onLoadMore brings in the last one.
		waitFor("first post page", () -> tabCount(page, 0) == 20);
		assertEquals(mSecond.name, text(page, R.id.tv_user_name));
		assertEquals("帖子(21)", text(page, R.id.tv_user_topic));
		// On another user's page the edit button is hidden and the follow and letter buttons are
		// shown.
		assertEquals(View.GONE, page.findViewById(R.id.bt_edit_info).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_button).getVisibility());
		page.onLoadMore();
		waitFor("second post page", () -> tabCount(page, 0) == 21);
		// 相册与视频标签连着点: 各自的回应填各自的标签
		page.findViewById(R.id.rl_user_pic).performClick();
		page.findViewById(R.id.rl_user_video).performClick();
		waitFor("videos", () -> tabCount(page, 2) == 1);
		waitFor("photos", () -> tabCount(page, 1) == 21);
		// 下拉刷新还没读回资料时点头像与私信
		page.onHeaderRefresh(page.findViewById(R.id.mPullRefreshView));
		click(page, R.id.iv_user_head);
		click(page, R.id.ll_private_letter);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(mSecond.name, chat.getStringExtra("name"));
		// The report entry has no id used here, so it is found by its label and must open a
		// WebActivity.
		byText(page.getWindow().getDecorView(), page.getString(R.string.report)).performClick();
		next(page, WebActivity.class);
		loginAs(mSecond);
		OtherPageActivity own = openPage(mSecond);
		waitFor("own page", () -> tabCount(own, 0) == 20);
		// The page shows "我" in place of the name when it is the viewer's own page.
		assertEquals("我", text(own, R.id.tv_user_name));
		assertEquals(View.VISIBLE, own.findViewById(R.id.bt_edit_info).getVisibility());
		click(own, R.id.bt_edit_info);
		next(own, UserEditInfoActivity.class);
	}

	/** 页面上的资料已读到(名字一栏有字) */
	private static OtherPageActivity loaded(OtherPageActivity page) {
		waitFor("user page", () -> text(page, R.id.tv_user_name).length() > 0);
		return page;
	}

	/** 列表第 position 行里的一个视图 */
	private static View row(ListView list, int position, int id) {
		// A null convertView builds a fresh row outside the list, so rows that aren't on screen
		// can be read too.
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private static int isfollow(ListView list, int position) {
		return ((User) list.getAdapter().getItem(position)).isfollow;
	}

	@Test
	public void followAndUnfollow() {
		loginAs(mFirst);
		OtherPageActivity page = loaded(openPage(mSecond));
		assertEquals(page.getString(R.string.attention), text(page, R.id.tv_attention));
		click(page, R.id.ll_add_attention);
		waitFor("followed", () -> text(page, R.id.tv_attention).equals(page.getString(R.string.cancel_attention)));
		// B 在自己的粉丝列表里回关 A: 互相关注为 2
		loginAs(mSecond);
		UserFansActivity fans = open(UserFansActivity.class, new Intent().putExtra("userid", mSecond.id));
		ListView fansList = fans.findViewById(R.id.lv_fans);
		waitFor("fans", () -> fansList.getAdapter().getCount() == 1);
		assertEquals(0, isfollow(fansList, 0));
		row(fansList, 0, R.id.iv_add).performClick();
		// After mSecond follows back from the fan row, the row's isfollow changes from 0 to 2.
		waitFor("followed back", () -> isfollow(fansList, 0) == 2);
		// A 在自己的关注列表里取消关注 B
		loginAs(mFirst);
		UserAttentionActivity follows = open(UserAttentionActivity.class, new Intent().putExtra("userid", mFirst.id));
		ListView followList = follows.findViewById(R.id.lv_fans);
		waitFor("follows", () -> followList.getAdapter().getCount() == 1);
		assertEquals(2, isfollow(followList, 0));
		row(followList, 0, R.id.iv_add).performClick();
		// After the unfollow the row stays in the list and only isfollow drops back to 0.
		waitFor("unfollowed", () -> isfollow(followList, 0) == 0);
		// 再从主页关注: 对方已关注自己, 成为互相关注
		OtherPageActivity again = loaded(openPage(mSecond));
		assertEquals(again.getString(R.string.attention), text(again, R.id.tv_attention));
		// B now has no fans and still follows A, so the fan count is 0 and the follow count is 1.
		assertEquals("0", text(again, R.id.text_fans_count));
		assertEquals("1", text(again, R.id.text_focus_count));
		click(again, R.id.ll_add_attention);
		waitFor("mutual", () -> text(again, R.id.tv_attention).equals(again.getString(R.string.each_other_attention)));
	}

	@Test
	public void infoCard() {
		// Runs as mSecond; with isbirthdayprivacy set, the card shows 保密 in place of the birthday.
		appRequest("user/update/", map("info", map("signature", "你好", "isbirthdayprivacy", 1, "birthday", "1990-1-2", "province", "浙江",
				"city", "杭州")));
		loginAs(mFirst);
		OtherPageActivity page = loaded(openPage(mSecond));
		click(page, R.id.ll_personal_information);
		OtherInformation card = next(page, OtherInformation.class);
		waitFor("card", () -> text(card, R.id.name).equals(mSecond.name));
		assertEquals("男", text(card, R.id.tv_sex));
		assertEquals("保密", text(card, R.id.tv_birthday));
		assertEquals("浙江 杭州", text(card, R.id.tv_location));
		assertEquals("你好", text(card, R.id.tv_signature));
		assertEquals("0", text(card, R.id.focus));
		assertEquals("1", text(card, R.id.tv_grade));
		assertEquals(10, text(card, R.id.tv_registration_date).length());
		click(card, R.id.rl_fans);
		assertEquals(mSecond.id, shadowOf(card).getNextStartedActivity().getIntExtra("userid", 0));
	}

	/** 经请求层注册一个用户 */
	private static LoginUser register() {
		String phone = newPhone();
		// The code is requested first and then read back with smsCode for the register call; the
		// returned "user" object is parsed into a LoginUser.
		appRequest("user/identifyingcode/", map("phonenumber", phone, "type", 1));
		try {
			return (LoginUser) JsonUtil.fromJson(appRequest("user/register/", map("phonenumber", phone, "identifyingcode", smsCode(phone),
					"userpwd", "x")).getJSONObject("user").toString(), LoginUser.class);
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** 列表滚到底 */
	private static void scrollToEnd(ListView list) {
		int count = list.getAdapter().getCount();
		// Reporting the first visible item as 0, with visible and total both equal to the count,
		// makes the listener see the end of the list and load the next page.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, count, count);
	}

	@Test
	public void followingAndFansLists() {
		// B 与另外 20 人互相关注, 再加上 A: 关注与粉丝各 21 人, 两页
		for (int i = 0; i < 20; i++) {
			LoginUser other = register();
			appRequest("user/followuser/", map("userid", other.id, "type", 1));
			// Each new user follows mSecond back using its own token; together with the follows
			// between the two main users this gives 21 each way, a page of 20 plus one.
			appRequest("user/followuser/", map("userid", mSecond.id, "type", 1, "usertoken", other.token));
		}
		appRequest("user/followuser/", map("userid", mFirst.id, "type", 1));
		loginAs(mFirst);
		appRequest("user/followuser/", map("userid", mSecond.id, "type", 1));
		UserFansActivity fans = open(UserFansActivity.class, new Intent().putExtra("userid", mSecond.id));
		ListView fansList = fans.findViewById(R.id.lv_fans);
		waitFor("fans page 1", () -> fansList.getAdapter().getCount() == 20);
		scrollToEnd(fansList);
		// The ListView adapter's count includes footer views, so they are subtracted before
		// comparing with the 21 users.
		waitFor("fans page 2", () -> fansList.getAdapter().getCount() - fansList.getFooterViewsCount() == 21);
		UserAttentionActivity follows = open(UserAttentionActivity.class, new Intent().putExtra("userid", mSecond.id));
		ListView followList = follows.findViewById(R.id.lv_fans);
		waitFor("follows page 1", () -> followList.getAdapter().getCount() == 20);
		scrollToEnd(followList);
		waitFor("follows page 2", () -> followList.getAdapter().getCount() - followList.getFooterViewsCount() == 21);
		User first = (User) followList.getAdapter().getItem(1);
		followList.performItemClick(null, 1, 1);
		OtherPageActivity page = loaded(next(follows, OtherPageActivity.class));
		assertEquals(first.name, text(page, R.id.tv_user_name));
		// A 从主页关注再取消关注此人: B 的关注列表里这一行还在
		click(page, R.id.ll_add_attention);
		waitFor("followed", () -> text(page, R.id.tv_attention).equals(page.getString(R.string.cancel_attention)));
		click(page, R.id.ll_add_attention);
		waitFor("unfollowed", () -> text(page, R.id.tv_attention).equals(page.getString(R.string.attention)));
		// Following and unfollowing from the opened page leaves the same user at position 1 of
		// mSecond's list.
		assertEquals(first.id, ((User) followList.getAdapter().getItem(1)).id);
	}

	@Test
	public void essencePosts() {
		// Posted while mSecond is logged in, so the essence count on mSecond's page is 1.
		int essence = post("精华帖子", 0, 0);
		post("普通帖子", 0, 0);
		appRequest("admin/essence/", map("threadid", essence));
		loginAs(mFirst);
		OtherPageActivity page = loaded(openPage(mSecond));
		assertEquals("1", text(page, R.id.tv_essence_num));
		// mSecond has no posts included in topics, so the included-posts row is disabled.
		assertFalse(page.findViewById(R.id.rl_topics_included).isEnabled());
		click(page, R.id.rl_essential);
		OtherPagePostListActivity list = next(page, OtherPagePostListActivity.class);
		ListView listView = list.findViewById(R.id.listView);
		waitFor("essence list", () -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
		assertEquals("精华帖子", ((TopicListItem) listView.getAdapter().getItem(0)).title);
		listView.performItemClick(null, 0, 0);
		assertEquals(essence, shadowOf(list).getNextStartedActivity().getIntExtra("threadid", 0));
		loginAs(mSecond);
		appRequest("admin/essence/", map("threadid", post("新的精华", 0, 0)));
		// A pull refresh reloads page 1, and the new essence post comes first.
		list.onHeaderRefresh(list.findViewById(R.id.mPullRefreshView));
		waitFor("pull reloads page 1", () -> listView.getAdapter().getCount() == 2);
		assertEquals("新的精华", ((TopicListItem) listView.getAdapter().getItem(0)).title);
		// 精华帖多到 2 页后下拉刷新; 第 2 页加载失败: 收起底部
		for (int i = 0; i < 19; i++) {
			// 21 essence posts now exist, so page 1 returns 20 and a second page is needed.
			appRequest("admin/essence/", map("threadid", post("精华" + i, 0, 0)));
		}
		list.onHeaderRefresh(list.findViewById(R.id.mPullRefreshView));
		waitFor("page 1 of 2", () -> listView.getAdapter().getCount() == 20);
		// failOnce makes the page 2 request fail while the list scrolls to its end, and the footer
		// must still be removed.
		failOnce(list, () -> scrollToEnd(listView));
		waitFor("footer removed", () -> listView.getFooterViewsCount() == 0);
	}
}
