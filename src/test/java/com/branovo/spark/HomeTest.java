/*
 * Robolectric tests that drive the home screen after a fresh sign-up. The bottom buttons swap
 * which tab fragment is visible, the post and search buttons start other activities, the title-bar
 * logo and title open and close the side menu, and back must be pressed twice to finish. The
 * drawer shows the user's own summary and launches one activity per row. Started activities are
 * read one at a time from the shadow's queue, so each check consumes exactly one launch in the
 * order the clicks made them.
 */
package com.branovo.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.util.AbSharedUtil;

import com.branovo.spark.activity.CollectManageActivity;
import com.branovo.spark.activity.HomeActivity;
import com.branovo.spark.activity.InterestManagementActivity;
import com.branovo.spark.activity.MessageManagerActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.activity.PostInitActivity;
import com.branovo.spark.activity.SearchActivity;
import com.branovo.spark.activity.SettingActivity;
import com.branovo.spark.activity.UserAttentionActivity;
import com.branovo.spark.activity.UserFansActivity;
import com.branovo.spark.fragment.AttentionFragment;
import com.branovo.spark.fragment.InterestFragment;
import com.branovo.spark.fragment.RankListFragment;
import com.branovo.spark.fragment.TopicFragment;

import com.branovo.spark.util.SparkConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/**
 * 首页: 底部标签、左侧抽屉、搜索、未读角标与返回退出
 */
public class HomeTest extends SparkTestCase {

