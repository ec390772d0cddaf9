/*
 * Phone-number screen used both to register and to reset a password; FROM_KEY picks the mode in
 * initView. The send-code button checks the number, requests an SMS code and starts a 60-second
 * countdown on a Timer whose ticks update the button on the UI thread. The submit button validates
 * all fields in order and encrypts the password with ApiSecurityUtils. It then posts to either the
 * register or the updatepwd endpoint. A successful registration stores the user and opens
 * HomeActivity; a successful reset opens IndexActivity for login. Both then call
 * ActivityMannager's finishAll.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.util.StringUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.LoginUser;
import com.branovo.spark.util.ActivityMannager;
import com.branovo.spark.util.ApiSecurityUtils;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码注册首页
 * 
 */
public class RegisterActivity extends SparkBaseActivity implements
		View.OnClickListener {
	/**
	 * The number is captured when a code is sent and again when the form is submitted; the request
	 * bodies read it from here.
	 */
	private String mPhoneNum;
	private ClearEditText et_phone_num;
	private Button mBtRegister, mBtTime;
	private TextView user_agreement_tips;
	private EditText mEtRegCode, mEtPassword, mEtRePassword;
	private CheckBox mCheckBox;
	public static final String FROM_KEY = "FROM_KEY";
	public static final String FROM_REGISTER = "FROM_REGISTER";
	public static final String FROM_FORGET_PASSWORD = "FROM_FORGET_PASSWORD";
	/**
	 * initView calls equals on this, so callers must pass FROM_KEY; a value matching neither
	 * constant leaves the title unset and type at 1.
	 */
	private String from = "";
	/**
	 * Sent as "type" with the code request: 1 for registration, 2 for password reset.
	 */
	private int type = 1;
	/**
	 * One Timer for the activity; each code request schedules a new countdown task on it.
	 */
	private Timer timer = new Timer();
	/**
	 * Seconds left, shared by the countdown task, the -3 response handler and the send-code click,
	 * which resets it to 60.
	 */
	private int time = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private TimerTask task;

	/**
	 * The countdown starts right after the request is queued, without waiting for the server's
	 * answer.
	 */
	private void sendCode() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phonenumber", mPhoneNum);
		map.put("type", type);
		SparkApplication.getInstance().httpRequest("user/identifyingcode/",
				map, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						hideProgress();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(RegisterActivity.this, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil
									.checkResponse(content);
							if (strResult != null) {
								JSONObject jsonResult = new JSONObject(
										strResult);
								int code = jsonResult.getInt("code");
								if(code == -3){
									// stop the countdown and restore the button text
									new Thread(new Runnable(){
										@Override
										public void run() {
											try {
												// Setting time to 0 makes the next tick, within a
												// second, re-enable the button, show again_send and
												// cancel the task; after the sleep the label is
												// replaced by send_code.
												time = 0;
												Thread.sleep(1000);
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														mBtTime.setText(getResources().getString(R.string.send_code));
													}
												});
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
								// Every code, -3 included, is also passed to checkCode.
								SparkApplication.getInstance().checkCode(code);
							} else {
								AbToastUtil.showToast(RegisterActivity.this,
										"请求失败");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							AbToastUtil
									.showToast(RegisterActivity.this, "请求失败");
						}
					}
				});
		codeTime();
	}
	/**
	 * Each tick runs on the timer thread and posts to the UI thread, shows the remaining seconds,
	 * then decrements. From 60, the first tick shows 60 and leaves 59; the tick that finds 0 or
	 * less restores the blue enabled button and cancels itself.
	 */
	private void codeTime() {
		mBtTime.setEnabled(false);
		
		task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(time <= 0){
							mBtTime.setEnabled(true);
							mBtTime.setBackgroundResource(R.drawable.button_shape_blue);
							mBtTime.setText(R.string.again_send);
							task.cancel();
						}else{
							mBtTime.setText("剩余"+time+"秒");
						}
						time--;
					}
				});
			}
		};
		// The zero delay shows the first label at once; later ticks come every 1000 ms.
		timer.schedule(task, 0, 1000);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_register:
			// The phone number is not trimmed, unlike the other fields, so surrounding spaces
			// count toward the 11 characters.
			String phoneNumber = et_phone_num.getText().toString();
			String strCode = mEtRegCode.getText().toString().trim();
			String strPassword = mEtPassword.getText().toString().trim();
			String strRePassword = mEtRePassword.getText().toString().trim();
			// The checks run in order; the first one that fails shows its toast and breaks out of
			// the switch, so only one message appears.
			if(StringUtil.isEmpty(phoneNumber) || phoneNumber.length() != 11){
				AbToastUtil.showToast(this, "您填写的手机号有误");
				break;
			}
			if (StringUtil.isEmpty(strCode)) {
				AbToastUtil.showToast(this, "请输入验证码");
				break;
			}
			if (StringUtil.isEmpty(strPassword)) {
				AbToastUtil.showToast(this, "请填写密码");
				break;
			}
			if (StringUtil.isEmpty(strRePassword)) {
				AbToastUtil.showToast(this, "请重复输入密码");
				break;
			}
			// Both bounds are inclusive on the trimmed password: 6 to 16 characters pass, while a
			// 5-character entry stops here.
			if (strPassword.length() < 6) {
				AbToastUtil.showToast(this, "密码至少应为6位字符");
				break;
			}
			if (strPassword.length() > 16) {
				AbToastUtil.showToast(this, "密码不得超过16位字符");
				break;
			}
			if (!strPassword.equals(strRePassword)) {
				AbToastUtil.showToast(this, "您两次输入的密码不同");
				break;
			}
			if (!mCheckBox.isChecked()) {
				AbToastUtil.showToast(this, "请您先阅读并同意用户协议");
				break;
			}
			// Set only after every check passes, so a rejected form does not change the number
			// used by the requests.
			mPhoneNum = phoneNumber;
			// If from matches neither constant, nothing is sent.
			if (from.equals(FROM_REGISTER)) {
				showProgress("", "注册中...");
				// The encrypted password is what gets sent, and after a successful registration it
				// is also the password stored in LoginUser.
				register(strCode,ApiSecurityUtils.encryptUserPwd(strPassword));
			} else if (from.equals(FROM_FORGET_PASSWORD)) {
				showProgress("", "找回密码中...");
				forgetPass(strCode,ApiSecurityUtils.encryptUserPwd(strPassword));
			}
			break;
		case R.id.bt_time:
			mPhoneNum = et_phone_num.getText().toString();
			// An empty field fails this check too, because its length is 0.
			if (mPhoneNum.length() != 11) {
				AbToastUtil.showToast(RegisterActivity.this,
						R.string.hint_phone_true);
				break;
			}
			// The gray background marks the button as waiting; codeTime disables it and the
			// countdown brings back the blue style at zero.
			time = 60;
			mBtTime.setBackgroundResource(R.drawable.button_shape_gray);
			sendCode();
			break;
			case R.id.user_agreement_tips:
				Intent intent = new Intent(this, UserProtocolActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	private void register(String strCode, final String cPass) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phonenumber", mPhoneNum);
		map.put("identifyingcode", strCode);
		map.put("userpwd", cPass);
		SparkApplication.getInstance().httpRequest("user/register/",
				map, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						hideProgress();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(RegisterActivity.this, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil
									.checkResponse(content);
							// An empty or null checked response counts as failure here, before any
							// JSON parsing.
							if (!StringUtil.isEmpty(strResult)) {
								JSONObject jsonResult = new JSONObject(
										strResult);
								int code = jsonResult.getInt("code");

								// Server codes: 0, -1, -2 and -3 each have their own message, 1 is
								// success, and any other value gets the generic failure toast.
								if (code == 0) {
									AbToastUtil.showToast(
											RegisterActivity.this, "获取验证码失败");
								} else if (code == -1) {
									AbToastUtil.showToast(
											RegisterActivity.this, "请求签名错误");
								} else if (code == -2) {
									AbToastUtil.showToast(
											RegisterActivity.this, "验证码错误");
								} else if (code == -3) {
									AbToastUtil.showToast(
											RegisterActivity.this, "手机号已经存在");
								}
								// 注册成功，跳到主页.
								else if (code == 1) {
									// Id, token, sex and name come from body.user; the phone and
									// encrypted password come from this screen, and the image is
									// an empty ImageModel.
									JSONObject json = jsonResult
											.getJSONObject("body").getJSONObject(
													"user");
									LoginUser user = new LoginUser();
									user.id = json.getInt("id");
									user.token = json.getString("token");
									user.password = cPass;
									user.sex = json.getInt("sex");
									user.name = json.getString("name");
									user.moblie = mPhoneNum;
									ImageModel image = new ImageModel();
									user.image = image;
									// The user is both persisted and put in the static
									// SparkConstant.userInfo before HomeActivity starts.
									SparkUtil.saveLoginUserInfo(RegisterActivity.this, user);
									SparkConstant.userInfo = user;
									Intent intent = new Intent(
											RegisterActivity.this,
											HomeActivity.class);
									intent.putExtra(
											"NEED_AUTOLOGIN_KEY",
											"NO_NEED");
									startActivity(intent);
									hideProgress();
									ActivityMannager.newInstance().finishAll();
								} else {
									AbToastUtil.showToast(
											RegisterActivity.this, "注册失败，请稍后重试");
								}

							} else {
								AbToastUtil.showToast(RegisterActivity.this,
										"注册失败，请稍后重试");
							}

						} catch (JSONException e) {
							AbToastUtil
									.showToast(RegisterActivity.this, "注册失败，请稍后重试");
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Sends the code, the encrypted new password and the phone number. An empty checked response
	 * passes the null check but fails JSON parsing, which ends in the same failure toast.
	 */
	private void forgetPass(String strCode, String cPass) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("identifyingcode", strCode);
		map.put("newpwd", cPass);
		map.put("phonenumber", mPhoneNum);
		SparkApplication.getInstance().httpRequest("user/updatepwd/",
				map, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						hideProgress();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(RegisterActivity.this, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil
									.checkResponse(content);
							if (strResult != null) {
								JSONObject jsonResult = new JSONObject(strResult);
								int code = jsonResult.getInt("code");

								if (code == -2) {
									AbToastUtil
											.showToast(RegisterActivity.this,
													"验证码错误");
								} else if (code == 0) {
									AbToastUtil.showToast(
											RegisterActivity.this, "找回密码失败，请稍后重试");
								} else if (code == 1) {
									AbToastUtil.showToast(
											RegisterActivity.this, "找回密码成功，请用新密码登陆");
									Intent intent = new Intent(RegisterActivity.this, IndexActivity.class);
									intent.putExtra("START_KEY", "START_LOGIN");
									startActivity(intent);
									ActivityMannager.newInstance().finishAll();
								} else {
									AbToastUtil.showToast(
											RegisterActivity.this, "找回密码失败，请稍后重试");
								}
							} else {
								AbToastUtil.showToast(RegisterActivity.this, "找回密码失败，请稍后重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AbToastUtil.showToast(RegisterActivity.this, "找回密码失败，请稍后重试");
						}
					}
				});
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.register_activity);
	}

	@Override
	public void initView() {
		from = getIntent().getStringExtra(FROM_KEY);
		mEtRegCode = (EditText) findViewById(R.id.et_reg_code);
		mBtRegister = (Button) findViewById(R.id.bt_register);
		mBtTime = (Button) findViewById(R.id.bt_time);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtRePassword = (EditText) findViewById(R.id.et_re_password);
		et_phone_num = (ClearEditText) findViewById(R.id.et_phone_num);
		user_agreement_tips = (TextView) findViewById(R.id.user_agreement_tips);
		mCheckBox = (CheckBox) findViewById(R.id.cb_user_agreement);
		// The mode decides the title, the code-request type, the password hints and the submit
		// button label.
		if (from.equals(FROM_REGISTER)) {
			initTitleBar(R.string.phone_register, null);
			type = 1;
			mBtRegister.setText(R.string.phone_register);
		} else if (from.equals(FROM_FORGET_PASSWORD)) {
			initTitleBar(R.string.forget_password_tips, null);
			type = 2;
			mEtPassword.setHint("请输入新密码（6~16位字符）");
			mEtRePassword.setHint("请确认新密码（6~16位字符）");
			mBtRegister.setText(R.string.affirm);
		}
		mBtRegister.setOnClickListener(this);
		mBtTime.setOnClickListener(this);
		user_agreement_tips.setOnClickListener(this);
	}
}
