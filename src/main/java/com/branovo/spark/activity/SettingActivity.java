/*
 * Settings screen: initView binds each row and share icon to this activity, and onClick routes
 * taps by view id to other screens, the sharing helpers, cache clearing, or the logout dialog. The
 * logout path checks the static upload map on SparkUploadService at click time and, on
 * confirmation, raises that service's termination flag and stores "send_post_fail". onResume reads
 * the same key to choose the drafts row icon. A slider keeps the "save_image_to_photo" preference
 * in sync. mController is created in initView and read in onActivityResult, so initView must have
 * run before any result comes back.
 */
package com.branovo.spark.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.util.AbSharedUtil;
import com.spark.view.sliding.AbSlidingButton;
import com.spark.view.titlebar.MyImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.branovo.spark.R;
import com.branovo.spark.listener.MyOnTouchListener;
import com.branovo.spark.service.SparkUploadService;
import com.branovo.spark.util.ActivityMannager;
import com.branovo.spark.util.SparkUtil;

/**
 * Implements View.OnClickListener itself, so every row, the exit text and the share icons share
 * the single onClick switch below.
 */
public class SettingActivity extends SparkBaseActivity implements
		View.OnClickListener {

	private RelativeLayout rl_bind_on_account, rl_resetpass, rl_drafts,
			rl_push_message, rl_feedback, rl_about_us, rl_share_software,
			rl_user_agreement, rl_clear_cache;
	private TextView bt_exit;

	private MyImageView imageView_moments, imageView_wechat, imageView_qq,
			imageView_qzone, imageView_weibo;
	/**
	 * Assigned only at the end of initView; onActivityResult dereferences it without a null check.
	 */
	private UMSocialService mController;
	/**
	 * Arrow icon on the drafts row; onResume swaps it for a failure icon while "send_post_fail" is
	 * true.
	 */
	private ImageView iv_drafts;
	/**
	 * Checked state mirrors the "save_image_to_photo" preference, read once in initView and
	 * written on every toggle.
	 */
	private AbSlidingButton mSliBtnPhoto;

	/**
	 * title and des are the text passed by all five share methods; only the platform key and
	 * listener differ between them.
	 */
	String title = "快来加入5X兴趣社区！";
	String des = "别让生活中的精彩瞬间在相册里发霉了，下载5X兴趣社区，百余个兴趣分类让你晒个够！";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		// Ids without a case reach the default branch and do nothing.
		switch (v.getId()) {
		case R.id.rl_bind_on_account:
			Intent intent = new Intent(this, BindAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_resetpass:
			Intent intent1 = new Intent(this, ResetPasswordActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_drafts:
			Intent intent2 = new Intent(this, DraftsActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_push_message:
			Intent intent3 = new Intent(this, PushMagSettingActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_feedback:
			Intent intent4 = new Intent(this, FeedbackActivity.class);
			startActivity(intent4);
			break;
		case R.id.rl_about_us:
			Intent intent5 = new Intent(this, AboutUsActivity.class);
			startActivity(intent5);
			break;
		case R.id.imageView_moments:
			shareMoment();
			break;
		case R.id.imageView_wechat:
			shareWeiXin();
			break;
		case R.id.imageView_qq:
			shareQQ();
			break;
		case R.id.imageView_qzone:
			shareQQZone();
			break;
		case R.id.imageView_weibo:
			shareSina();
			break;
		case R.id.rl_user_agreement:
			Intent intent6 = new Intent(this, UserProtocolActivity.class);
			startActivity(intent6);
			break;
		case R.id.rl_clear_cache:
			// Clears the image cache in place; no screen is opened and no confirmation is shown.
			SparkUtil.clearImageCache(SettingActivity.this, true);
			break;
		case R.id.bt_exit:
			// Pending state is a snapshot taken now; the dialog keeps this value even if uploads
			// finish while it is open.
			boolean uploadsPending = false;
			String strHint = getString(R.string.exit_hint);
			try {
				// A non-empty upload map means posts are still being sent, so the exit warning
				// changes and the exit path must stop them. Any exception here keeps the plain
				// hint and leaves uploadsPending false.
				if (SparkUploadService.mMap.size() > 0) {
					strHint = getString(R.string.exit_hint_post);
					uploadsPending = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For example, one queued entry in mMap gives the exit_hint_post text and
			// uploadsPending true; an empty map gives exit_hint and false.
			exidDialog(strHint, uploadsPending);
			break;
		default:
			break;
		}
	}

	/**
	 * uploadsPending is true only when uploads were pending at click time. Confirming then also marks
	 * them to stop and records the failure.
	 */
	protected void exidDialog(String strHint, final boolean uploadsPending) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strHint);
		builder.setTitle(getString(R.string.hint));
		builder.setPositiveButton(getString(R.string.affirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (uploadsPending) {
							// Both the static flag and the persisted key are set before logout, so
							// the next onResume marks the drafts row as failed.
							SparkUploadService.mTerminationUpload = true;
							AbSharedUtil.putBoolean(SettingActivity.this,
									"send_post_fail", true);
						}
						// Stored login data is cleared before the index screen starts, so that
						// screen opens logged out.
						SparkUtil.clearLoginUser(SettingActivity.this);

						Intent intent = new Intent(SettingActivity.this,
								IndexActivity.class);
						startActivity(intent);
						// IndexActivity is started first, then ActivityMannager closes the
						// activities it tracks, including this one.
						ActivityMannager.newInstance().finishAll();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog; no upload or login state changes.
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 分享qq
	private void shareQQ() {
		SparkUtil
				.socialShare(
						SettingActivity.this,
						title,
						des,
						"http://m.community.example/th/share",
						"http://cdn.community.example/Fh_iicBf8AJD1VyRMzfeapAzkpYA",
						"SHARE_QQ", null);
	}

	// 分享qq空间
	private void shareQQZone() {
		SparkUtil
				.socialShare(
						SettingActivity.this,
						title,
						des,
						"http://m.community.example/th/share",
						"http://cdn.community.example/Fh_iicBf8AJD1VyRMzfeapAzkpYA",
						"SHARE_QQ_ZONE", new SocializeListeners.SnsPostListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(SHARE_MEDIA arg0, int arg1,
									SocializeEntity arg2) {
							}

						});
	}

	// 分享sina
	private void shareSina() {
		SparkUtil
				.socialShare(
						SettingActivity.this,
						title,
						des,
						"http://m.community.example/th/share",
						"http://cdn.community.example/Fh_iicBf8AJD1VyRMzfeapAzkpYA",
						"SHARE_WEIBO", new SocializeListeners.SnsPostListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(SHARE_MEDIA arg0, int arg1,
									SocializeEntity arg2) {
							}

						});
	}

	// 分享微信
	private void shareWeiXin() {
		SparkUtil
				.socialShare(
						SettingActivity.this,
						title,
						des,
						"http://m.community.example/th/share",
						"http://cdn.community.example/Fh_iicBf8AJD1VyRMzfeapAzkpYA",
						"SHARE_WEIXIN", null);
	}

	// 分享朋友圈
	private void shareMoment() {
		SparkUtil
				.socialShare(
						SettingActivity.this,
						title,
						des,
						"http://m.community.example/th/share",
						"http://cdn.community.example/Fh_iicBf8AJD1VyRMzfeapAzkpYA",
						"SHARE_WEIXIN_CIRCLE", null);
	}

	// 分享授权回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// A null handler means no handler matches this requestCode, so the result is ignored after
		// the superclass call.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.setting_activity);
	}

	@Override
	public void initView() {
		initTitleBar(R.string.setting, null);
		// The slider gets five drawables for its bottom, frame, mask and two pressed states before
		// its state is set.
		mSliBtnPhoto = (AbSlidingButton) findViewById(R.id.slider_btn_photo);
		mSliBtnPhoto.setImageResource(R.drawable.btn_bottom,
				R.drawable.btn_frame, R.drawable.btn_mask,
				R.drawable.btn_unpressed, R.drawable.btn_pressed);
		// Defaults to false when the preference was never written; the listener below writes each
		// change straight back.
		mSliBtnPhoto.setChecked(AbSharedUtil.getBoolean(this,
				"save_image_to_photo", false));
		mSliBtnPhoto
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						AbSharedUtil.putBoolean(SettingActivity.this,
								"save_image_to_photo", isChecked);
					}
				});
		rl_bind_on_account = (RelativeLayout) findViewById(R.id.rl_bind_on_account);
		rl_bind_on_account.setOnClickListener(this);
		// Each row gets a touch listener built from a border drawable and four dimension
		// resources; rows use bg_border, left_right_bottom_border or left_right_border.
		rl_bind_on_account.setOnTouchListener(new MyOnTouchListener(this,
				R.drawable.bg_border, R.dimen.default_20PX,
				R.dimen.default_0PX, R.dimen.default_20PX,
				R.dimen.default_0PX));
		rl_resetpass = (RelativeLayout) findViewById(R.id.rl_resetpass);
		rl_resetpass.setOnClickListener(this);
		rl_resetpass.setOnTouchListener(new MyOnTouchListener(this,
				R.drawable.left_right_bottom_border, R.dimen.default_20PX,
				R.dimen.default_0PX, R.dimen.default_20PX,
				R.dimen.default_0PX));
		rl_drafts = (RelativeLayout) findViewById(R.id.rl_drafts);
		rl_drafts.setOnClickListener(this);
		rl_drafts.setOnTouchListener(new MyOnTouchListener(this,
				R.drawable.left_right_bottom_border, R.dimen.default_20PX,
				R.dimen.default_0PX, R.dimen.default_20PX,
				R.dimen.default_0PX));
		rl_push_message = (RelativeLayout) findViewById(R.id.rl_push_message);
		rl_push_message.setOnClickListener(this);
		rl_push_message.setOnTouchListener(new MyOnTouchListener(this,
				R.drawable.bg_border, R.dimen.default_20PX,
				R.dimen.default_0PX, R.dimen.default_20PX,
				R.dimen.default_0PX));
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_feedback.setOnClickListener(this);
		rl_feedback.setOnTouchListener(new MyOnTouchListener(this,
				R.drawable.bg_border, R.dimen.default_20PX,
				R.dimen.default_0PX, R.dimen.default_20PX,
				R.dimen.default_0PX));
		rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
		rl_about_us.setOnClickListener(this);
		rl_about_us.setOnTouchListener(new MyOnTouchListener(this,
				R.drawable.bg_border, R.dimen.default_20PX,
				R.dimen.default_0PX, R.dimen.default_20PX,
				R.dimen.default_0PX));
		rl_share_software = (RelativeLayout) findViewById(R.id.rl_share_software);
		rl_share_software.setOnClickListener(this);
		rl_user_agreement = (RelativeLayout) findViewById(R.id.rl_user_agreement);
		rl_user_agreement.setOnClickListener(this);
		rl_user_agreement.setOnTouchListener(new MyOnTouchListener(this,
				R.drawable.left_right_border, R.dimen.default_20PX,
				R.dimen.default_0PX, R.dimen.default_20PX,
				R.dimen.default_0PX));
		rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		rl_clear_cache.setOnClickListener(this);
		rl_clear_cache.setOnTouchListener(new MyOnTouchListener(this,
				R.drawable.bg_border, R.dimen.default_20PX,
				R.dimen.default_0PX, R.dimen.default_20PX,
				R.dimen.default_0PX));
		bt_exit = (TextView) findViewById(R.id.bt_exit);
		bt_exit.setOnClickListener(this);

		imageView_moments = (MyImageView) findViewById(R.id.imageView_moments);
		imageView_wechat = (MyImageView) findViewById(R.id.imageView_wechat);
		imageView_qq = (MyImageView) findViewById(R.id.imageView_qq);
		imageView_qzone = (MyImageView) findViewById(R.id.imageView_qzone);
		imageView_weibo = (MyImageView) findViewById(R.id.imageView_weibo);
		iv_drafts = (ImageView) findViewById(R.id.iv_drafts);

		imageView_moments.setOnClickListener(this);
		imageView_wechat.setOnClickListener(this);
		imageView_qq.setOnClickListener(this);
		imageView_qzone.setOnClickListener(this);
		imageView_weibo.setOnClickListener(this);

		// Created here rather than in onCreate; onActivityResult depends on this assignment.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so returning from the drafts screen or from logout refreshes
		// the icon.
		if (AbSharedUtil.getBoolean(SettingActivity.this, "send_post_fail",
				false))
			iv_drafts.setImageResource(R.drawable.drafts_fail);
		else
			iv_drafts.setImageResource(R.drawable.arrow);
	}
}
