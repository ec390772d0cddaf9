/*
 * Shows the entry screen with login and register buttons. When started with START_KEY set to
 * START_LGOIN, as HomeActivity does after a failed auto-login, it opens LoginActivity right away
 * on top of itself.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.branovo.spark.R;

/**
 * 入口界面（登陆/注册）
 */
public class IndexActivity extends SparkBaseActivity implements View.OnClickListener {
	public static final String START_KEY = "START_KEY";
	/**
	 * Value that HomeActivity passes under START_KEY.
	 */
	public static final String START_LGOIN = "START_LOGIN";
	private Button mBtLogin;
	private Button mBtRegister;
	private String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			from = getIntent().getStringExtra(START_KEY);
			// A missing extra leaves from null, so the screen simply shows its buttons.
			if (from != null && from.equals(START_LGOIN)) {
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			}
		}
		// The button lookups in initView need the layout chosen in setView to be in place already.
		this.initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_register:// 注册
			Intent intent = new Intent(this, RegisterActivity.class);
			// RegisterActivity receives FROM_REGISTER under FROM_KEY.
			intent.putExtra("FROM_KEY", "FROM_REGISTER");
			startActivity(intent);
			break;
		case R.id.bt_login: // 登陆
			Intent intent1 = new Intent(this, LoginActivity.class);
			startActivity(intent1);
		default:
			break;
		}
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.index_activity);

	}

	@Override
	public void initView() {
		mBtLogin = (Button) findViewById(R.id.bt_login);
		mBtRegister = (Button) findViewById(R.id.bt_register);

		mBtLogin.setOnClickListener(this);
		mBtRegister.setOnClickListener(this);

	}

}
