/*
 * Covers favourites, interest management and search against the app server. Each test signs up a
 * fresh user, seeds data through appRequest, opens an activity and waits for its lists to fill.
 * inner unwraps header and footer wrappers, so counts and items refer to data rows only.
 * scrollToEnd and layoutAtEnd both move to the last row to trigger the next page. layoutAtEnd also
 * measures and lays out at 480x800, so the footer exists before the page reply is handled. Search
 * history is checked both in the list and in the database through getSearchReconds.
 */
package com.branovo.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branovo.spark.activity.CollectManageActivity;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.InterestManagementActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.activity.SearchActivity;
import com.branovo.spark.adapter.FansAdapter;
import com.branovo.spark.adapter.SearchContentAdapter;
import com.branovo.spark.adapter.SearchDefaultAdapter;
import com.branovo.spark.model.TopicListItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏、兴趣管理与搜索
 */
public class SearchTest extends SparkTestCase {

	/** 当前用户发一篇纯文字帖子, 返回 id */
	private static int post(String title) throws Exception {
		// Builds a thread with one text block whose content is the title plus "正文", source 1 and
		// no interests, and returns the id from the reply.
		List<Object> list = new ArrayList<>();
		list.add(map("type", 1, "content", title + "正文", "sort", 1));
		return appRequest("thread/add/", map("thread", map("title", title, "source", 1, "interest", new ArrayList<>(), "list", list))).getInt("id");
	}

