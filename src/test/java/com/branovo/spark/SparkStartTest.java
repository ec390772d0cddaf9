package com.branovo.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.branovo.spark.activity.HomeActivity;
import com.branovo.spark.activity.IndexActivity;
import com.branovo.spark.activity.SplashActivity;
import com.branovo.spark.model.LoginUser;
import com.branovo.spark.util.SparkUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动: SplashActivity 一秒后按登录状态打开首页或登录引导页(README 的启动命令)
 */
public class SparkStartTest extends SparkTestCase {

	private static Intent reached(SplashActivity splash) {
		advance(1000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());
		System.out.println("SplashActivity reached " + next.getComponent().getShortClassName());
		return next;
	}

	@Test
	public void freshInstallOpensIndex() {
		Intent next = reached(open(SplashActivity.class, new Intent()));
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loggedInOpensHomeWithTheLinkedThread() {
		LoginUser user = new LoginUser();
		user.id = 7;
		user.token = "t7";
		SparkUtil.saveLoginUserInfo(RuntimeEnvironment.getApplication(), user);
		// The login is saved before the splash is built, because setup() already runs its launch.
		// The link's tid of 12 must come back on the HomeActivity intent as the string extra
		// threadid.
		SplashActivity splash = open(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("spark://thread?tid=12")));
		Intent next = reached(splash);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("threadid"));
	}
}
