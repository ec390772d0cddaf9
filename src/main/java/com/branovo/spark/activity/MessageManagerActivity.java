package com.branovo.spark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branovo.spark.R;

public class MessageManagerActivity extends SparkBaseActivity implements View.OnClickListener {

	private RelativeLayout rl_comment, rl_private_letter, rl_praise, rl_sys_msg;
	private ImageView mCommentArrow, mReceivedArrow, mPraiseArrow, mSystemArrow;
	private TextView mCommentDot, mReceivedDot, mPraiseDot, mSystemDot;
	private int mSystemNew, mCommentNew, mReceivedNew, mPraiseNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void changeTextSize(TextView dot, ImageView arrow, int value) {
		if (value > 0) {
			dot.setVisibility(View.VISIBLE);
			if (value > 99) {
				dot.setTextAppearance(this, R.style.textsize_10);
			}
			dot.setText(value + "");
			arrow.setVisibility(View.GONE);
		} else {
			dot.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
		}
	}

	private void changeView() {
		changeTextSize(mSystemDot, mSystemArrow, mSystemNew);
		changeTextSize(mCommentDot, mCommentArrow, mCommentNew);
		changeTextSize(mReceivedDot, mReceivedArrow, mReceivedNew);
		changeTextSize(mPraiseDot, mPraiseArrow, mPraiseNew);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_sys_msg:
			SystemNoticeActivity.getSystemNoticeActivity(this);
			mSystemDot.setVisibility(View.GONE);
			mSystemArrow.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_comment:
			intent = new Intent(this, CommentActivity.class);
			startActivity(intent);
			mCommentDot.setVisibility(View.GONE);
			mCommentArrow.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_private_letter:
			intent = new Intent(this, PrivateLetterListActivity.class);
			startActivity(intent);
			mReceivedDot.setVisibility(View.GONE);
			mReceivedArrow.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_praise:
			PraiseActivity.getPraiseActivity(this);
			mPraiseDot.setVisibility(View.GONE);
			mPraiseArrow.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.message_manager_activity);
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			mSystemNew = intent.getIntExtra("system", 0);
			mCommentNew = intent.getIntExtra("comment", 0);
			mReceivedNew = intent.getIntExtra("received", 0);
			mPraiseNew = intent.getIntExtra("praise", 0);
		}
		initTitleBar(R.string.messages_manager, null);
		mCommentArrow = (ImageView) findViewById(R.id.iv_comment_arrow);
		mReceivedArrow = (ImageView) findViewById(R.id.iv_private_letter_arrow);
		mPraiseArrow = (ImageView) findViewById(R.id.iv_praise_arrow);
		mSystemArrow = (ImageView) findViewById(R.id.iv_sys_msg_arrow);
		mCommentDot = (TextView) findViewById(R.id.iv_comment_dot);
		mReceivedDot = (TextView) findViewById(R.id.iv_letter_dot);
		mPraiseDot = (TextView) findViewById(R.id.iv_praise_dot);
		mSystemDot = (TextView) findViewById(R.id.iv_system_dot);
		changeView();

		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		rl_comment.setOnClickListener(this);
		rl_comment.setOnTouchListener(new MyOnTouchListener());
		rl_private_letter = (RelativeLayout) findViewById(R.id.rl_private_letter);
		rl_private_letter.setOnClickListener(this);
		rl_private_letter.setOnTouchListener(new MyOnTouchListener());
		rl_praise = (RelativeLayout) findViewById(R.id.rl_praise);
		rl_praise.setOnClickListener(this);
		rl_praise.setOnTouchListener(new MyOnTouchListener());
		rl_sys_msg = (RelativeLayout) findViewById(R.id.rl_sys_msg);
		rl_sys_msg.setOnClickListener(this);
		rl_sys_msg.setOnTouchListener(new MyOnTouchListener());
	}

	private class MyOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// 按下
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(getResources().getColor(R.color.line));
				break;
			// 放开
			case MotionEvent.ACTION_UP:
				switch (v.getId()) {
				case R.id.rl_sys_msg:
					v.setBackgroundResource(R.drawable.left_right_bottom_border);
					break;
				case R.id.rl_private_letter:
					v.setBackgroundResource(R.drawable.left_right_border);
					break;
				case R.id.rl_praise:
					v.setBackgroundResource(R.drawable.bg_border);
					break;
				case R.id.rl_comment:
					v.setBackgroundResource(R.drawable.bg_border);
					break;
				default:
					break;
				}
				v.setPadding(
						getResources().getDimensionPixelSize(R.dimen.default_20PX),
						getResources().getDimensionPixelSize(R.dimen.default_30PX),
						getResources().getDimensionPixelSize(R.dimen.default_20PX),
						getResources().getDimensionPixelSize(R.dimen.default_30PX));
				break;
			default:
				break;
			}
			return false;
		}
	}

}