	/** 列表去掉头尾后的适配器 */
	private static ListAdapter inner(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Only a HeaderViewListAdapter is unwrapped; any other adapter, or null before one is set,
		// is returned as is.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** 滚到列表底部(触发翻页) */
	private static void scrollToEnd(ListView list) {
		// Selecting the last position and then idling lets the list's scroll handling request the
		// next page; on an empty list this selects -1.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void favouritesArePagedUnfavouritedAndOpened() throws Exception {
		signUp(newPhone(), "secret1");
		// Twenty-one favourites make a full first page of 20 and one more on page 2.
		for (int i = 0; i < 21; i++) {
			appRequest("thread/favorite/", map("threadid", post("收藏" + i), "type", 1));
		}
		CollectManageActivity collect = open(CollectManageActivity.class, intent(CollectManageActivity.class));
		ListView list = (ListView) collect.findViewById(R.id.lv_collect);
		waitFor("page 1", () -> inner(list) != null && inner(list).getCount() == 20);
		scrollToEnd(list);
		waitFor("page 2", () -> inner(list).getCount() == 21);
		TopicListItem first = (TopicListItem) inner(list).getItem(0);
		// The newest favourite comes first, so row 0 is the last one added.
		assertEquals("收藏20", first.title);

		inner(list).getView(0, null, list).findViewById(R.id.ll_cancel_collect).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("unfavourited", () -> inner(list).getCount() == 20);
		assertEquals(20, appRequest("thread/listbyfavorite/", map("page", 1)).getJSONObject("thread").getInt("count"));
		// 两行都在第一条应答到来前取消: 各自移走的是自己那一条
		View[] rows = {inner(list).getView(0, null, list), inner(list).getView(1, null, list)};
		// Both rows are built and confirmed before any reply arrives. After 收藏20 was already
		// removed, these take 收藏19 and 收藏18, leaving 收藏17 at the top.
		for (View v : rows) {
			v.findViewById(R.id.ll_cancel_collect).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		waitFor("two unfavourited", () -> inner(list).getCount() == 18);
		assertEquals("收藏17", ((TopicListItem) inner(list).getItem(0)).title);

		TopicListItem row = (TopicListItem) inner(list).getItem(0);
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(collect).getNextStartedActivity();
		assertEquals(FinalPagePostActivity.class.getName(), opened.getComponent().getClassName());
		// A tap opens the post page with the row's id as threadid.
		assertEquals(row.id, opened.getIntExtra("threadid", 0));

		// 收藏都取消后下拉刷新: 列表清空, 显示提示
		for (int i = 0; i < inner(list).getCount(); i++) {
			appRequest("thread/favorite/", map("threadid", ((TopicListItem) inner(list).getItem(i)).id, "type", 0));
		}
		collect.onHeaderRefresh(collect.findViewById(R.id.mPullRefreshView));
		waitFor("emptied", () -> inner(list).getCount() == 0);
		assertEquals(View.VISIBLE, collect.findViewById(R.id.nodata_tips).getVisibility());
	}

	@Test
	public void interestsByCategoryCanBeUnfollowed() throws Exception {
		signUp(newPhone(), "secret1");
		// Follows the first interest of the second category returned by the server.
		JSONObject interest = appRequest("interest/list/", map()).getJSONObject("cate").getJSONArray("list").getJSONObject(1)
				.getJSONObject("interest").getJSONArray("list").getJSONObject(0);
		appRequest("interest/followinterest/", map("interestid", interest.getInt("id"), "type", 1));
		InterestManagementActivity manage = open(InterestManagementActivity.class, intent(InterestManagementActivity.class));
		ExpandableListView groups = (ExpandableListView) manage.findViewById(R.id.ex_list);
		List<CheckBox> tags = new ArrayList<>();
		// The collected checkboxes are rebuilt on every check; the wait ends once nine have been
		// found across the three groups.
		waitFor("tags", () -> {
			tags.clear();
			checkBoxes(groups, tags);
			return tags.size() == 9;
		});
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
		CheckBox followed = tags.stream().filter(CheckBox::isChecked).findFirst().get();
		assertEquals(1, tags.stream().filter(CheckBox::isChecked).count());
		assertEquals(interest.getString("name"), followed.getText().toString());
		// Unchecking the one followed tag must unfollow it on the server, so the user's interest
		// list ends up empty.
		followed.setChecked(false);
		waitFor("unfollowed", () -> appRequest("interest/mylist/", map()).optJSONObject("cate").optJSONArray("list").length() == 0);
	}

	private static void search(SearchActivity search, String key) {
		// Fires the search action as the keyboard would, then idles so posted work runs.
		EditText input = (EditText) search.findViewById(R.id.et_input);
		input.setText(key);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 列表第一行显示的用户名 */
	private static String shown(ListView list) {
		// Returns "" when the list has no child views yet, for example before layout or with no
		// results.
		return list.getChildCount() == 0 ? "" : ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString();
	}

	/** 滚到列表底部并当即布局: 翻页请求已发出, 应答尚未处理 */
	private static void layoutAtEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/**
	 * Builds a fresh view for the position, so the text reflects the adapter's current data.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) inner(list).getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void searchPostsAndUsersWithHistory() throws Exception {
		signUp(newPhone(), "secret1");
		// The word includes the user's id, so only this user's 21 posts match: 20 on page 1, one
		// on page 2.
		String word = "苹果" + me().id, name = me().name;
		for (int i = 0; i < 21; i++) {
			post(word + "第" + i + "篇");
		}
		SearchActivity search = open(SearchActivity.class, intent(SearchActivity.class));
		List<Fragment> fragments = search.getSupportFragmentManager().getFragments();
		ListView posts = (ListView) fragments.get(0).getView().findViewById(R.id.lv_list);
		search(search, word);
		waitFor("posts page 1", () -> inner(posts) instanceof SearchContentAdapter && inner(posts).getCount() == 20);
		// 下一页加载时点底部的加载视图
		layoutAtEnd(posts);
		// While page 2 loads, one footer view is at the last position; clicking it must not stop
		// the page from arriving.
		assertEquals(1, posts.getFooterViewsCount());
		posts.performItemClick(null, posts.getCount() - 1, 0);
		waitFor("posts page 2", () -> inner(posts).getCount() == 21);

		// 用户标签: 以框里的词搜索, 之后各页独立
		click(search, R.id.rl_search_user);
		// The users fragment is index 1. Switching tabs searches users with the word still in the
		// box, which matches none.
		ListView users = (ListView) search.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lv_list);
		waitFor("no users", () -> inner(users) instanceof FansAdapter);
		search(search, name);
		waitFor("me", () -> shown(users).equals(name));
		search(search, "Spark小助手");
		waitFor("admin", () -> shown(users).equals("Spark小助手"));

		// 空框: 显示本类历史, 不搜索
		search(search, "");
		// An empty box shows this tab's history instead of searching. The three user searches come
		// newest first, and a clear row is at position 3.
		assertTrue(inner(users) instanceof SearchDefaultAdapter);
		assertEquals(4, users.getCount());
		assertEquals("Spark小助手", rowText(users, 0, R.id.tv_content));
		assertEquals(View.VISIBLE, inner(users).getView(3, null, users).findViewById(R.id.clearHistory).getVisibility());
		// 清空后再搜同一个词
		search(search, "Spark小助手");
		// Searching the cleared box's word again gives results as before.
		waitFor("admin again", () -> inner(users) instanceof FansAdapter && shown(users).equals("Spark小助手"));
		search(search, "");
		// 点历史再搜
		users.performItemClick(null, 1, 1);
		waitFor("me again", () -> inner(users) instanceof FansAdapter && shown(users).equals(name));
		search(search, "");
		assertEquals(name, rowText(users, 0, R.id.tv_content));
		// 删一条, 再清空
		inner(users).getView(0, null, users).findViewById(R.id.iv_del).performClick();
		// Deleting one entry leaves two user entries (type 1) plus the clear row; the post history
		// (type 2) still holds the one word.
		assertEquals(3, inner(users).getCount());
		assertEquals(2, SparkApplication.getInstance().getSparkDB().getSearchReconds(1, me().id).size());
		assertEquals(1, SparkApplication.getInstance().getSparkDB().getSearchReconds(2, me().id).size());
		inner(users).getView(0, null, users).findViewById(R.id.iv_del).performClick();
		inner(users).getView(0, null, users).findViewById(R.id.iv_del).performClick();
		// After the last entry is deleted, not even the clear row remains.
		assertEquals("no blank row after the last entry", 0, inner(users).getCount());
		click(search, R.id.rl_search_content);
		search(search, "");
		// Posts history has the word at row 0 and the clear row at row 1; clearing removes it from
		// both the list and the database.
		inner(posts).getView(1, null, posts).findViewById(R.id.clearHistory).performClick();
		assertEquals(0, inner(posts).getCount());
		assertEquals(0, SparkApplication.getInstance().getSparkDB().getSearchReconds(2, me().id).size());

		// 人: 搜到末页(无结果)后回到历史, 再搜 21 个以上的用户仍可翻页; 翻页时点加载视图, 翻页后点第 21 个用户
		for (int i = 0; i < 21; i++) {
			String phone = newPhone();
			appRequest("user/identifyingcode/", map("phonenumber", phone, "type", 1));
			appRequest("user/register/", map("phonenumber", phone, "identifyingcode", smsCode(phone), "userpwd", "pw"));
		}
		click(search, R.id.rl_search_user);
		search(search, "没有这个人");
		waitFor("nobody", () -> inner(users) instanceof FansAdapter && inner(users).getCount() == 0);
		// Lays out at the end of an empty last page before going back to history; a later search
		// must still page normally.
		layoutAtEnd(users);
		search(search, "");
		search(search, "用户");
		waitFor("users page 1", () -> inner(users) instanceof FansAdapter && inner(users).getCount() == 20);
		layoutAtEnd(users);
		assertEquals(1, users.getFooterViewsCount());
		// Position 20 is the footer while page 2 loads. After page 2 arrives, the same position is
		// the 21st user and opens OtherPageActivity.
		users.performItemClick(null, 20, 0);
		waitFor("users page 2", () -> inner(users).getCount() > 20);
		users.performItemClick(null, 20, 0);
		assertEquals(OtherPageActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}
}
