/*
 * Robolectric tests for the browsing screens: the topic tab with its slides, grid paging and topic
 * index, single-topic and interest post lists, the followed-interests tab and its filter dialog,
 * discovery of unfollowed interests, the following tab and the rankings. Test data is made by
 * calling the server API directly as a second user (through api, json, otherUser and post), or
 * through appRequest for admin actions. The app is then driven and polled with waitFor until its
 * lists show that data. items and rows count only TopicListItem entries, so header rows and other
 * adapter entries never affect the page-size checks.
 */
package com.branovo.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.activity.PostCommentActivity;
import com.branovo.spark.activity.PostInitActivity;
import com.branovo.spark.activity.RankRightActivity;
import com.branovo.spark.activity.ShowBigImageActivity;
import com.branovo.spark.activity.VideoPlayerActivity;
import com.branovo.spark.fragment.AttentionFragment;
import com.branovo.spark.fragment.RankListFragment;
import com.branovo.spark.util.HttpConstant;
import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.widget.AdapterView;
import android.widget.ListView;
import com.branovo.spark.activity.InterestChildCateActivity;
import com.branovo.spark.fragment.InterestFragment;
import com.branovo.spark.fragment.MyFocusInterestFragment;
import com.branovo.spark.fragment.UnFocusInterestFragment;
import com.branovo.spark.model.Interest;
import com.branovo.spark.model.TopicListItem;
import com.spark.view.kankanwheel.WheelView;
import com.spark.view.sliding.AbSlidingTabView;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.branovo.spark.activity.HomeActivity;
import com.branovo.spark.activity.InterestListActivity;
import com.branovo.spark.activity.InterestManagementActivity;
import com.branovo.spark.activity.RightMenuActivity;
import com.branovo.spark.activity.TopicListActivity;
import com.branovo.spark.activity.WebActivity;
import com.branovo.spark.fragment.TopicFragment;
import com.branovo.spark.util.SparkConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.spark.view.pullview.PullToRefreshView;
import com.spark.view.sliding.AbSlidingPlayView;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览: 话题页、话题帖子列表、兴趣页、发现兴趣、兴趣帖子列表、关注页、排行榜(jobs 11-17)
 */
public class BrowseTest extends SparkTestCase {

