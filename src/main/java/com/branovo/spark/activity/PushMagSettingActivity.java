/*
 * Lets the user switch two account-level push options and open the detail screen for praise,
 * comment and reply pushes. initView reads the cached login user's push values into the two
 * sliding buttons before attaching their listeners. Each later toggle sends a single key to
 * "user/update/" through sendData, and only a success code writes the new value back into the
 * cached login user. The three rows all start PushPraiseSettingActivity and differ only in the
 * "spark_type" extra.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.view.sliding.AbSlidingButton;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.listener.MyOnTouchListener;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息设置
 * 
 */
public class PushMagSettingActivity extends SparkBaseActivity implements View.OnClickListener{
	/**
	 * Mirrors push.followpush. 0 means unchecked, and any other value means checked.
	 */
	private AbSlidingButton mSliBtnAttention;
	/**
	 * Mirrors push.adminbehaviorpush, with the same 0 / non-zero rule.
	 */
	private AbSlidingButton mSliBtnoperation;
	private RelativeLayout rl_push_praise,rl_push_comment,rl_push_reply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initData() {
		// The cached login user is read again for each field. Both values must be loaded before
		// the listeners below are attached, otherwise setChecked would send an update.
		if(SparkApplication.getInstance().getLoginUser(PushMagSettingActivity.this).push.followpush==0){
			mSliBtnAttention.setChecked(false);
		}else{
			mSliBtnAttention.setChecked(true);
		}
		if(SparkApplication.getInstance().getLoginUser(PushMagSettingActivity.this).push.adminbehaviorpush==0){
			mSliBtnoperation.setChecked(false);
		}else{
			mSliBtnoperation.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent(PushMagSettingActivity.this, PushPraiseSettingActivity.class);
		// A view with no matching id adds no extra, and the target screen then falls back to its
		// default type of 1.
		switch (v.getId()) {
		case R.id.rl_push_praise:
			mIntent.putExtra("spark_type", 1);
			break;
		case R.id.rl_push_comment:
			mIntent.putExtra("spark_type", 2);
			break;
		case R.id.rl_push_reply:
			mIntent.putExtra("spark_type", 3);
			break;
		default:
			break;
		}
		startActivity(mIntent);
	}
	
	@Override
	public void setView() {
		setAbContentView(R.layout.push_message_activity);
	}
	
	@Override
	public void initView() {
		initTitleBar(R.string.push_message, null);
		mSliBtnAttention = (AbSlidingButton) findViewById(R.id.slider_btn_attention);
		mSliBtnAttention.setImageResource(R.drawable.btn_bottom, R.drawable.btn_frame, R.drawable.btn_mask, R.drawable.btn_unpressed, R.drawable.btn_pressed);
		mSliBtnoperation = (AbSlidingButton) findViewById(R.id.slider_btn_operation);
		mSliBtnoperation.setImageResource(R.drawable.btn_bottom, R.drawable.btn_frame, R.drawable.btn_mask, R.drawable.btn_unpressed, R.drawable.btn_pressed);
		
		// Called after both buttons are found and before their listeners are set, so loading the
		// stored state triggers no request.
		initData();
		mSliBtnoperation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Without a connection no request is sent and the cached value keeps its old
				// state.
				if(!SparkUtil.isNetworkConnected(PushMagSettingActivity.this)){
					AbToastUtil.showToast(PushMagSettingActivity.this, "网络连接不稳定，不能更改设置");
					return;
				}
				if(arg1){
					sendData("adminbehaviorpush",1);
				}else{
					sendData("adminbehaviorpush",0);
				}
			}});
		mSliBtnAttention.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(!SparkUtil.isNetworkConnected(PushMagSettingActivity.this)){
					AbToastUtil.showToast(PushMagSettingActivity.this, "网络连接不稳定，不能更改设置");
					return;
				}
				if(arg1){
					sendData("followpush",1);
				}else{
					sendData("followpush",0);
				}
			}});
		
		rl_push_praise = (RelativeLayout) findViewById(R.id.rl_push_praise);
		rl_push_praise.setOnClickListener(this);
		rl_push_praise.setOnTouchListener(new MyOnTouchListener(PushMagSettingActivity.this,R.drawable.bg_border, R.dimen.default_20PX, R.dimen.default_30PX, R.dimen.default_20PX, R.dimen.default_30PX));
		
		rl_push_comment = (RelativeLayout) findViewById(R.id.rl_push_comment);
		rl_push_comment.setOnClickListener(this);
		rl_push_comment.setOnTouchListener(new MyOnTouchListener(PushMagSettingActivity.this,R.drawable.bg_border, R.dimen.default_20PX, R.dimen.default_30PX, R.dimen.default_20PX, R.dimen.default_30PX));
		
		rl_push_reply = (RelativeLayout) findViewById(R.id.rl_push_reply);
		rl_push_reply.setOnClickListener(this);
		rl_push_reply.setOnTouchListener(new MyOnTouchListener(PushMagSettingActivity.this,R.drawable.bg_border, R.dimen.default_20PX, R.dimen.default_30PX, R.dimen.default_20PX, R.dimen.default_30PX));
	}
	
	private void sendData(final String key,final int value){
		Map<String, Object> params = new HashMap<String, Object>();
		// The single setting is first serialized on its own. The map is then cleared and reused so
		// the request carries only one "info" entry that holds that JSON text, for example the
		// JSON of {followpush: 1}.
		params.put(key, value);
		
		String info = JsonUtil.toJson(params);
		params.clear();
		params.put("info", info);
		
		SparkApplication.getInstance().httpRequest("user/update/", params,
				new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String result_json = SparkUtil.checkResponse(content);
							if(result_json != null){
								JSONObject jsonObject = new JSONObject(result_json);
								int code = jsonObject.getInt("code");
								// Only code 1 changes the cached login user, so initData shows the
								// new state on the next visit. Any other code is handed to
								// checkCode, and a null checked response changes nothing.
								if(code==1){
									if(key.equals("followpush")){
										SparkApplication.getInstance().getLoginUser(PushMagSettingActivity.this).push.followpush = value;
									}else if(key.equals("adminbehaviorpush")){
										SparkApplication.getInstance().getLoginUser(PushMagSettingActivity.this).push.adminbehaviorpush = value;
									}
								}else{
									SparkApplication.getInstance().checkCode(code);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// 开始执行前
					@Override
					public void onStart() {
					}
					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						
					}
					// 返回失败，调用此方法
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// The failure content is shown as the toast text as it stands.
						AbToastUtil.showToast(PushMagSettingActivity.this,content);
					}
				});
	}
}
