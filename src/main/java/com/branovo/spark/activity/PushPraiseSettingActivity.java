/*
 * Edits one of three push options, praise, comment or reply, chosen by the "spark_type" intent
 * extra, as a three-way radio choice. initView reads the type, sets the matching title, and checks
 * the radio button for the cached login user's current value. Each later selection calls sendData,
 * which posts that value under the type's field name to "user/update/". On a success code it also
 * stores the value in the cached login user.
 */
package com.branovo.spark.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞、评论、回复推送设置
 * 
 */
public class PushPraiseSettingActivity extends SparkBaseActivity{
	private RadioGroup mGroup;
	private RadioButton mRadioAll,mRadioFriend,mRadioClose;
	/**
	 * 1 = praise, 2 = comment, 3 = reply. It selects the title, the field that is read and the key
	 * that is sent.
	 */
	private int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initData() {
		int pushValue = 0;
		switch (mType) {
		// An mType outside 1 to 3 leaves pushValue at 0, which checks the close button.
		case 1:
			pushValue = SparkApplication.getInstance().getLoginUser(PushPraiseSettingActivity.this).push.praisepush;
			break;
		case 2:
			pushValue = SparkApplication.getInstance().getLoginUser(PushPraiseSettingActivity.this).push.commentpush;
			break;
		case 3:
			pushValue = SparkApplication.getInstance().getLoginUser(PushPraiseSettingActivity.this).push.replypush;
			break;
		default:
			break;
		}
		// The stored value maps to the buttons as 0 = close, 1 = friend, 2 = all. Any other value
		// leaves every button unchecked.
		switch (pushValue) {
		case 0:
			mRadioClose.setChecked(true);
			break;
		case 1:
			mRadioFriend.setChecked(true);
			break;
		case 2:
			mRadioAll.setChecked(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void setView() {
		setAbContentView(R.layout.push_praise_setting);
	}
	
	@Override
	public void initView() {
		// Defaults to 1 when the extra is missing, so a bare intent opens the praise setting.
		mType = getIntent().getIntExtra("spark_type", 1);
		switch (mType) {
		case 1:
			initTitleBar(R.string.push_msg_praise, null);
			break;
		case 2:
			initTitleBar(R.string.push_msg_comment, null);
			break;
		case 3:
			initTitleBar(R.string.push_msg_reply, null);
			break;
		default:
			break;
		}
		mGroup = (RadioGroup) findViewById(R.id.rg_setting);
		mRadioAll = (RadioButton) findViewById(R.id.rb_all);
		mRadioFriend = (RadioButton) findViewById(R.id.rb_friend);
		mRadioClose = (RadioButton) findViewById(R.id.rb_close);

		// The stored value is checked before the change listener is attached, so loading it
		// sends no update.
		initData();
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// With no connection the radio selection stays changed but nothing is sent or
				// stored.
				if(!SparkUtil.isNetworkConnected(PushPraiseSettingActivity.this)){
					AbToastUtil.showToast(PushPraiseSettingActivity.this, "网络连接不稳定，不能更改设置");
					return;
				}
				// The same 2 / 1 / 0 mapping as in initData, so the value that is sent matches
				// what the button shows when the screen reopens.
				switch (checkedId) {
				case R.id.rb_all:
					sendData(2);
					break;
				case R.id.rb_friend:
					sendData(1);
					break;
				case R.id.rb_close:
					sendData(0);
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void sendData(final int value){
		Map<String, Object> params = new HashMap<String, Object>();
		// An mType outside 1 to 3 puts no key in the map, so info holds the JSON of an empty map.
		switch (mType) {
		case 1:
			params.put("praisepush", value);
			break;
		case 2:
			params.put("commentpush", value);
			break;
		case 3:
			params.put("replypush", value);
			break;
		default:
			break;
		}
		String info = JsonUtil.toJson(params);
		// The map is reused so the request carries just the "info" entry with the serialized
		// setting.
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
								if(code==1){
									// This uses the same mType branches as the request, so the
									// field written back is the one that was sent.
									if(mType==1){
										SparkApplication.getInstance().getLoginUser(PushPraiseSettingActivity.this).push.praisepush = value;
									}else if(mType==2){
										SparkApplication.getInstance().getLoginUser(PushPraiseSettingActivity.this).push.commentpush = value;
									}else if(mType==3){
										SparkApplication.getInstance().getLoginUser(PushPraiseSettingActivity.this).push.replypush = value;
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
						AbToastUtil.showToast(PushPraiseSettingActivity.this,content);
					}
				});
	}
}