	/** 像另一台手机上的用户那样直接调用服务器接口 */
	private static JsonObject api(String token, String iface, JsonObject params) {
		// The token is added to the caller's params object itself. The whole object is then sent
		// as one URL-encoded form field named json, and the reply is parsed as a JSON object. Any
		// I/O or parse failure is rethrown unchecked so the test fails.
		try {
			params.addProperty("usertoken", token);
			// The address is the API host, the interface path and a fixed suffix. For example,
			// "thread/add/" becomes API_HOST + "thread/add/2/1/".
			HttpURLConnection c = (HttpURLConnection) new URL(SparkConstant.API_HOST + iface + "2/1/").openConnection();
			// Enabling output makes HttpURLConnection send a POST.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("json=" + URLEncoder.encode(params.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Takes keys and values in turn. An odd number of arguments throws
	 * ArrayIndexOutOfBoundsException. Gson converts each value, so json("interest", new int[] {3})
	 * gives {"interest":[3]}.
	 */
	private static JsonObject json(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			o.add((String) pairs[i], new com.google.gson.Gson().toJsonTree(pairs[i + 1]));
		}
		return o;
	}

	/** 另一个用户注册, 返回其 user{token,id,...} */
	private static JsonObject otherUser() {
		String phone = newPhone();
		// Requests a code of type 1 first, so smsCode(phone) has a code to return for
		// registration.
		api("", "user/identifyingcode/", json("phonenumber", phone, "type", 1));
		// Returns the body's user object, whose token and id are used by later calls.
		return api("", "user/register/", json("phonenumber", phone, "identifyingcode", smsCode(phone), "userpwd", "pw"))
				.getAsJsonObject("body").getAsJsonObject("user");
	}

	/** 该用户发一个帖子(如上传服务发送的 thread/add), 返回帖子 id; blocks 为 {type,url/content} */
	private static int post(JsonObject user, String title, int[] interests, JsonObject... blocks) {
		// The first block is always a text block (type 1) with sort 1. The extra blocks get sort
		// 2, 3 and so on in the order given, and the property is written into the caller's
		// objects.
		JsonArray list = new JsonArray();
		list.add(json("type", 1, "content", title + " 正文", "sort", 1));
		for (int i = 0; i < blocks.length; i++) {
			blocks[i].addProperty("sort", i + 2);
			list.add(blocks[i]);
		}
		// An empty interest array posts without an interest. Ids listed here put the post into
		// those interests' lists.
		JsonObject thread = json("title", title, "source", 1, "interest", interests);
		thread.add("list", list);
		JsonObject thread0 = new JsonObject();
		thread0.add("thread", thread);
		// The request nests everything under "thread". The reply's body.id is the new post's id.
		return api(user.get("token").getAsString(), "thread/add/", thread0).getAsJsonObject("body").get("id").getAsInt();
	}

	private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
		return fragment(a.getSupportFragmentManager(), cls);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(FragmentManager m, Class<T> cls) {
		// Idling the main looper first lets pending fragment transactions finish. The first
		// matching fragment is returned, and an AssertionError is thrown if there is none.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (Fragment f : m.getFragments()) {
			if (cls.isInstance(f)) return (T) f;
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t and touch point (5, 5), with the up 50 ms later, so
		// the view's own touch handling sees a tap. The idle afterwards runs the click it posts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** 滚到列表底部(触发滚动加载) */
	private static void scrollToEnd(AbsListView list) {
		// Selecting the last row and then measuring and laying out at a fixed 480×800 makes the
		// list report a scroll position at its end, which starts the next-page load. The idle runs
		// the resulting callbacks.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void topicTabShowsSlidesGridPagingAndTopicIndex() {
		JsonObject other = otherUser();
		// Twenty-one posts are one more than a 20-post page, so a second page must exist.
		for (int i = 0; i < 21; i++) {
			post(other, "话题页帖子" + i, new int[0]);
		}
		HomeActivity home = signUp(newPhone(), "secret1");
		TopicFragment topic = fragment(home, TopicFragment.class);
		AbsListView grid = topic.getView().findViewById(R.id.gridview);
		// Waits until the adapter holds at least 22 entries, then records how many of them are
		// posts.
		waitFor("first page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 20 + 2);
		int firstPage = items(grid);
		// 焦点图: 类型 1 话题, 2 兴趣, 4 网页
		AbSlidingPlayView slides = topic.getView().findViewById(R.id.mPlayView);
		// The ViewPager is the slide view's first child.
		ViewPager pager = (ViewPager) slides.getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		Class<?>[] screens = {TopicListActivity.class, InterestListActivity.class, WebActivity.class};
		for (int i = 0; i < 3; i++) {
			// Switches pages without animation so the tap acts on that slide straight away.
			pager.setCurrentItem(i, false);
			tap(slides);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Only the third slide, the web page, carries a url extra.
			if (i == 2) assertEquals("http://www.example.com/", intent.getStringExtra("url"));
		}
		// 滚到底加载第 2 页
		scrollToEnd(grid);
		waitFor("second page", () -> items(grid) > firstPage);
		// 下拉刷新回到第 1 页
		PullToRefreshView pull = topic.getView().findViewById(R.id.mPullRefreshView);
		// Calls the refresh callback directly, as a pull-down would. The grid should go back to
		// exactly one page of posts.
		topic.onHeaderRefresh(pull);
		waitFor("refreshed", () -> items(grid) == firstPage);
		// 话题索引
		topic.getView().findViewById(R.id.ll_topic).performClick();
		RightMenuActivity menu = next(home, RightMenuActivity.class);
		android.widget.ListView rows = menu.findViewById(R.id.lv_right_menu);
		// Opened from the topic tab, the index shows five rows. Opened through the static launcher
		// without a list, it shows only two, as checked at the end.
		assertEquals(3 + 2, rows.getAdapter().getCount());
		// The first row opens the topic whose title the next lines wait for.
		rows.performItemClick(null, 0, 0);
		TopicListActivity list = next(menu, TopicListActivity.class);
		waitFor("topic title", () -> "周末去哪儿".equals(list.mAbTitleBar.getTitleTextButton().getText().toString()));
		// 经启动方法打开(不带列表): 只有末尾两行
		RightMenuActivity.getRightMenuActivity(home, RightMenuActivity.FROM_RANK);
		RightMenuActivity rank = next(home, RightMenuActivity.class);
		assertEquals(2, ((android.widget.ListView) rank.findViewById(R.id.lv_right_menu)).getAdapter().getCount());
	}

	/** 服务器种子数据里的兴趣 id(按名字) */
	private static int interest(String name) {
		// Walks body.cate.list[] and then each category's interest.list[] for an exact name match.
		// A missing name fails with an AssertionError.
		for (var cate : api("", "interest/list/", new JsonObject()).getAsJsonObject("body").getAsJsonObject("cate").getAsJsonArray("list")) {
			for (var in : cate.getAsJsonObject().getAsJsonObject("interest").getAsJsonArray("list")) {
				if (in.getAsJsonObject().get("name").getAsString().equals(name)) return in.getAsJsonObject().get("id").getAsInt();
			}
		}
		throw new AssertionError(name);
	}

	private static String myToken() {
		// Token of the user currently signed in to the app.
		return SparkConstant.userInfo.token;
	}

	private static ListView list(View root, int id) {
		return root.findViewById(id);
	}

	/** 列表里帖子的个数 */
	private static int items(AdapterView<?> list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof TopicListItem) n++;
		}
		return n;
	}

	/** 列表(含头部)里标题为 title 的帖子个数 */
	private static int rows(AdapterView<?> list, String title) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// A post without a title never matches, because the comparison starts from the given
			// title.
			if (item instanceof TopicListItem t && title.equals(t.title)) n++;
		}
		return n;
	}

	@Test
	public void topicListShowsTitleBannerPagedPostsAndEmptyIdMessage() {
		signUp(newPhone(), "secret1");
		// Takes the second topic (index 1) from the home index reply.
		JsonObject topic = api("", "home/index/", json("page", 1)).getAsJsonObject("body").getAsJsonObject("topic")
				.getAsJsonArray("list").get(1).getAsJsonObject();
		TopicListActivity list = open(TopicListActivity.class, new Intent().putExtra("topicid", topic.get("id").getAsString()));
		waitFor("title", () -> topic.get("name").getAsString().equals(list.mAbTitleBar.getTitleTextButton().getText().toString()));
		// The banner's tag holds the address of the topic's image.
		assertTrue(list.findViewById(R.id.banner).getTag().toString().contains("/file/seed-topic-"));
		// The topic has no posts yet, so the empty tip appears.
		waitFor("no posts tip", () -> list.findViewById(R.id.nodata_tips).getVisibility() == View.VISIBLE);
		// 后台把 21 个帖子收入话题: 下拉刷新得第 1 页 20 个, 滚到底再得第 21 个
		for (int i = 0; i < 21; i++) {
			// post reads only the token from its user object, so wrapping the app user's token
			// makes these posts that user's.
			int id = post(json("token", myToken()), "话题帖" + i, new int[0]);
			// The admin request adds each post to the topic on the server.
			appRequest("admin/topic/", java.util.Map.of("threadid", id, "topicid", topic.get("id").getAsString()));
		}
		ListView rows = list.findViewById(R.id.lv_topic);
		list.onHeaderRefresh(list.findViewById(R.id.mPullRefreshView));
		waitFor("first page", () -> items(rows) == 20 && list.findViewById(R.id.nodata_tips).getVisibility() == View.GONE);
		scrollToEnd(rows);
		// The second page brings exactly the 21st post, and each title appears once, so the pages
		// do not overlap.
		waitFor("second page", () -> items(rows) == 21 && rows(rows, "话题帖0") == 1);
		// An empty topic id makes the list request fail, which shows the failure toast.
		open(TopicListActivity.class, new Intent().putExtra("topicid", ""));
		assertTrue(ShadowToast.showedToast("获取列表失败，请稍后重试"));
	}

	@Test
	public void interestTabFiltersByEssenceAndInterest() {
		HomeActivity home = signUp(newPhone(), "secret1");
		int ball = interest("篮球"), food = interest("美食");
		// Follows two interests through the API as the app's user, so the interest tab has
		// something to filter.
		api(myToken(), "interest/followinterest/", json("interestid", ball, "type", 1));
		api(myToken(), "interest/followinterest/", json("interestid", food, "type", 1));
		JsonObject other = otherUser();
		// The nanoTime suffix keeps the titles unique on a server that other tests also fill.
		String t1 = "篮球帖" + System.nanoTime(), t2 = "美食帖" + System.nanoTime();
		post(other, t1, new int[] {ball});
		post(other, t2, new int[] {food});
		click(home, R.id.btn_container_interest);
		advance(100);
		MyFocusInterestFragment mine = fragment(fragment(home, InterestFragment.class).getChildFragmentManager(), MyFocusInterestFragment.class);
		TextView tips = mine.getView().findViewById(R.id.nodata_tips);
		// 默认只看精华: 没有精华帖
		waitFor("no topics text", () -> home.getString(R.string.no_topics_tips).equals(tips.getText().toString()));
		// Turning off the essence-only view shows ordinary posts, including both new ones.
		mine.getView().findViewById(R.id.essence_line).performClick();
		ListView rows = list(mine.getView(), R.id.listView);
		waitFor("both posts", () -> rows(rows, t1) == 1 && rows(rows, t2) == 1);
		// 筛选对话框: 轮子选分类 "生活", 再点 "美食"
		mine.getView().findViewById(R.id.interest_select_line).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The "all" choice is hidden while no filter is set. It becomes visible once one is
		// (checked below).
		assertEquals(View.GONE, dialog.findViewById(R.id.check_all).getVisibility());
		WheelView wheel = dialog.findViewById(R.id.wheelView);
		// Wheel item 1 is the category whose first interest is the food interest.
		wheel.setCurrentItem(1);
		ListView choices = dialog.findViewById(R.id.weel_listView);
		assertEquals("美食", ((Interest) choices.getAdapter().getItem(0)).name);
		// Builds row 0 from the adapter and clicks its parent view, which is the row's click
		// target.
		choices.getAdapter().getView(0, null, choices).findViewById(R.id.parent).performClick();
		assertEquals("美食", ((TextView) mine.getView().findViewById(R.id.edit_interest)).getText().toString());
		waitFor("filtered", () -> rows(rows, t1) == 0 && rows(rows, t2) == 1);
		// 再打开: "全部" 清除筛选
		mine.getView().findViewById(R.id.interest_select_line).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, again.findViewById(R.id.check_all).getVisibility());
		again.findViewById(R.id.check_all).performClick();
		waitFor("all again", () -> rows(rows, t1) == 1 && rows(rows, t2) == 1);
		// 再筛 "美食", 然后在它的兴趣页取消关注: 回到此页时筛选撤销
		mine.getView().findViewById(R.id.interest_select_line).performClick();
		Dialog third = ShadowDialog.getLatestDialog();
		((WheelView) third.findViewById(R.id.wheelView)).setCurrentItem(1);
		ListView foods = third.findViewById(R.id.weel_listView);
		foods.getAdapter().getView(0, null, foods).findViewById(R.id.parent).performClick();
		waitFor("filtered again", () -> rows(rows, t1) == 0 && rows(rows, t2) == 1);
		InterestListActivity page = open(InterestListActivity.class, new Intent().putExtra("interestid", food));
		TextView focus = page.findViewById(R.id.focus_button);
		waitFor("followed", () -> "取消关注".equals(focus.getText().toString()));
		focus.performClick();
		waitFor("unfollowed", () -> "关注此兴趣".equals(focus.getText().toString()));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		// Pausing and resuming home makes the tab check again for an unfollowed filter and drop
		// the filter.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		waitFor("filter dropped", () -> rows(rows, t1) == 1 && rows(rows, t2) == 0);
		// 筛 "篮球", 在兴趣管理里取消关注: 同样撤销筛选
		mine.getView().findViewById(R.id.interest_select_line).performClick();
		// The wheel is not moved this time, so row 0 is the basketball interest.
		ListView balls = ShadowDialog.getLatestDialog().findViewById(R.id.weel_listView);
		balls.getAdapter().getView(0, null, balls).findViewById(R.id.parent).performClick();
		TextView chosen = mine.getView().findViewById(R.id.edit_interest);
		assertEquals("篮球", chosen.getText().toString());
		InterestManagementActivity manage = open(InterestManagementActivity.class, new Intent());
		List<CheckBox> tags = new ArrayList<>();
		waitFor("followed tag", () -> {
			tags.clear();
			checkBoxes(manage.findViewById(R.id.ex_list), tags);
			return tags.stream().anyMatch(CheckBox::isChecked);
		});
		// Unchecking a followed tag unfollows that interest.
		tags.stream().filter(CheckBox::isChecked).findFirst().get().setChecked(false);
		// The unfollow is passed to the interest tab through HttpConstant.mineGttentionRefresh.
		waitFor("unfollow handed on", () -> HttpConstant.mineGttentionRefresh != 0);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		// The filter label becomes empty once the tab notices the unfollow.
		waitFor("filter dropped again", () -> chosen.getText().length() == 0);
	}

	@Test
	public void discoverShowsUnfollowedCategoriesThenInterestPage() {
		HomeActivity home = signUp(newPhone(), "secret1");
		click(home, R.id.btn_container_interest);
		advance(100);
		InterestFragment tab = fragment(home, InterestFragment.class);
		MyFocusInterestFragment mine = fragment(tab.getChildFragmentManager(), MyFocusInterestFragment.class);
		TextView tips = mine.getView().findViewById(R.id.nodata_tips);
		waitFor("no interests text", () -> home.getString(R.string.focus_interest_nodata_tips).equals(tips.getText().toString()));
		((AbSlidingTabView) tab.getView().findViewById(R.id.mAbSlidingTabView)).getViewPager().setCurrentItem(1);
		advance(100);
		UnFocusInterestFragment discover = fragment(tab.getChildFragmentManager(), UnFocusInterestFragment.class);
		ListView cates = list(discover.getView(), R.id.listView);
		// One extra entry plus three categories.
		waitFor("categories", () -> cates.getAdapter() != null && cates.getAdapter().getCount() == 1 + 3);
		// Position 1 is the first category, whose screen title is checked next.
		cates.performItemClick(null, 1, 0);
		InterestChildCateActivity child = next(discover.getActivity(), InterestChildCateActivity.class);
		assertEquals("运动", child.mAbTitleBar.getTitleTextButton().getText().toString());
		ListView interests = list(child.getWindow().getDecorView(), R.id.listView);
		waitFor("interests", () -> interests.getAdapter() != null && interests.getAdapter().getCount() == 1 + 3);
		// Position 2 in the interest list is the interest named on the next screen.
		interests.performItemClick(null, 2, 0);
		InterestListActivity page = next(child, InterestListActivity.class);
		assertEquals("足球", page.mAbTitleBar.getTitleTextButton().getText().toString());
		waitFor("follow button", () -> "关注此兴趣".equals(((TextView) page.findViewById(R.id.focus_button)).getText().toString()));
	}

	@Test
	public void interestPagePagesRefreshesFollowsAndPostsWhenEmpty() {
		signUp(newPhone(), "secret1");
		int music = interest("音乐");
		JsonObject other = otherUser();
		for (int i = 0; i < 21; i++) {
			post(other, "音乐帖" + i, new int[] {music});
		}
		InterestListActivity page = open(InterestListActivity.class, new Intent().putExtra("interestid", music));
		ListView rows = page.findViewById(R.id.listView);
		// One extra entry plus a full first page of 20 posts.
		waitFor("first page", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 + 20);
		assertEquals("音乐", page.mAbTitleBar.getTitleTextButton().getText().toString());
		assertTrue(page.findViewById(R.id.banner).getTag().toString().contains("/file/seed-interest-"));
		// 第 2 页加载失败: 收起底部; 下拉刷新后照常翻页
		failOnce(page, () -> scrollToEnd(rows));
		waitFor("footer removed", () -> rows.getFooterViewsCount() == 0);
		page.onHeaderRefresh(page.findViewById(R.id.mPullRefreshView));
		// Waits for the page's mIsBoom flag before scrolling again.
		waitFor("refreshed", () -> page.mIsBoom);
		scrollToEnd(rows);
		waitFor("second page", () -> rows.getAdapter().getCount() > 1 + 20 && page.findViewById(R.id.nodata_tips).getVisibility() == View.GONE);
		// 下拉刷新: 新帖在前, 旧帖不重复
		post(other, "音乐帖21", new int[] {music});
		page.onHeaderRefresh(page.findViewById(R.id.mPullRefreshView));
		waitFor("refreshed", () -> rows(rows, "音乐帖21") == 1);
		advance(100);
		// After the refresh, an older post is still listed exactly once, so the refresh replaced
		// the list rather than appending to it.
		assertEquals(1, rows(rows, "音乐帖20"));
		// 帖子多到 3 页后下拉刷新: 按新的总页数翻到第 3 页
		for (int i = 22; i < 41; i++) {
			post(other, "音乐帖" + i, new int[] {music});
		}
		page.onHeaderRefresh(page.findViewById(R.id.mPullRefreshView));
		waitFor("refreshed to 3 pages", () -> rows(rows, "音乐帖40") == 1);
		// Scrolls again on every poll until all 41 posts plus the extra entry have loaded.
		waitFor("page 3", () -> {
			scrollToEnd(rows);
			return rows.getAdapter().getCount() == 1 + 41;
		});
		// 关注 / 取消关注
		TextView focus = page.findViewById(R.id.focus_button);
		focus.performClick();
		waitFor("followed", () -> "取消关注".equals(focus.getText().toString()));
		// Following sets HttpConstant.unFocusRefresh, and the server confirms the follow (next
		// assertion).
		assertTrue(HttpConstant.unFocusRefresh);
		assertTrue(api(myToken(), "thread/listbyinterest/", json("interestid", music, "page", 1)).getAsJsonObject("body")
				.getAsJsonObject("interest").get("isfollow").getAsInt() == 1);
		focus.performClick();
		waitFor("unfollowed", () -> "关注此兴趣".equals(focus.getText().toString()));
		// 没有帖子的兴趣: 提示并可发帖
		int game = interest("游戏");
		InterestListActivity empty = open(InterestListActivity.class, new Intent().putExtra("interestid", game));
		// An interest with no posts shows a button for writing the first one.
		waitFor("post button", () -> empty.findViewById(R.id.post_button).getVisibility() == View.VISIBLE);
		click(empty, R.id.post_button);
		PostInitActivity edit = next(empty, PostInitActivity.class);
		// The editor receives the interest as a serializable extra and shows its name.
		assertEquals(game, ((Interest) edit.getIntent().getSerializableExtra("interest")).id);
		assertEquals("游戏", ((TextView) edit.findViewById(R.id.edit_interest)).getText().toString());
	}

	@Test
	public void followingTabShowsMediaAndRowActions() {
		HomeActivity home = signUp(newPhone(), "secret1");
		JsonObject other = otherUser();
		// The app's user follows the second user, so that user's posts appear in the following
		// tab.
		api(myToken(), "user/followuser/", json("userid", other.get("id").getAsInt(), "type", 1));
		String title = "关注的人的帖子" + System.nanoTime();
		// The blocks are an image, a video and an image, filling grid cells 0, 1 and 2 in that
		// order.
		post(other, title, new int[0], json("type", 2, "url", "a.png", "width", 640, "height", 480, "description", ""),
				json("type", 3, "url", "v.mp4", "width", 320, "height", 240, "description", ""),
				json("type", 2, "url", "b.png", "width", 640, "height", 480, "description", ""));
		click(home, R.id.btn_container_attention);
		advance(100);
		AttentionFragment follow = fragment(home, AttentionFragment.class);
		ListView rows = list(follow.getView(), R.id.lv_attention);
		waitFor("followed post", () -> rows.getAdapter() != null && rows(rows, title) == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		// 九宫格: 第三格图片 -> 大图第 2 张; 第二格视频 -> 播放器
		AdapterView<?> grid = row.findViewById(R.id.sg_image_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_auto_play).performClick();
		Intent big = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowBigImageActivity.class.getName(), big.getComponent().getClassName());
		// Cell 2 holds the second image, and the viewer opens at position 1 because the video is
		// not counted among the images.
		assertEquals(1, big.getIntExtra("position", -1));
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_play).performClick();
		Intent video = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		// The relative "v.mp4" is turned into a full file address on the server.
		assertTrue(video.getStringExtra("NORMAL_VIDEO_URL").endsWith("/file/v.mp4"));
		// 收藏, 评论, 赞
		row.findViewById(R.id.ll_collect).performClick();
		waitFor("favourite", () -> ((android.widget.CheckBox) row.findViewById(R.id.cb_collect)).isChecked());
		row.findViewById(R.id.ll_comment).performClick();
		assertEquals(PostCommentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		row.findViewById(R.id.ll_praise).performClick();
		waitFor("praised", () -> ((TopicListItem) rows.getAdapter().getItem(0)).ispraise == 1);
		// Builds a new row view so it reflects the praised state. A second praise is refused with
		// a toast and no request.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_praise).performClick();
		assertEquals("此帖您已经赞过了！", toast());
		// 网络恢复时首页刷新当前页: 新帖出现
		String newer = "新的关注帖" + System.nanoTime();
		post(other, newer, new int[0]);
		// The static refresh reloads the current tab, as the app does when the network comes back.
		HomeActivity.refresh();
		waitFor("refreshed list", () -> rows(rows, newer) == 1);
		// 第 2 页加载失败: 底部加载视图收起; 刷新后再滚到底仍可加载
		for (int i = 0; i < 19; i++) {
			post(other, "更多关注帖" + i, new int[0]);
		}
		HomeActivity.refresh();
		waitFor("first page", () -> items(rows) == 20);
		failOnce(home, () -> scrollToEnd(rows));
		// A failed page leaves no footer, and the next successful refresh lets scrolling load page
		// 2 again.
		assertEquals(0, rows.getFooterViewsCount());
		HomeActivity.refresh();
		advance(100);
		scrollToEnd(rows);
		waitFor("second page", () -> items(rows) == 21);
	}

	@Test
	public void interestTabPagesInOrderAndReportsAFailedPage() {
		HomeActivity home = signUp(newPhone(), "secret1");
		int football = interest("足球");
		api(myToken(), "interest/followinterest/", json("interestid", football, "type", 1));
		JsonObject other = otherUser();
		// Each of the 41 posts is marked as essence, giving pages of 20, 20 and 1 in the default
		// essence view.
		for (int i = 0; i < 41; i++) {
			appRequest("admin/essence/", java.util.Map.of("threadid", post(other, "足球精华" + i, new int[] {football})));
		}
		click(home, R.id.btn_container_interest);
		advance(100);
		MyFocusInterestFragment mine = fragment(fragment(home, InterestFragment.class).getChildFragmentManager(), MyFocusInterestFragment.class);
		ListView rows = list(mine.getView(), R.id.listView);
		waitFor("first page", () -> items(rows) == 20);
		scrollToEnd(rows);
		waitFor("second page", () -> items(rows) == 40);
		// The third page's request is made to fail after two pages have loaded in order.
		failOnce(home, () -> scrollToEnd(rows));
	}

	@Test
	public void interestTabLeftBeforeItsEmptyRepliesArrive() {
		HomeActivity home = signUp(newPhone(), "secret1");
		click(home, R.id.btn_container_interest);
		MyFocusInterestFragment mine = fragment(fragment(home, InterestFragment.class).getChildFragmentManager(), MyFocusInterestFragment.class);
		TextView tips = mine.getView().findViewById(R.id.nodata_tips);
		waitFor("no interests text", () -> home.getString(R.string.focus_interest_nodata_tips).equals(tips.getText().toString()));
		// 回到首页(再次请求)又立即离开: 空的应答在离开后到达
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		// Resuming sends the requests again, and the screen is destroyed right after, before they
		// can be answered.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
		// The fragment is no longer added when the late replies arrive.
		assertTrue(!mine.isAdded());
		long end = System.currentTimeMillis() + 1000;
		// Waits one second of wall-clock time so the replies arrive while the screen is gone. The
		// test passes if handling them throws nothing.
		waitFor("replies after leaving", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void rankingsOpenRowsAndFilterScreen() {
		HomeActivity home = signUp(newPhone(), "secret1");
		JsonObject other = otherUser();
		api(myToken(), "user/followuser/", json("userid", other.get("id").getAsInt(), "type", 1));
		post(other, "排行帖" + System.nanoTime(), new int[] {interest("电影")});
		click(home, R.id.btn_container_rank);
		advance(100);
		RankListFragment rank = fragment(home, RankListFragment.class);
		ExpandableListView groups = rank.getView().findViewById(R.id.el_ranklist);
		// The rankings have three groups: posts, users and interests.
		waitFor("groups", () -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 3);
		Class<?>[] screens = {FinalPagePostActivity.class, OtherPageActivity.class, InterestListActivity.class};
		for (int g = 0; g < 3; g++) {
			// Clicks each group's first child, converting its packed position to a flat list
			// position.
			groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
			assertEquals(screens[g].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// 筛选: 选 "7天" 并关闭, 榜单按新范围重新请求
		rank.getView().findViewById(R.id.screen_line).performClick();
		// Peeking keeps the start request so its result can be delivered back below.
		Intent request = shadowOf(home).peekNextStartedActivity();
		RankRightActivity filter = next(home, RankRightActivity.class);
		click(filter, R.id.days_text);
		click(filter, R.id.close);
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		assertEquals(2, shadowOf(filter).getResultIntent().getIntExtra("RANGE_KEY", 0));
		// The filter's result is handed back to home here, and it starts reloading the rankings.
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		// A loading dialog shows while the rankings reload and closes when the reply has arrived.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor("reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
	}
}
