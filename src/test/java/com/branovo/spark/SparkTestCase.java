/*
 * Base class for Robolectric tests that drive the app like a user against a ForumServer in the
 * same JVM. Before each test it points SparkConstant's two hosts at that server and clears the
 * cached login. On first use it starts the server and wraps System.out, so every printed line,
 * including SMS codes, is also copied into sSms. After each test it cancels the Timer threads,
 * stops the Volley queue and nulls the app's singletons. Helpers open activities, type, click,
 * call interfaces and upload. Network callbacks come from background threads, so waits pump the
 * main looper and sleep in turns.
 */
package com.branovo.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branovo.spark.activity.HomeActivity;
import com.branovo.spark.model.LoginUser;
import com.branovo.spark.activity.RegisterActivity;
import com.branovo.spark.util.ActivityMannager;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.UploadTimeUtil;
import com.branovo.spark.util.VolleyUtil;

import com.spark.http.AbStringHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import forum.server.ForumServer;

/**
 * 测试基类: 启动替身服务器, 把应用的两个设置指向它, 并提供像用户一样操作界面的辅助方法
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SparkTestCase {
	private static ForumServer sServer;
	/** 本次测试打开过的界面 */
	private static final List<Activity> sOpened = new ArrayList<Activity>();
	/** 替身服务器"发出"的短信(它打印到标准输出) */
	private static final ByteArrayOutputStream sSms = new ByteArrayOutputStream();

	@Before
	public void pointAppAtServer() {
		if (sServer == null) {
			sServer = ForumServer.start(0);
			final PrintStream out = System.out;
			// Only println(String) is copied; print and the other println overloads reach the
			// console but not smsCode. The wrapper is installed once, so sSms keeps growing across
			// all tests.
			System.setOut(new PrintStream(out, true) {
				@Override
				public void println(String x) {
					super.println(x);
					// println may run on server threads while smsCode reads the buffer on the test
					// thread, so both lock sSms.
					synchronized (sSms) {
						sSms.writeBytes((x + "\n").getBytes());
					}
				}
			});
		}
		// Reset before every test, because failOnce swaps API_HOST. API_HOST is a full URL ending
		// in a slash, while UPLOAD_HOST is only host:port.
		SparkConstant.API_HOST = "http://127.0.0.1:" + sServer.getPort() + "/";
		SparkConstant.UPLOAD_HOST = "127.0.0.1:" + sServer.getPort();
		// Clears a login cached in memory by an earlier test; loginAs sets it again.
		SparkConstant.userInfo = null;
	}

	/**
	 * 每个测试如同一次新的进程. Robolectric 在测试之间清空主线程的消息, 但不清应用的静态单例:
	 * Volley 的 ImageLoader 会一直等着被清掉的那条批量回调, 注册倒计时和上传横幅的 Timer 线程
	 * 会向下一个测试的主线程投递. 所以停掉它们, 把单例清空, 让下次启动重新建立.
	 */
	@After
	public void endProcess() throws Exception {
		for (Activity a : sOpened) {
			if (a instanceof RegisterActivity) {
				((Timer) field(a, RegisterActivity.class, "timer")).cancel();
			}
		}
		sOpened.clear();
		VolleyUtil.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().stop();
		// timeUtil is static, so it is read with a null owner. It is null when no upload banner
		// was ever created, and then there is no Timer to cancel.
		UploadTimeUtil upload = (UploadTimeUtil) field(null, UploadTimeUtil.class, "timeUtil");
		if (upload != null) {
			((Timer) field(upload, UploadTimeUtil.class, "timer")).cancel();
		}
		// Every static field whose type is its own class, that is the singleton instance, is set
		// to null. The next getInstance then builds a fresh one.
		for (Class<?> c : new Class<?>[] {VolleyUtil.class, UploadTimeUtil.class, ActivityMannager.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/**
	 * Reads a field declared on c itself, private ones included; fields inherited from a
	 * superclass are not found. owner is null for static fields.
	 */
	private static Object field(Object owner, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** 最近发往该手机号的短信验证码 */
	protected static String smsCode(String phone) {
		String code = null;
		synchronized (sSms) {
			// Matches "phone: digits" anywhere in the captured output. The loop keeps the last
			// match, so after a second request the newer code wins, and the result is null if none
			// was printed.
			Matcher m = Pattern.compile(phone + ": (\\d+)").matcher(sSms.toString());
			while (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** 在主线程上处理消息, 直到条件成立(网络回调在后台线程完成后投递到主线程; 等待时主线程的时钟随之前进) */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 15 s of wall time. Each round advances the looper clock by 20 ms to run
		// posted callbacks, then sleeps 20 ms so background threads can finish. Looper time
		// therefore also moves on by about as much as the wait lasts, and delayed messages such as
		// timer ticks fire.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + ", last toast: " + ShadowToast.getTextOfLatestToast());
			}
			advance(20);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 让主线程的时钟前进 */
	protected static void advance(long millis) {
		// idleFor runs every main-looper message that falls due within the window and moves the
		// simulated clock forward. The splash's one-second delay is passed this way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** 在服务器不可达时做 action, 等到失败提示, 再恢复服务器 */
	protected static void failOnce(Activity a, Runnable action) {
		String host = SparkConstant.API_HOST;
		// Nothing is expected to listen on port 1, so the request fails quickly. If waitFor fails,
		// API_HOST stays broken until the next @Before resets it.
		SparkConstant.API_HOST = "http://127.0.0.1:1/";
		// Reset first, so an older request_failure toast cannot satisfy the wait.
		ShadowToast.reset();
		action.run();
		waitFor("failure toast", () -> a.getString(R.string.request_failure).equals(ShadowToast.getTextOfLatestToast()));
		SparkConstant.API_HOST = host;
	}

	/** 打开一个界面, 如同系统启动它 */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible. It is
		// recorded so endProcess can cancel its timers.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		sOpened.add(activity);
		return activity;
	}

	/** 打开 from 刚启动的界面, 断言它是 cls */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent, so a second call sees the following one. The
		// intent is opened as it is, so its extras reach the new activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		if (!cls.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", expected " + cls.getName());
		}
		return open(cls, intent);
	}

	/** 等待并返回最近的提示 */
	protected static String toast() {
		// Runs pending main-thread messages first, so a toast posted by a callback is visible. The
		// result is null when no toast was shown.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static int sPhone = 0;

	/** 一个新手机号(每次不同) */
	protected static String newPhone() {
		// Microseconds plus a counter, modulo 10^8, zero-padded after 139. For example
		// 123456789012 µs with a counter of 0 gives 13956789012. The counter separates calls made
		// in the same microsecond, and the time keeps numbers new across runs against the shared
		// server.
		return String.format("139%08d", (System.nanoTime() / 1000 + sPhone++) % 100000000);
	}

	/** 在注册界面填好手机号并取得验证码 */
	protected static RegisterActivity requestCode(String phone, String from) {
		RegisterActivity register = open(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra(RegisterActivity.FROM_KEY, from));
		type(register, R.id.et_phone_num, phone);
		click(register, R.id.bt_time);
		// Ends once the server has printed any code for this phone into sSms.
		waitFor("sms code", () -> smsCode(phone) != null);
		return register;
	}

	/** 经注册界面注册一个新用户, 返回打开的首页(已登录) */
	protected static HomeActivity signUp(String phone, String password) {
		RegisterActivity register = requestCode(phone, RegisterActivity.FROM_REGISTER);
		// smsCode returns the newest code, so this is the one just requested.
		type(register, R.id.et_reg_code, smsCode(phone));
		type(register, R.id.et_password, password);
		type(register, R.id.et_re_password, password);
		((CheckBox) register.findViewById(R.id.cb_user_agreement)).setChecked(true);
		click(register, R.id.bt_register);
		// peek leaves the intent in place, so next can take it and check its class.
		waitFor("registered", () -> shadowOf(register).peekNextStartedActivity() != null);
		return next(register, HomeActivity.class);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// A missing view fails with its resource name instead of a NullPointerException. The
		// looper is idled after the click so handlers posted by the click run before the caller
		// continues.
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 经应用的 SparkApplication.httpRequest 调用接口(以当前登录用户), 返回应答的 body */
	protected static JSONObject appRequest(String iface, Map<String, Object> map) {
		// A one-element array lets the listener store the answer. A failure is turned into
		// {"code": status}, so the check below reports it; any code other than 1 fails the test,
		// with the interface name and raw text in the message.
		String[] content = {null};
		SparkApplication.getInstance().httpRequest(iface, map, new AbStringHttpResponseListener() {
			public void onStart() {
			}

			public void onFinish() {
			}

			public void onSuccess(int statusCode, String c) {
				content[0] = c;
			}

			public void onFailure(int statusCode, String c, Throwable error) {
				content[0] = "{\"code\":" + statusCode + "}";
			}
		});
		waitFor(iface, () -> content[0] != null);
		try {
			JSONObject json = new JSONObject(content[0]);
			assertEquals(iface + " " + content[0], 1, json.getInt("code"));
			return json.getJSONObject("body");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** 用应用的七牛 UploadManager 把一张 w×h 的 PNG 传到替身服务器, 返回 key */
	protected static String uploadPng(int w, int h) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A black w×h RGB image, encoded as PNG by javax.imageio.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		return upload(png.toByteArray(), "image");
	}

	/** 用应用的七牛 UploadManager 上传(kind 为 home/qiniutoken 的 image 或 video 凭证), 返回 key */
	protected static String upload(byte[] data, String kind) throws Exception {
		// Takes a fresh upload token from the server; kind selects its image or video entry.
		String token = appRequest("home/qiniutoken/", new HashMap<String, Object>()).getJSONObject("token").getString(kind);
		String[] key = {null};
		SparkUtil.newUploadManager().put(data, null, token,
				(k, info, response) -> key[0] = response == null ? "" : response.optString("key"), null);
		waitFor("upload", () -> key[0] != null);
		assertTrue(!key[0].isEmpty());
		return key[0];
	}

	protected static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on
		// the last key, and a non-String key throws ClassCastException.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** 换成该用户登录(如同该用户在这台手机上登录过) */
	protected static void loginAs(LoginUser user) {
		SparkUtil.saveLoginUserInfo(RuntimeEnvironment.getApplication(), user);
		SparkConstant.userInfo = user;
	}

	/** 当前登录用户 */
	protected static LoginUser me() {
		return SparkApplication.getInstance().getLoginUser(RuntimeEnvironment.getApplication());
	}

	protected static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** view 之下兴趣管理的标签(勾选即关注) */
	protected static void checkBoxes(View view, List<CheckBox> out) {
		// Depth-first, so the boxes are collected in layout order. The boxes inside a matching
		// CheckBox are not searched.
		if (view instanceof CheckBox && view.getId() == R.id.cb_tag) {
			out.add((CheckBox) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				checkBoxes(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
