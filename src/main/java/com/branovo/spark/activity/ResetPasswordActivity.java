/*
 * Changes the logged-in user's password. initView wires the two clickable texts, and a save tap
 * runs resetPassword, which checks the three fields, encrypts the old and new passwords with
 * ApiSecurityUtils and posts them to user/updatepwd/. The response listener shows progress while
 * the request runs and turns the result code into a toast. On success it writes the encrypted new
 * password into the application's login user, saves that user through SparkUtil and closes the
 * screen; the forget link opens RegisterActivity instead.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.util.StringUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.util.ApiSecurityUtils;
import com.branovo.spark.util.SparkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改密码
 */
public class ResetPasswordActivity extends SparkBaseActivity implements
		View.OnClickListener {
	/**
	 * Request parameters reused across saves; each save overwrites the same two keys, oldpwd and
	 * newpwd, and no other key is ever put.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/* 忘记密码文字 */
	private TextView forget_text;
	/* 保存按钮 */
	private TextView save_button;
	/* 旧密码编辑框 */
	private EditText reset_oldpass_edit;
	/* 新密码编辑框 */
	private EditText reset_newpass_edit;
	/* 重复编辑框 */
	private EditText reset_newpass_again_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_button:
			/* 保存按钮 */
			resetPassword();
			break;
		case R.id.forget_text:
			/* 忘记密码按钮 */
			Intent intent = new Intent(this, RegisterActivity.class);
			// The extra marks this launch of RegisterActivity as coming from the forget-password
			// link.
			intent.putExtra("FROM_KEY", "FROM_FORGET_PASSWORD");
			startActivity(intent);
			break;
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {
		String oldPass = reset_oldpass_edit.getText().toString();
		String newPass = reset_newpass_edit.getText().toString();
		String newPassAgain = reset_newpass_again_edit.getText().toString();

		// Checks run in order and stop at the first failure with a single toast, so an empty old
		// password is reported before any problem with the new one.
		if (StringUtil.isEmpty(oldPass)) {
			AbToastUtil.showToast(this, "请输入旧密码");
			return;
		} else if (StringUtil.isEmpty(newPass)) {
			AbToastUtil.showToast(this, "请输入新密码");
			return;
		} else if (StringUtil.isEmpty(newPassAgain)) {
			AbToastUtil.showToast(this, "请再次输入新密码");
			return;
		} else if (newPass.length() < 6 || newPass.length() > 16) {
			AbToastUtil.showToast(this, "新密码必须在6-16位字符之间");
			return;
		} else if (!newPass.equals(newPassAgain)) {
			AbToastUtil.showToast(this, "新密码两次输入不一致");
			return;
		} else {
			// Kept final so the callback can store this same encrypted value in the login user
			// after a successful reply.
			final String encryNewPwd = ApiSecurityUtils.encryptUserPwd(newPass);
			map.put("oldpwd", ApiSecurityUtils.encryptUserPwd(oldPass));
			map.put("newpwd", encryNewPwd);
			SparkApplication.getInstance().httpRequest("user/updatepwd/", map,
					new AbStringHttpResponseListener() {
						// 开始执行前
						@Override
						public void onStart() {
							showProgress("", "请稍后...");
						}

						// 完成后调用，失败，成功
						@Override
						public void onFinish() {
							hideProgress();
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(ResetPasswordActivity.this,
									content);
						}

						// 解析数据
						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								String strResult = SparkUtil
										.checkResponse(content);
								// A null result from checkResponse gives the generic failure
								// toast; a parsed reply whose code is not -7, -8 or 1 falls
								// through with no message at all.
								if (strResult != null) {
									JSONObject jsonObject = new JSONObject(
											strResult);

									int code = jsonObject.getInt("code");
									if (code == -7) {
										AbToastUtil.showToast(ResetPasswordActivity.this, "您输入的旧密码有误");
									} else if (code == -8) {
										AbToastUtil.showToast(ResetPasswordActivity.this,
												"您输入的新密码和旧密码一样");
									} else if (code == 1) {
										AbToastUtil.showToast(ResetPasswordActivity.this,
												"修改密码成功");
										// The login user gets the encrypted form, matching what
										// was sent as newpwd, and is saved with saveLoginUserInfo
										// before the screen closes.
										SparkApplication
												.getInstance()
												.getLoginUser(
														ResetPasswordActivity.this).password=encryNewPwd;
										SparkUtil
												.saveLoginUserInfo(
														ResetPasswordActivity.this,
														SparkApplication
																.getInstance()
																.getLoginUser(
																		ResetPasswordActivity.this));
										finish();
									}
								} else {
									AbToastUtil.showToast(ResetPasswordActivity.this,
											"修改密码失败，请稍后重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								AbToastUtil.showToast(ResetPasswordActivity.this,
										"修改密码功能异常，请稍后重试");
							}
						}
					});
		}
	}

	@Override
	public void setView() {

		setAbContentView(R.layout.resetpass_activity);

	}

	@Override
	public void initView() {
		initTitleBar(R.string.reset_password, null);
		forget_text = (TextView) findViewById(R.id.forget_text);
		forget_text.setOnClickListener(this);
		save_button = (TextView) findViewById(R.id.save_button);
		save_button.setOnClickListener(this);

		reset_oldpass_edit = (EditText) findViewById(R.id.reset_oldpass_edit);
		reset_newpass_edit = (EditText) findViewById(R.id.reset_newpass_edit);
		reset_newpass_again_edit = (EditText) findViewById(R.id.reset_newpass_again_edit);
	}

}
