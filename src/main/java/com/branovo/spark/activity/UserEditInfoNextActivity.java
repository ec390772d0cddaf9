/*
 * Edits either the nickname or the signature of the logged-in user, taking the mode from the
 * EDIT_FROM extra. save trims the text and sends it to user/update/ as a JSON string under the key
 * info. Only after the server returns code 1 does it update the cached LoginUser, save it, and
 * return the text as EDIT_RESULT.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.model.LoginUser;
import com.branovo.spark.model.User;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改昵称或个性签名(由 extra FROM 决定), 保存成功后把新文本以 RESULT 返回
 */
public class UserEditInfoNextActivity extends SparkBaseActivity {
	private EditText mEditText;
	/** true 为昵称, false 为个性签名 */
	private boolean mIsNick;

	@Override
	public void setView() {
		setAbContentView(R.layout.user_edit_next_activity);
	}

	@Override
	public void initView() {
		// Any EDIT_FROM value other than EDIT_NICK, including a missing one, opens signature mode.
		mIsNick = UserEditInfoActivity.EDIT_NICK.equals(getIntent().getStringExtra(UserEditInfoActivity.EDIT_FROM));
		initTitleBar(mIsNick ? "修改昵称" : "个性签名", null);
		LoginUser user = SparkApplication.getInstance().getLoginUser(this);
		mEditText = (EditText) findViewById(R.id.edittext);
		mEditText.setText(mIsNick ? user.name : user.signature);
		// Puts the cursor after the prefilled text.
		mEditText.setSelection(mEditText.length());
		findViewById(R.id.save_edit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/** 提交修改 */
	private void save() {
		final String text = mEditText.getText().toString().trim();
		// Only a nickname must be non-empty; a signature of spaces trims to an empty string and is
		// still sent.
		if (mIsNick && text.length() == 0) {
			AbToastUtil.showToast(this, "昵称不能为空");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(mIsNick ? User.USER_NICKNAME_KEY : LoginUser.SIGNATURE_KEY, text);
		// The single field is serialized first, then the same map is reused, so the request
		// carries one key, info, whose value is that JSON string.
		String infoJson = JsonUtil.toJson(map);
		map.clear();
		map.put("info", infoJson);
		SparkApplication.getInstance().httpRequest("user/update/", map, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(UserEditInfoNextActivity.this, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					String strResult = SparkUtil.checkResponse(content);
					if (strResult == null) {
						AbToastUtil.showToast(UserEditInfoNextActivity.this, "数据解析失败,稍后请重试！");
						return;
					}
					int code = new JSONObject(strResult).getInt("code");
					if (code == 1) {
						// The cached user changes only after the server accepts, so a failed save
						// leaves the local profile as it was.
						LoginUser user = SparkApplication.getInstance().getLoginUser(UserEditInfoNextActivity.this);
						if (mIsNick) {
							user.name = text;
						} else {
							user.signature = text;
						}
						SparkApplication.getInstance().saveLoginUser(UserEditInfoNextActivity.this);
						// The trimmed text is returned, so the caller shows exactly what was
						// saved.
						setResult(RESULT_OK, new Intent().putExtra(UserEditInfoActivity.EDIT_RESULT, text));
						finish();
					} else if (code == -21) {
						// 昵称已存在
						SparkApplication.getInstance().checkCode(code);
					} else {
						AbToastUtil.showToast(UserEditInfoNextActivity.this, "修改失败，稍后请重试！");
					}
				} catch (Exception e) {
					// Parsing errors, including a missing code field, end in the same toast as a
					// null result.
					e.printStackTrace();
					AbToastUtil.showToast(UserEditInfoNextActivity.this, "数据解析失败,稍后请重试！");
				}
			}
		});
	}
}
