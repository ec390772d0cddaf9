/*
 * Robolectric tests that drive the account screens end to end: links opened through the splash
 * screen, registration, login, password recovery, automatic login, password change, logout, and
 * the about and agreement pages. Most tests register a new phone number with signUp and then clear
 * SparkConstant.userInfo to act as a signed-out user. saved() reads the user the app has stored.
 * Server replies arrive asynchronously, so outcomes are awaited with waitFor on something visible,
 * such as a toast or a started activity, before asserting.
 */
package com.branovo.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.branovo.spark.activity.AboutUsActivity;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.HomeActivity;
import com.branovo.spark.activity.IndexActivity;
import com.branovo.spark.activity.LoginActivity;
import com.branovo.spark.activity.RegisterActivity;
import com.branovo.spark.activity.ResetPasswordActivity;
import com.branovo.spark.activity.SettingActivity;
import com.branovo.spark.activity.SplashActivity;
import com.branovo.spark.activity.UserEditInfoActivity;
import com.branovo.spark.activity.UserProtocolActivity;
import com.branovo.spark.model.LoginUser;
import com.branovo.spark.util.ApiSecurityUtils;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.SparkUtil;
import com.spark.util.AbSharedUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 账号: 启动链接, 注册, 登录, 找回密码, 自动登录, 修改密码, 退出, 关于与用户协议
 */
public class AccountTest extends SparkTestCase {

	private static HomeActivity launch(String uri) {
		// A VIEW intent carrying the URI imitates opening a link from outside the app.
		SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		// Moves the clock forward so the splash screen can move on before next looks for the home
		// screen.
		advance(1000);
		return next(splash, HomeActivity.class);
	}

	private static LoginUser saved() {
		// Reads the user stored in the application's storage. The logout and failed auto-login
		// tests expect this to be null.
		return SparkUtil.getLoginUserInfo(RuntimeEnvironment.getApplication());
	}

	/** 首页侧边菜单 → 账号设置 */
	private static SettingActivity settings(HomeActivity home) {
		ListView menu = (ListView) home.findViewById(R.id.lv_menu);
		// The small advance lets the menu list lay out its rows, so getChildAt(4) returns a row.
		advance(10);
		// Position 4 in the side menu is the entry that opens settings, as the next line expects.
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		return next(home, SettingActivity.class);
	}

