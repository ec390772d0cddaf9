/*
 * Shows the account-binding screen. initView gives each of the four rows this activity as click
 * listener and its own MyOnTouchListener, then writes the logged-in user's moblie value into
 * phone_text.
 */
package com.branovo.spark.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.listener.MyOnTouchListener;

public class BindAccountActivity extends SparkBaseActivity implements View.OnClickListener
{
	/**
	 * Looked up by id in initView; the rows are kept as fields, although only initView uses them
	 * here.
	 */
	private RelativeLayout bind_mobile, bind_weibo, bind_qq, bind_weixin;
	private TextView phone_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData()
	{

	}

	@Override
	public void setView()
	{
		setAbContentView(R.layout.bind_account_activity);
	}

	@Override
	public void initView()
	{
		initTitleBar(R.string.bind_on_account, null);
		bind_mobile = (RelativeLayout) findViewById(R.id.bind_mobile);
		bind_mobile.setOnClickListener(this);
		// Every row's touch listener gets the same four dimension resources; only the drawable
		// differs. bind_mobile and bind_qq use bg_border, bind_weibo uses left_right_border, and
		// bind_weixin uses left_right_bottom_border.
		bind_mobile.setOnTouchListener(new MyOnTouchListener(this, R.drawable.bg_border,
			R.dimen.default_20PX, R.dimen.default_30PX, R.dimen.default_20PX, R.dimen.default_30PX));
		bind_weibo = (RelativeLayout) findViewById(R.id.bind_weibo);
		bind_weibo.setOnClickListener(this);
		bind_weibo.setOnTouchListener(new MyOnTouchListener(this, R.drawable.left_right_border,
			R.dimen.default_20PX, R.dimen.default_30PX, R.dimen.default_20PX, R.dimen.default_30PX));
		bind_qq = (RelativeLayout) findViewById(R.id.bind_qq);
		bind_qq.setOnClickListener(this);
		bind_qq.setOnTouchListener(new MyOnTouchListener(this, R.drawable.bg_border,
			R.dimen.default_20PX, R.dimen.default_30PX, R.dimen.default_20PX, R.dimen.default_30PX));
		bind_weixin = (RelativeLayout) findViewById(R.id.bind_weixin);
		bind_weixin.setOnClickListener(this);
		bind_weixin.setOnTouchListener(new MyOnTouchListener(this, R.drawable.left_right_bottom_border,
			R.dimen.default_20PX, R.dimen.default_30PX, R.dimen.default_20PX, R.dimen.default_30PX));
		phone_text = (TextView) findViewById(R.id.phone_text);
		// Reads the moblie field of the user that SparkApplication returns for this activity and
		// shows it unchanged.
		phone_text.setText(SparkApplication.getInstance().getLoginUser(this).moblie);
	}

	@Override
	public void onClick(View v)
	{
	}
}