	/** 当前显示的标签页 */
	private static Class<?> shown(HomeActivity home) {
		// Returns the first fragment in manager order that is added and not hidden, or null when
		// none is, so the tab tests expect exactly one visible fragment at a time.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden()) {
				return f.getClass();
			}
		}
		return null;
	}

	@Test
	public void newerVersionIsOfferedForDownload() {
		// The property is set before signing up so the version check already sees it; the finally
		// block clears it so later tests do not get the offer dialog.
		System.setProperty("spark.latest.version", "1.0.1");
		try {
			HomeActivity home = signUp(newPhone(), "secret1");
			// The dialog appears after asynchronous work, so the test polls for it instead of
			// reading it right away.
			waitFor("offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(offer).getMessage().toString().contains("1.0.1"));
			// The positive button should launch an ACTION_VIEW whose data path ends with an apk
			// file name built from the same offered version string.
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			advance(20);
			Intent download = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertTrue(download.getDataString().endsWith("/download/spark-1.0.1.apk"));
		} finally {
			System.clearProperty("spark.latest.version");
		}
	}

	@Test
	public void tabsDrawerSearchBadgeAndExit() {
		HomeActivity home = signUp(newPhone(), "secret1");
		// 新用户有未读的系统通知: 角标
		waitFor("badge", () -> shadowOf(home.getTitleBar().getLogoView().getDrawable()).getCreatedFromResId() == R.drawable.left_drawer);
		assertEquals(TopicFragment.class, shown(home));
		click(home, R.id.btn_container_interest);
		assertEquals(InterestFragment.class, shown(home));
		click(home, R.id.btn_container_attention);
		assertEquals(AttentionFragment.class, shown(home));
		click(home, R.id.btn_container_rank);
		assertEquals(RankListFragment.class, shown(home));
		click(home, R.id.btn_container_topics);
		assertEquals(TopicFragment.class, shown(home));
		// Post starts PostInitActivity rather than switching tabs, so the topic tab must still be
		// the one shown afterwards.
		click(home, R.id.btn_container_post);
		assertEquals(PostInitActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(TopicFragment.class, shown(home));

		// The logo toggles the side menu open and the title button closes it again.
		home.getTitleBar().getLogoView().performClick();
		assertTrue(home.menu.isMenuShowing());
		home.getTitleBar().getTitleTextButton().performClick();
		assertFalse(home.menu.isMenuShowing());

		click(home, R.id.ib_search);
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Exit is tried from the rank tab: the first back press only shows the toast and leaves
		// the activity running, and the second press finishes it.
		click(home, R.id.btn_container_rank);
		home.onBackPressed();
		assertEquals("再按一次退出应用", toast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// 在排行榜页退出后再打开: 从话题页开始, 发帖按钮不换标签页
		HomeActivity again = open(HomeActivity.class, new Intent());
		click(again, R.id.btn_container_post);
		assertEquals(TopicFragment.class, shown(again));
	}

	/** 抽屉菜单第 position 行的角标 */
	private static TextView badge(ListView rows, int position) {
		// Passing a null convertView builds a fresh row, so the badge always reflects state at the
		// moment of the call, including the shared flag set later.
		return (TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.iv_menu_message);
	}

	/** 点击后启动的界面 */
	private static Intent started(HomeActivity home, Class<?> cls) {
		// Pops the next started intent, checks its target class and hands it back so callers can
		// read its extras.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void drawerShowsOwnSummaryAndOpensItsRows() throws Exception {
		HomeActivity home = signUp(newPhone(), "secret1");
		// The drawer lives in the platform fragment manager, not the support manager that holds
		// the tabs.
		View head = home.getFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.iv_user_head);
		assertEquals("a new user's placeholder", R.drawable.default_head, shadowOf(((ImageView) head).getDrawable()).getCreatedFromResId());
		String key = uploadPng(190, 190);
		// Sex 1 and a 190x190 uploaded logo are saved on the server; the broadcast then makes the
		// drawer reload so the new avatar and sex icon appear.
		appRequest("user/update/", Map.of("info", Map.of("sex", 1, "logo", Map.of("url", key, "width", 190, "height", 190))));
		home.sendBroadcast(new Intent("HOME_REFRESH_MESSAGE_COUNT"));
		View drawer = home.getFragmentManager().findFragmentById(R.id.menu_frame).getView();
		// The avatar counts as loaded once the head view's tag mentions the uploaded key.
		waitFor("avatar", () -> String.valueOf(drawer.findViewById(R.id.iv_user_head).getTag()).contains(key));
		int me = SparkConstant.userInfo.id;
		assertEquals(SparkConstant.userInfo.name, ((TextView) drawer.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals(R.drawable.sex_male_dot, shadowOf(drawer.findViewById(R.id.iv_user_sex).getBackground()).getCreatedFromResId());
		assertEquals("关注：0", ((TextView) drawer.findViewById(R.id.focus_text)).getText().toString());
		assertEquals("粉丝：0", ((TextView) drawer.findViewById(R.id.fans_text)).getText().toString());
		ListView rows = drawer.findViewById(R.id.lv_menu);
		// Row 1's unread text is kept so it can be matched against the counts passed to the
		// message screen; row 4 starts with its mark hidden.
		String unread = badge(rows, 1).getText().toString();
		assertEquals(View.INVISIBLE, badge(rows, 4).getVisibility());

		// performItemClick takes the view, the position and the id; rows 0 to 4 map to the own
		// page, messages, interests, collections and settings.
		rows.performItemClick(null, 0, 0);
		Intent own = started(home, OtherPageActivity.class);
		assertEquals(me, own.getIntExtra("userid", 0));
		rows.performItemClick(null, 1, 1);
		Intent messages = started(home, MessageManagerActivity.class);
		// The badge must equal the sum of the four counts, e.g. system 1 and the others 0 gives
		// "1"; a new user always has at least one system message.
		assertEquals(unread, "" + (messages.getIntExtra("system", 0) + messages.getIntExtra("comment", 0)
				+ messages.getIntExtra("received", 0) + messages.getIntExtra("praise", 0)));
		assertTrue(messages.getIntExtra("system", 0) > 0);
		rows.performItemClick(null, 2, 2);
		started(home, InterestManagementActivity.class);
		rows.performItemClick(null, 3, 3);
		started(home, CollectManageActivity.class);
		rows.performItemClick(null, 4, 4);
		started(home, SettingActivity.class);
		drawer.findViewById(R.id.focus_line).performClick();
		assertEquals(me, started(home, UserAttentionActivity.class).getIntExtra("userid", 0));
		drawer.findViewById(R.id.fans_line).performClick();
		assertEquals(me, started(home, UserFansActivity.class).getIntExtra("userid", 0));

		// 发帖失败后, 设置行带标记
		AbSharedUtil.putBoolean(home, "send_post_fail", true);
		// The settings mark is read from the shared flag when the row is built, so rebuilding it
		// right after the put shows it.
		assertEquals(View.VISIBLE, badge(rows, 4).getVisibility());
	}
}