	/**
	 * Searches depth-first and returns the first TextView whose whole text equals the given text,
	 * or null if none matches. It is used to find title-bar buttons by their label.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String submit(Activity a, int button) {
		click(a, button);
		// Reads the toast right after the click, so it suits only checks the screen makes without
		// waiting for the server.
		return toast();
	}

	private static HomeActivity logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.er_login_name, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_login);
		// Login needs a server round trip, so the test waits until some activity has been started.
		waitFor("logged in", () -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, HomeActivity.class);
	}

	@Test
	public void viewLinkOpensHomeWithOrWithoutThread() {
		signUp(newPhone(), "secret1");
		// A link with tid=12 lands on home and then starts the post screen with threadid 12.
		launch("spark://thread?tid=12");
		Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FinalPagePostActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(12, post.getIntExtra("threadid", 0));
		// A thread link without a tid still opens home and leaves it running.
		HomeActivity home = launch("spark://thread");
		assertFalse(home.isFinishing());
	}

	@Test
	public void indexOffersRegisterAndLogin() {
		IndexActivity index = open(IndexActivity.class, new Intent());
		click(index, R.id.bt_register);
		RegisterActivity register = next(index, RegisterActivity.class);
		// Opened from the index screen, the register screen labels its button for registration
		// rather than for a password reset.
		assertEquals(register.getString(R.string.phone_register), ((Button) register.findViewById(R.id.bt_register)).getText());
		click(index, R.id.bt_login);
		next(index, LoginActivity.class);
		// The START_LGOIN extra makes the index screen go straight on to login.
		IndexActivity toLogin = open(IndexActivity.class,
				new Intent().putExtra(IndexActivity.START_KEY, IndexActivity.START_LGOIN));
		next(toLogin, LoginActivity.class);
	}

	@Test
	public void registerSavesUserAndPromptsForProfile() {
		String phone = newPhone();
		RegisterActivity register = requestCode(phone, RegisterActivity.FROM_REGISTER);
		Button time = (Button) register.findViewById(R.id.bt_time);
		// The send-code button stays disabled while its countdown runs.
		assertFalse(time.isEnabled());
		// 倒计时的每一秒由计时线程转到界面线程
		waitFor("countdown", () -> time.getText().toString().startsWith("剩余"));
		type(register, R.id.et_reg_code, smsCode(phone));
		type(register, R.id.et_password, "secret1");
		type(register, R.id.et_re_password, "secret1");
		((CheckBox) register.findViewById(R.id.cb_user_agreement)).setChecked(true);
		click(register, R.id.bt_register);
		waitFor("registered", () -> shadowOf(register).peekNextStartedActivity() != null);
		HomeActivity home = next(register, HomeActivity.class);
		assertEquals(phone, saved().moblie);
		// The stored password is in encrypted form, so it is compared with encryptUserPwd of the
		// same plain text.
		assertEquals(ApiSecurityUtils.encryptUserPwd("secret1"), saved().password);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("快去完善个人资料吧！", shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs posted work so the activity started by the dialog button is recorded.
		advance(0);
		next(home, UserEditInfoActivity.class);
	}

	@Test
	public void registerChecksShowTheirMessages() {
		String taken = newPhone();
		signUp(taken, "secret1");
		SparkConstant.userInfo = null;
		RegisterActivity register = open(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				RegisterActivity.class).putExtra(RegisterActivity.FROM_KEY, RegisterActivity.FROM_REGISTER));
		// A seven-digit number fails the phone format check before any request is sent.
		type(register, R.id.et_phone_num, "1390000");
		assertEquals("请输入正确的手机号", submit(register, R.id.bt_time));
		// The checks run in a fixed order, and each message appears only once every earlier field
		// is valid: phone, code, password, repeat, at least 6 characters, at most 16, a match,
		// then agreement.
		assertEquals("您填写的手机号有误", submit(register, R.id.bt_register));
		type(register, R.id.et_phone_num, taken);
		assertEquals("请输入验证码", submit(register, R.id.bt_register));
		type(register, R.id.et_reg_code, "123456");
		assertEquals("请填写密码", submit(register, R.id.bt_register));
		type(register, R.id.et_password, "12345");
		assertEquals("请重复输入密码", submit(register, R.id.bt_register));
		type(register, R.id.et_re_password, "12345");
		// "12345" has 5 characters, one short of the minimum of 6.
		assertEquals("密码至少应为6位字符", submit(register, R.id.bt_register));
		type(register, R.id.et_password, "12345678901234567");
		// This password is 17 characters, one over the limit of 16.
		assertEquals("密码不得超过16位字符", submit(register, R.id.bt_register));
		type(register, R.id.et_password, "123456");
		assertEquals("您两次输入的密码不同", submit(register, R.id.bt_register));
		type(register, R.id.et_re_password, "123456");
		((CheckBox) register.findViewById(R.id.cb_user_agreement)).setChecked(false);
		assertEquals("请您先阅读并同意用户协议", submit(register, R.id.bt_register));
		((CheckBox) register.findViewById(R.id.cb_user_agreement)).setChecked(true);
		click(register, R.id.bt_register);
		// Only after every local check passes does the server reply that the number is taken.
		waitFor("taken phone refused", () -> "手机号已经存在".equals(toast()));
		// Clears earlier toasts so the next wait cannot match the toast just seen.
		ShadowToast.reset();
		// Asking for a code for the taken number is refused in the same way.
		click(register, R.id.bt_time);
		waitFor("taken phone refused", () -> "手机号已经存在".equals(toast()));
		String phone = newPhone();
		RegisterActivity fresh = requestCode(phone, RegisterActivity.FROM_REGISTER);
		// Picks a code that must differ from the real one: if the real code is 000000 it types
		// 111111, otherwise 000000.
		type(fresh, R.id.et_reg_code, smsCode(phone).equals("000000") ? "111111" : "000000");
		type(fresh, R.id.et_password, "123456");
		type(fresh, R.id.et_re_password, "123456");
		((CheckBox) fresh.findViewById(R.id.cb_user_agreement)).setChecked(true);
		click(fresh, R.id.bt_register);
		waitFor("wrong code", () -> "验证码错误".equals(toast()));
		// The failed attempts left the stored user as the account created at the start.
		assertEquals(taken, saved().moblie);
	}

	@Test
	public void loginOpensHome() {
		String phone = newPhone();
		signUp(phone, "secret1");
		SparkConstant.userInfo = null;
		IndexActivity index = open(IndexActivity.class, new Intent());
		click(index, R.id.bt_login);
		HomeActivity home = logIn(next(index, LoginActivity.class), phone, "secret1");
		assertEquals(phone, saved().moblie);
		// After login the home title shows the stored user's name.
		assertEquals(saved().name, home.getTitleBar().getTitleTextButton().getText().toString());
	}

	@Test
	public void loginChecksShowTheirMessages() {
		String phone = newPhone();
		signUp(phone, "secret1");
		SparkConstant.userInfo = null;
		LoginActivity login = open(LoginActivity.class, new Intent());
		assertEquals("请填写手机号", submit(login, R.id.bt_login));
		type(login, R.id.er_login_name, phone);
		assertEquals("请填写密码", submit(login, R.id.bt_login));
		type(login, R.id.et_password, "secret2");
		// One extra digit makes the number fail the format check, even though the password is now
		// filled in.
		type(login, R.id.er_login_name, phone + "0");
		assertEquals("请填写正确的手机号", submit(login, R.id.bt_login));
		type(login, R.id.er_login_name, phone);
		click(login, R.id.bt_login);
		// With a valid format, the wrong password is refused by the server, and no screen is
		// opened (checked next).
		waitFor("wrong password", () -> "用戶名或者密码错误".equals(toast()));
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsResetBySmsCode() {
		String phone = newPhone();
		signUp(phone, "secret1");
		SparkConstant.userInfo = null;
		LoginActivity login = open(LoginActivity.class, new Intent());
		// The forgot-password control has no id here, so it is found by its label inside the title
		// bar.
		withText(login.getTitleBar(), login.getString(R.string.forget_password)).performClick();
		RegisterActivity forget = next(login, RegisterActivity.class);
		// Records the current code so the wait below can tell when a new one has been issued.
		String first = smsCode(phone);
		type(forget, R.id.et_phone_num, phone);
		click(forget, R.id.bt_time);
		waitFor("sms code", () -> !smsCode(phone).equals(first));
		type(forget, R.id.et_reg_code, smsCode(phone));
		type(forget, R.id.et_password, "secret2");
		type(forget, R.id.et_re_password, "secret2");
		((CheckBox) forget.findViewById(R.id.cb_user_agreement)).setChecked(true);
		click(forget, R.id.bt_register);
		waitFor("reset", () -> shadowOf(forget).peekNextStartedActivity() != null);
		assertEquals("找回密码成功，请用新密码登陆", toast());
		// After a reset the app returns to the index screen, which goes on to login. Logging in
		// with the new password proves the reset.
		IndexActivity index = next(forget, IndexActivity.class);
		logIn(next(index, LoginActivity.class), phone, "secret2");
	}

	@Test
	public void autoLoginKeepsSavedUserOrSendsBackToLogin() {
		String phone = newPhone();
		signUp(phone, "secret1");
		String name = saved().name;
		SparkConstant.userInfo = null;
		// getLoginUser rebuilds the user from storage. The wait below detects auto-login by this
		// object being replaced.
		LoginUser restored = SparkApplication.getInstance().getLoginUser(RuntimeEnvironment.getApplication());
		HomeActivity home = launch("spark://home");
		// 自动登录成功时换上服务器返回的用户
		waitFor("auto login", () -> SparkConstant.userInfo != restored);
		assertEquals(name, home.getTitleBar().getTitleTextButton().getText().toString());
		assertEquals(name, saved().name);
		assertEquals(phone, saved().moblie);
		// Replaces the stored token with one the server refuses, so the next automatic login
		// fails.
		AbSharedUtil.putString(home, LoginUser.TOKEN_KEY, "refused");
		SparkConstant.userInfo = null;
		HomeActivity refused = launch("spark://home");
		waitFor("refused", () -> shadowOf(refused).peekNextStartedActivity() != null);
		assertEquals("自动登录失败，请手动登陆", toast());
		// A failed automatic login removes the stored user and sends the app from home to index to
		// login (checked next).
		assertNull(saved());
		next(next(refused, IndexActivity.class), LoginActivity.class);
	}

	@Test
	public void changePasswordInSettings() {
		String phone = newPhone();
		HomeActivity home = signUp(phone, "secret1");
		SettingActivity settings = settings(home);
		click(settings, R.id.rl_resetpass);
		ResetPasswordActivity reset = next(settings, ResetPasswordActivity.class);
		// An empty old password is caught on the screen, so the toast is read straight away.
		assertEquals("请输入旧密码", submit(reset, R.id.save_button));
		type(reset, R.id.reset_oldpass_edit, "wrong1");
		type(reset, R.id.reset_newpass_edit, "secret2");
		type(reset, R.id.reset_newpass_again_edit, "secret2");
		click(reset, R.id.save_button);
		waitFor("wrong old", () -> "您输入的旧密码有误".equals(toast()));
		type(reset, R.id.reset_oldpass_edit, "secret1");
		type(reset, R.id.reset_newpass_edit, "secret1");
		type(reset, R.id.reset_newpass_again_edit, "secret1");
		click(reset, R.id.save_button);
		// Using the old password as the new one is refused by the server.
		waitFor("same", () -> "您输入的新密码和旧密码一样".equals(toast()));
		type(reset, R.id.reset_newpass_edit, "secret2");
		type(reset, R.id.reset_newpass_again_edit, "secret2");
		click(reset, R.id.save_button);
		// A successful change finishes the reset screen, and the stored password becomes the
		// encrypted new one.
		waitFor("changed", reset::isFinishing);
		assertEquals("修改密码成功", toast());
		assertEquals(ApiSecurityUtils.encryptUserPwd("secret2"), saved().password);
		SparkConstant.userInfo = null;
		// Logs in with the new password to show the server accepted the change.
		logIn(open(LoginActivity.class, new Intent()), phone, "secret2");
	}

	@Test
	public void logoutReturnsToIndexForGood() {
		SettingActivity settings = settings(signUp(newPhone(), "secret1"));
		click(settings, R.id.bt_exit);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming the exit dialog logs the user out.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(0);
		next(settings, IndexActivity.class);
		assertTrue(settings.isFinishing());
		assertNull(saved());
		// With no stored user, the splash screen goes to the index screen instead of home.
		SplashActivity splash = open(SplashActivity.class, new Intent());
		advance(1000);
		next(splash, IndexActivity.class);
	}

	@Test
	public void aboutShowsVersionAndAgreementOpensItsPage() {
		SettingActivity settings = settings(signUp(newPhone(), "secret1"));
		click(settings, R.id.rl_about_us);
		AboutUsActivity about = next(settings, AboutUsActivity.class);
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
		// 手机上没有邮件应用时点联系我们
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(about, R.id.button1);
		assertEquals("没有可以发送邮件的应用", toast());
		click(settings, R.id.rl_user_agreement);
		UserProtocolActivity protocol = next(settings, UserProtocolActivity.class);
		WebView web = (WebView) protocol.findViewById(R.id.webView);
		// The agreement screen loads its fixed page into the WebView as soon as it opens.
		assertEquals("http://m.forum.example/user/protocol", shadowOf(web).getLastLoadedUrl());
	}
}
