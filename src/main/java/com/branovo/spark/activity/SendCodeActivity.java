/*
 * Collects a phone number and, if it passes StringUtil.isMobileNo, starts RegisterActivity,
 * passing along the number and the caller's FROM_KEY value. The FROM_KEY value also picks the
 * title: the forgot-password flow and the register flow each get their own string.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.spark.activity.AbActivity;
import com.spark.util.AbToastUtil;
import com.spark.util.StringUtil;
import com.spark.view.titlebar.AbTitleBar;
import com.branovo.spark.R;

public class SendCodeActivity extends AbActivity implements View.OnClickListener {
	/**
	 * Intent extra key whose value tells this screen, and later RegisterActivity, which flow
	 * started it.
	 */
	public static final String FROM_KEY = "FROM_KEY";
	public static final String FROM_FORGET_PASSWORD = "FROM_FORGET_PASSWORD";
	public static final String FROM_REGISTER = "FROM_REGISTER";
	
	private AbTitleBar mAbTitleBar;
	private EditText mEtPhontNum;
	private Button mBtSend;
	private String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.send_verification_code);
		// Read before initView because the title choice depends on this value.
		from = getIntent().getStringExtra(FROM_KEY);
		initView();
	}

	private void initView() {
		mAbTitleBar = getTitleBar();
		// Values are compared by content; any value other than the two constants sets no title
		// text here.
		if (from.equals(FROM_FORGET_PASSWORD)) {
			mAbTitleBar.setTitleText(R.string.edit_phone_number);
		} else if (from.equals(FROM_REGISTER)) {
			mAbTitleBar.setTitleText(R.string.phone_register);
		}

		mAbTitleBar.setLogo(R.drawable.back);
		mAbTitleBar.setTitleBarBackground(R.drawable.main_menu_bg);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		mEtPhontNum = (EditText) findViewById(R.id.et_phone_num);
		mBtSend = (Button) findViewById(R.id.bt_send);
		mBtSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_send:
			String strPhone = mEtPhontNum.getText().toString();
			// An empty field shows the enter-phone hint, and a non-empty one that fails isMobileNo
			// shows the valid-number hint, so only a passing number moves on.
			if (strPhone.length() <= 0) {
				AbToastUtil.showToast(SendCodeActivity.this, R.string.hint_phone);
			} else {
				if (StringUtil.isMobileNo(strPhone)) {
					Intent intent = new Intent(this, RegisterActivity.class);
					intent.putExtra(FROM_KEY, from);
					// The number travels under the key spark_phone_num, and this screen stays open
					// beneath RegisterActivity because finish is not called.
					intent.putExtra("spark_phone_num", strPhone);
					startActivity(intent);
				} else {
					AbToastUtil.showToast(SendCodeActivity.this, R.string.hint_phone_true);
				}
			}
			break;

		default:
			break;
		}
	}
}
