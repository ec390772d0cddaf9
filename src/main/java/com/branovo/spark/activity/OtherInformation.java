package com.branovo.spark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.User;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherInformation extends SparkBaseActivity implements View.OnClickListener {

	private int userid = -1;
	private Map<String, Object> map;
	private User user;
	private FilterImageView imageView;
	private TextView name, focus, fans, tv_sex, tv_birthday, tv_location, tv_signature, tv_grade, tv_registration_date;

	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
	}

	private void getData() {
		map = new HashMap<String, Object>();
		map.put("userid", userid);
		SparkApplication.getInstance().httpRequest("user/base/", map, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						AbToastUtil.showToast(OtherInformation.this, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil.checkResponse(content);
							if (strResult != null) {
								JSONObject jsonResult = new JSONObject(strResult);
								int code = jsonResult.getInt("code");
								if (code == 1) {
									JSONObject jsonUser = jsonResult.getJSONObject("body").getJSONObject("user");
									user = JsonUtil.fromJson(jsonUser.toString(), User.class);
									showUserInfo(user);
								} else {
									SparkApplication.getInstance().checkCode(code);
								}
							} else {
								AbToastUtil.showToast(OtherInformation.this, "查询数据失败，请稍后重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AbToastUtil.showToast(OtherInformation.this, "查询数据失败，请稍后重试");
						}
					}

				});
	}

	public static void getOtherInfomationActivity(Context context, String userid) {
		Intent intent = new Intent(context, OtherInformation.class);
		// initView reads the id as an int extra
		try {
			intent.putExtra("userid", Integer.parseInt(userid));
		} catch (NumberFormatException e) {
			intent.putExtra("userid", userid);
		}
		context.startActivity(intent);
	}

	private void showUserInfo(final User user) {
		if (user == null) {
			AbToastUtil.showToast(OtherInformation.this, "获取用户信息失败，请稍后重试");
		} else {
			/** 显示头像 */
			mImageLoader = VolleyUtil.getInstance(this).getImageLoader();
			int wh = getResources().getDimensionPixelSize(R.dimen.default_110PX);
			String url = SparkUtil.getFixedSizeUrl(user.image, wh, wh);
			imageView.setTag(url);
			imageView.setErrorImageResId(R.drawable.default_head);
			imageView.setDefaultImageResId(R.drawable.default_head);
			imageView.setImageUrl(url, mImageLoader);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OtherInformation.this, ShowBigImageActivity.class);
					List<ImageModel> list = new ArrayList<ImageModel>();
					ImageModel model = new ImageModel();
					model.url = user.image.url;
					model.height=640;
					model.width=640;
					model.mimetype = user.image.mimetype;
					list.add(model);
					String json = JsonUtil.toJson(list);
					intent.putExtra("list", json);
					intent.putExtra("position", 0);
					startActivity(intent);
				}
			});
			/** 显示名字 */
			name.setText(user.name);

			/** 显示关注数 */
			focus.setText(user.followcount);

			/** 显示fans数 */
			fans.setText(user.fanscount);

			/** 显示个人信息 */
			// 性别
			if (user.sex == 1) {
				tv_sex.setText("男");
			} else {
				tv_sex.setText("女");
			}
			// 生日
			if (user.isbirthdayprivacy == 0) {
				tv_birthday.setText(user.birthday);
			} else {
				tv_birthday.setText("保密");
			}
			// 位置
			tv_location.setText(user.province + " " + user.city);
			// 个性签名
			if (user.signature != null && !"".equals(user.signature)) {
				tv_signature.setText(user.signature);
			} else {
				tv_signature.setText(getResources().getString(R.string.no_sign_tips));
			}
			// 等级
			tv_grade.setText(user.grade+"");
			// 注册日期
			tv_registration_date.setText(user.time);

		}

	}

	@Override
	public void setView() {
		setAbContentView(R.layout.other_information);
	}

	@Override
	public void initView() {
		userid = getIntent().getIntExtra("userid", -1);
		if (userid == -1) {
			AbToastUtil.showToast(OtherInformation.this, "获取用户信息失败，请稍后重试");
		} else {
			initTitleBar(R.string.personal_data, null);

			// 头像
			imageView = (FilterImageView) findViewById(R.id.imageView);
			imageView.setOnClickListener(this);
			// 名字
			name = (TextView) findViewById(R.id.name);

			// 关注
			focus = (TextView) findViewById(R.id.focus);
			// Fans
			fans = (TextView) findViewById(R.id.fans);
			// 性别
			tv_sex = (TextView) findViewById(R.id.tv_sex);
			// 生日
			tv_birthday = (TextView) findViewById(R.id.tv_birthday);
			// 位置
			tv_location = (TextView) findViewById(R.id.tv_location);
			// 个性签名
			tv_signature = (TextView) findViewById(R.id.tv_signature);
			// 等级
			tv_grade = (TextView) findViewById(R.id.tv_grade);
			// 注册日期
			tv_registration_date = (TextView) findViewById(R.id.tv_registration_date);

			findViewById(R.id.rl_focus).setOnClickListener(this);
			findViewById(R.id.rl_fans).setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_focus:
			intent = new Intent(this, UserAttentionActivity.class);
			break;
		case R.id.rl_fans:
			intent = new Intent(this, UserFansActivity.class);
			break;
		default:
			break;
		}
		// the avatar also reaches here before the user data is loaded
		if (intent != null) {
			intent.putExtra("userid", userid);
			startActivity(intent);
		}
	}

}
