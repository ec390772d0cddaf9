package com.branovo.spark.activity;

import android.os.Bundle;
import android.text.SpannedString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.model.MessageItem;
import com.branovo.spark.util.CustomLinkMovementMethod;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.RichTextUtils;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifictionDetailActivity extends SparkBaseActivity {

	private int message_id = 0;
	private TextView title, time, username, summary;
	private FilterImageView image;
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message_id = getIntent().getIntExtra("messageid", 0);
		if (message_id == 0) {
			AbToastUtil.showToast(this, "获取消息id失败，请稍后重试");
		} else {
			getData();
		}
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.site_notifiction_detail_activity);
	}

	@Override
	public void initView() {
		initTitleBar(R.string.site_notifiction, null);
		title = (TextView) findViewById(R.id.title);
		image = (FilterImageView) findViewById(R.id.image);
		username = (TextView) findViewById(R.id.username);
		time = (TextView) findViewById(R.id.time);
		summary = (TextView) findViewById(R.id.summary);
		mImageLoader = VolleyUtil.getInstance(this).getImageLoader();
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("messageid", message_id);
		SparkApplication.getInstance().httpRequest("user/systembyid/", map, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(NotifictionDetailActivity.this, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil.checkResponse(content);
							if (strResult != null) {
								JSONObject resultJson = new JSONObject(strResult);
								int code = resultJson.getInt("code");
								if (code == 1) {
									JSONObject jsonBody = resultJson.getJSONObject("body");
									JSONObject jsonSystem = jsonBody.getJSONObject("system");
									MessageItem msgItem = JsonUtil.fromJson(jsonSystem.toString(), MessageItem.class);
									if (msgItem != null) {
										String url = SparkUtil.getFixedSizeUrl(msgItem.user.image, getResources().getDimensionPixelSize(R.dimen.default_110PX), getResources().getDimensionPixelSize(R.dimen.default_110PX));
										image.setTag(url);
										image.setErrorImageResId(R.drawable.default_head);
										image.setDefaultImageResId(R.drawable.default_head);
										image.setImageUrl(url, mImageLoader);

										title.setText(msgItem.title);
										username.setText(msgItem.user.name);
										time.setText(msgItem.time);
										summary.setText(msgItem.content);
										summary.setMovementMethod(new CustomLinkMovementMethod());
										Linkify.addLinks(summary, Linkify.WEB_URLS);
										summary.setText(RichTextUtils.replaceAll(new SpannedString(summary.getText()), URLSpan.class, new SparkUtil.URLSpanConverter(NotifictionDetailActivity.this)));
									} else {
										AbToastUtil.showToast(NotifictionDetailActivity.this, "获取信息失败，请稍后重试");
									}
								} else {
									SparkApplication.getInstance().checkCode(code);
								}
							} else {
								AbToastUtil.showToast(NotifictionDetailActivity.this, "获取信息失败，请稍后重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AbToastUtil.showToast(NotifictionDetailActivity.this, "解析数据失败，请稍后重试");
						}
					}
				});

	}
}
