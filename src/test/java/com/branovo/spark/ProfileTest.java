/*
 * Checks profile editing, the settings rows, push settings and feedback against the backend. Saved
 * values are read back both from user/base/ and by reopening the screens. Screens started for a
 * result are driven by hand: the test takes the started activity, acts in it, and then passes its
 * result code and intent to the parent with receiveResult, since nothing else delivers them. For
 * the avatar, crop handlers are registered on the shadow package manager so the crop intent
 * resolves, and real PNG files are written for the picked and cropped images.
 */
package com.branovo.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branovo.spark.activity.AboutUsActivity;
import com.branovo.spark.activity.BindAccountActivity;
import com.branovo.spark.activity.DraftsActivity;
import com.branovo.spark.activity.FeedbackActivity;
import com.branovo.spark.activity.PushMagSettingActivity;
import com.branovo.spark.activity.PushPraiseSettingActivity;
import com.branovo.spark.activity.SettingActivity;
import com.branovo.spark.activity.UserEditInfoActivity;
import com.branovo.spark.activity.UserEditInfoNextActivity;
import com.branovo.spark.activity.UserProtocolActivity;
import com.spark.util.AbSharedUtil;
import com.spark.view.kankanwheel.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料与设置: 编辑资料和头像、设置页、推送设置、意见反馈
 */
public class ProfileTest extends SparkTestCase {

	/** 服务器上我的资料(user/base/) */
	private static JSONObject base() {
		Map<String, Object> map = new HashMap<>();
		map.put("userid", me().id);
		// Each call queries the server again, so waitFor conditions see new saved state.
		return appRequest("user/base/", map).optJSONObject("user");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 在 parent 启动的编辑页里保存 text, 成功后把结果交回 parent */
	private static void editNext(UserEditInfoActivity parent, int row, String text) {
		click(parent, row);
		// The request is only peeked, so next() can still take the same started activity and the
		// request can be given to receiveResult later.
		Intent request = shadowOf(parent).peekNextStartedActivityForResult().intent;
		UserEditInfoNextActivity next = next(parent, UserEditInfoNextActivity.class);
		type(next, R.id.edittext, text);
		click(next, R.id.save_edit_button);
		// Only a successful save finishes the editor.
		waitFor("saved " + text, next::isFinishing);
		// The result is delivered by hand so that the parent updates its row.
		shadowOf(parent).receiveResult(request, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
	}

	private static UserEditInfoActivity openEdit() {
		UserEditInfoActivity edit = open(UserEditInfoActivity.class, intent(UserEditInfoActivity.class));
		// A filled-in nickname shows that user/base/ has loaded.
		waitFor("user/base", () -> text(edit, R.id.tv_nick_name).length() > 0);
		return edit;
	}

	@Test
	public void editProfileAndAvatarComeBackFromServer() throws Exception {
		signUp(newPhone(), "secret1");
		UserEditInfoActivity edit = openEdit();
		// 昵称已被占用
		click(edit, R.id.rl_user_nick);
		UserEditInfoNextActivity taken = next(edit, UserEditInfoNextActivity.class);
		type(taken, R.id.edittext, "Spark小助手");
		click(taken, R.id.save_edit_button);
		// A nickname that is already used gives an error toast and keeps the editor open.
		waitFor("-21", () -> "昵称已存在！".equals(toast()));
		assertFalse(taken.isFinishing());
		// Adding the user id makes the nickname unique for each account.
		String nick = "昵称" + me().id;
		editNext(edit, R.id.rl_user_nick, nick);
		assertEquals(nick, text(edit, R.id.tv_nick_name));
		editNext(edit, R.id.rl_user_signature, "爱生活");
		// 性别
		click(edit, R.id.rl_sex);
		// Item 1 is saved as sex 2 and shown as 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// 生日: 1990 年 1 月 31 日, 再把月份改为 6 月: 成为 1990-6-30
		click(edit, R.id.rl_birthday);
		Dialog birthday = ShadowDialog.getLatestDialog();
		((WheelView) birthday.findViewById(R.id.id_province)).setCurrentItem(90);
		((WheelView) birthday.findViewById(R.id.id_city)).setCurrentItem(0);
		((WheelView) birthday.findViewById(R.id.id_area)).setCurrentItem(30);
		((WheelView) birthday.findViewById(R.id.id_city)).setCurrentItem(5);
		birthday.findViewById(R.id.sureChoose).performClick();
		// 地区: 第三个省的第一个市
		click(edit, R.id.rl_location);
		Dialog region = ShadowDialog.getLatestDialog();
		((WheelView) region.findViewById(R.id.id_province)).setCurrentItem(2);
		region.findViewById(R.id.sureChoose).performClick();
		// 隐藏生日开关翻转
		CompoundButton privacy = (CompoundButton) edit.findViewById(R.id.slider_btn);
		boolean hidden = !privacy.isChecked();
		// The switch is flipped to whatever state it is not in, so the test works from either
		// starting value.
		privacy.setChecked(hidden);
		// Each condition queries user/base/ again, so the wait ends only when every edit has been
		// saved.
		waitFor("saved", () -> base().optString("birthday").equals("1990-06-30") && base().optInt("sex") == 2
				&& base().optString("city").length() > 0 && base().optInt("isbirthdayprivacy") == (hidden ? 1 : 0));

		// 头像: 相册 -> 裁剪 -> 七牛 -> user/update/
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		writePng(picked, 800, 600);
		// With exactly one handler for the crop action, the app finds a single cropper.
		Intent crop = new Intent("com.android.camera.action.CROP").setType("image/*");
		ResolveInfo cropper = new ResolveInfo();
		cropper.activityInfo = new ActivityInfo();
		cropper.activityInfo.packageName = "com.android.gallery";
		cropper.activityInfo.name = "com.android.gallery.CropImage";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(crop, cropper);
		pickFromAlbum(edit, picked);
		Intent cropping = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The crop request asks for 640 px output. A 640 by 640 PNG is written to the output path
		// the app gave, where it expects the cropped file.
		assertEquals(640, cropping.getIntExtra("outputX", 0));
		writePng(new File(((Uri) cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 640, 640);
		shadowOf(edit).receiveResult(cropping, Activity.RESULT_OK, new Intent());
		// The width of 640 comes from the cropped file, not from the 800 by 600 picked image.
		waitFor("avatar", () -> me().image.url.length() > 0);
		assertEquals(me().image.url, base().getJSONObject("image").getString("url"));
		assertEquals(640, me().image.width);
		// 有两个裁剪工具: 取消选择时选中的图片不删; 再换一次头像就离开
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "com.example.crop";
		other.activityInfo.name = "com.example.crop.Crop";
		// With a second handler there are two croppers, so the app shows a chooser dialog; both
		// handlers are given an ApplicationInfo.
		other.activityInfo.applicationInfo = cropper.activityInfo.applicationInfo = new ApplicationInfo();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(crop, other);
		pickFromAlbum(edit, picked);
		ShadowDialog.getLatestDialog().cancel();
		advance(10);
		// Cancelling the chooser must leave the picked image undeleted.
		assertTrue(shadowOf(edit.getContentResolver()).getDeletedUris().isEmpty());
		pickFromAlbum(edit, picked);
		// Choosing item 0 starts a crop as in the first run.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		cropping = shadowOf(edit).getNextStartedActivityForResult().intent;
		writePng(new File(((Uri) cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 640, 640);
		shadowOf(edit).receiveResult(cropping, Activity.RESULT_OK, new Intent());

		edit.finish();
		// 关闭中的窗口还会画头像
		Drawable avatar = ((ImageView) edit.findViewById(R.id.imageView2)).getDrawable();
		// The avatar drawable of a finishing screen must not hold a recycled bitmap.
		assertFalse(avatar instanceof BitmapDrawable && ((BitmapDrawable) avatar).getBitmap().isRecycled());
		UserEditInfoActivity again = openEdit();
		assertEquals(nick, text(again, R.id.tv_nick_name));
		assertEquals("爱生活", text(again, R.id.tv_signature));
		assertEquals("女", text(again, R.id.tv_sex));
		assertEquals("1990-06-30", text(again, R.id.tv_birthday));
		// The location row is the server's province and city joined by one space.
		assertEquals(base().optString("province") + " " + base().optString("city"), text(again, R.id.tv_location));
		assertEquals(hidden, ((CompoundButton) again.findViewById(R.id.slider_btn)).isChecked());
	}

	/** 点头像, 从相册选出 picked */
	private static void pickFromAlbum(UserEditInfoActivity edit, File picked) {
		click(edit, R.id.imageView2);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_mailbox_reg).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	private static void writePng(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		// The image is a blank RGB picture of the given size; only its dimensions matter.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
	}

	@Test
	public void settingRowsDoWhatTheySay() {
		signUp(newPhone(), "secret1");
		SettingActivity setting = open(SettingActivity.class, intent(SettingActivity.class));
		// rows and screens are parallel arrays: tapping each row must start the screen at the same
		// index.
		int[] rows = {R.id.rl_bind_on_account, R.id.rl_drafts, R.id.rl_push_message, R.id.rl_feedback, R.id.rl_about_us, R.id.rl_user_agreement};
		Class<?>[] screens = {BindAccountActivity.class, DraftsActivity.class, PushMagSettingActivity.class, FeedbackActivity.class,
				AboutUsActivity.class, UserProtocolActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(setting, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		}
		click(setting, R.id.rl_clear_cache);
		assertTrue(toast().startsWith("已清除缓存"));
		CompoundButton photo = (CompoundButton) setting.findViewById(R.id.slider_btn_photo);
		// Saving photos starts off, and turning it on is stored under save_image_to_photo.
		assertFalse(photo.isChecked());
		photo.setChecked(true);
		assertTrue(AbSharedUtil.getBoolean(setting, "save_image_to_photo", false));
		// The share icons and the share row start no activity and do not close the screen.
		for (int id : new int[] {R.id.imageView_moments, R.id.imageView_wechat, R.id.imageView_qq, R.id.imageView_qzone, R.id.imageView_weibo, R.id.rl_share_software}) {
			click(setting, id);
		}
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertFalse(setting.isFinishing());
	}

	@Test
	public void pushSettingsAreSavedAndReadBack() throws Exception {
		signUp(newPhone(), "secret1");
		// The push screens read me().push, so the test waits until it is set.
		waitFor("drawer loaded push", () -> me().push != null);
		PushMagSettingActivity push = open(PushMagSettingActivity.class, intent(PushMagSettingActivity.class));
		CompoundButton follow = (CompoundButton) push.findViewById(R.id.slider_btn_attention);
		assertTrue(follow.isChecked());
		follow.setChecked(false);
		waitFor("followpush 0", () -> me().push.followpush == 0);
		click(push, R.id.rl_push_comment);
		PushPraiseSettingActivity comment = next(push, PushPraiseSettingActivity.class);
		assertTrue(((RadioButton) comment.findViewById(R.id.rb_all)).isChecked());
		// Friends-only is saved as commentpush 1. praisepush, which is left alone, reads 2.
		click(comment, R.id.rb_friend);
		waitFor("commentpush 1", () -> me().push.commentpush == 1);
		JSONObject server = base().getJSONObject("push");
		assertEquals(0, server.getInt("followpush"));
		assertEquals(1, server.getInt("commentpush"));
		assertEquals(2, server.getInt("praisepush"));

		// Reopening fresh screens reads the saved choices back; spark_type 2 opens the setting
		// whose friends choice was just saved.
		assertFalse(((CompoundButton) open(PushMagSettingActivity.class, intent(PushMagSettingActivity.class))
				.findViewById(R.id.slider_btn_attention)).isChecked());
		assertTrue(((RadioButton) open(PushPraiseSettingActivity.class, intent(PushPraiseSettingActivity.class).putExtra("spark_type", 2))
				.findViewById(R.id.rb_friend)).isChecked());
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		signUp(newPhone(), "secret1");
		FeedbackActivity feedback = open(FeedbackActivity.class, intent(FeedbackActivity.class));
		type(feedback, R.id.et_contact_type, "me@mail.example");
		// A contact alone is refused, because the feedback text is required.
		click(feedback, R.id.bt_send);
		assertEquals("反馈意见不能为空", toast());
		type(feedback, R.id.et_feedback, "很好用");
		click(feedback, R.id.bt_send);
		// A successful send closes the screen and shows a thank-you toast.
		waitFor("sent", feedback::isFinishing);
		assertEquals("提交成功，感谢您的宝贵意见", toast());
	}
}
