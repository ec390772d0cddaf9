package com.branovo.spark.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbSharedUtil;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.CollectManageActivity;
import com.branovo.spark.activity.InterestManagementActivity;
import com.branovo.spark.activity.MessageManagerActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.activity.SettingActivity;
import com.branovo.spark.activity.UserAttentionActivity;
import com.branovo.spark.activity.UserFansActivity;
import com.branovo.spark.adapter.LeftMenuAdapter;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.LeftMenuItem;
import com.branovo.spark.model.PushModel;
import com.branovo.spark.model.User;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;
import com.branovo.spark.view.roundimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuFragment extends Fragment implements View.OnClickListener{
	private RelativeLayout focus_line;
	private RelativeLayout fans_line;
	private LinearLayout fans_dot_line;
	private RelativeLayout ll_user_name_line;
	private FilterImageView iv_user_head;
	private RoundedImageView iv_user_sex;
	private TextView tv_user_name;
	private TextView focus_text;
	private TextView fans_text;
	private TextView iv_fans_dot;
	private ListView mListView;
	private List<LeftMenuItem> mList;
	private LeftMenuAdapter mMenuAdapter;
	private int mSystemNew;
	private int mCommentNew;
	private int mReceivedNew;
	private int mPraiseNew;
	private Resources mResources;
	private String mImageUrl = "";
	private ImageLoader mImageLoader;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_menu, null);
		initView(view);
		if (isAdded()) {
			initData();
		}
		return view;
	}

	private void initView(View contentView) {
		mListView = (ListView) contentView.findViewById(R.id.lv_menu);
		focus_line = (RelativeLayout) contentView
				.findViewById(R.id.focus_line);
		fans_line = (RelativeLayout) contentView
				.findViewById(R.id.fans_line);
		ll_user_name_line = (RelativeLayout) contentView
				.findViewById(R.id.ll_user_name_line);
		iv_user_head = (FilterImageView) contentView
				.findViewById(R.id.iv_user_head);
		iv_user_head.setDefaultImageResId(R.drawable.default_head);
		tv_user_name = (TextView) contentView
				.findViewById(R.id.tv_user_name);
		iv_user_sex = (RoundedImageView) contentView
				.findViewById(R.id.iv_user_sex);
		focus_text = (TextView) contentView.findViewById(R.id.focus_text);
		fans_text = (TextView) contentView.findViewById(R.id.fans_text);
		iv_fans_dot = (TextView) contentView.findViewById(R.id.iv_fans_dot);
		fans_dot_line = (LinearLayout) contentView
				.findViewById(R.id.fans_dot_line);
		iv_user_head.setOnClickListener(this);
		tv_user_name.setOnClickListener(this);
		iv_user_sex.setOnClickListener(this);
		focus_line.setOnClickListener(this);
		fans_line.setOnClickListener(this);
		ll_user_name_line.setOnClickListener(this);
	}

	private void initData() {
		mList = new ArrayList<LeftMenuItem>();
		mResources = getResources();
		mImageLoader = VolleyUtil.getInstance(getActivity())
				.getImageLoader();
		LeftMenuItem mPersonalCenter = new LeftMenuItem(1,
				R.drawable.user,
				mResources.getString(R.string.personal_center), false);
		mList.add(mPersonalCenter);
		LeftMenuItem mNewsCenter = new LeftMenuItem(2,
				R.drawable.news, mResources.getString(R.string.message_center),
				false);
		mList.add(mNewsCenter);
		LeftMenuItem interest_manager = new LeftMenuItem(3,
				R.drawable.hobby, mResources.getString(R.string.interest_manager),
				false);
		mList.add(interest_manager);
		LeftMenuItem collect_manager = new LeftMenuItem(4,
				R.drawable.collect, mResources.getString(R.string.collect_manager), false);
		mList.add(collect_manager);
		LeftMenuItem mSettingItem = new LeftMenuItem(5,
				R.drawable.setting,
				mResources.getString(R.string.account_setting), false);
		mList.add(mSettingItem);
		mMenuAdapter = new LeftMenuAdapter(getActivity(), mList);
		mListView.setAdapter(mMenuAdapter);
		mListView.setOnItemClickListener(new ListOnClickListener());
	}
	private class ListOnClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isAdded()) {
				switch (position+1) {
				case 1:
					Intent intent = new Intent(getActivity(),OtherPageActivity.class);
					intent.putExtra("userid", SparkApplication.getInstance().getLoginUser(getActivity()).id);
					intent.putExtra("name", SparkApplication.getInstance().getLoginUser(getActivity()).name);
					startActivity(intent);
					break;
				case 2:
					LeftMenuItem message_manager = (LeftMenuItem) mMenuAdapter.getItem(position);
					Intent messageIntent = new Intent(getActivity(),MessageManagerActivity.class);
					messageIntent.putExtra("system", mSystemNew);
					messageIntent.putExtra("comment", mCommentNew);
					messageIntent.putExtra("received", mReceivedNew);
					messageIntent.putExtra("praise", mPraiseNew);
					startActivity(messageIntent);
					message_manager.isShow = false;
					mMenuAdapter.notifyDataSetChanged();
					break;
				case 3:
					Intent interestIntent = new Intent(getActivity(),InterestManagementActivity.class);
					startActivity(interestIntent);
					break;
				case 4:
					Intent mCollectIntent = new Intent(getActivity(),CollectManageActivity.class);
					startActivity(mCollectIntent);
					break;
				case 5:
					Intent settingIntent = new Intent(getActivity(),SettingActivity.class);
					startActivity(settingIntent);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (isAdded()) {
			switch (v.getId()) {
			case R.id.tv_user_name:
				Intent intent = new Intent(getActivity(),OtherPageActivity.class);
				intent.putExtra("userid", SparkApplication.getInstance().getLoginUser(getActivity()).id);
				intent.putExtra("name", SparkApplication.getInstance().getLoginUser(getActivity()).name);
				startActivity(intent);
				break;
			case R.id.iv_user_head:
				Intent userHeadIntent = new Intent(getActivity(),OtherPageActivity.class);
				userHeadIntent.putExtra("userid", SparkApplication.getInstance().getLoginUser(getActivity()).id);
				userHeadIntent.putExtra("name", SparkApplication.getInstance().getLoginUser(getActivity()).name);
				startActivity(userHeadIntent);
				break;
			case R.id.iv_user_sex:
				Intent sexIntent = new Intent(getActivity(),OtherPageActivity.class);
				sexIntent.putExtra("userid", SparkApplication.getInstance().getLoginUser(getActivity()).id);
				sexIntent.putExtra("name", SparkApplication.getInstance().getLoginUser(getActivity()).name);
				startActivity(sexIntent);
				break;
			case R.id.ll_user_name_line:
				Intent lineIntent = new Intent(getActivity(),OtherPageActivity.class);
				lineIntent.putExtra("userid", SparkApplication.getInstance().getLoginUser(getActivity()).id);
				lineIntent.putExtra("name", SparkApplication.getInstance().getLoginUser(getActivity()).name);
				startActivity(lineIntent);
				break;
			case R.id.focus_line:
				Intent focusIntent = new Intent(getActivity(), UserAttentionActivity.class);
				focusIntent.putExtra("userid", SparkApplication.getInstance().getLoginUser(getActivity()).id);
				startActivity(focusIntent);
				break;
			case R.id.fans_line:
				Intent fansIntent = new Intent(getActivity(), UserFansActivity.class);
				fansIntent.putExtra("userid", SparkApplication.getInstance().getLoginUser(getActivity()).id);
				startActivity(fansIntent);
				iv_fans_dot.setVisibility(View.INVISIBLE);
				iv_fans_dot.setText("");
				fans_dot_line.setVisibility(View.INVISIBLE);
			default:
				break;
			}
		}
	}

	private void showUserInfo(User user) {
		int widthHeight = mResources
				.getDimensionPixelSize(R.dimen.default_190PX);
		String fixedSizeUrl = SparkUtil
				.getFixedSizeUrl(user.image, widthHeight, widthHeight);
		if (mImageUrl != null && fixedSizeUrl != null
				&& !mImageUrl.equals(fixedSizeUrl)) {
			mImageUrl = fixedSizeUrl;
			AbSharedUtil.putString(getActivity(), "IMAGE_KEY_URL", user.image.url);
			AbSharedUtil.putInt(getActivity(), "IMAGE_KEY_WIDTH", user.image.width);
			AbSharedUtil.putInt(getActivity(), "IMAGE_KEY_HEIGHT", user.image.height);
			AbSharedUtil.putInt(getActivity(), "IMAGE_KEY_MIMETYPE", user.image.mimetype);
			if (SparkApplication.getInstance().getLoginUser(getActivity()) != null) {
				ImageModel mImageModel = SparkApplication.getInstance().getLoginUser(getActivity()).image;
				mImageModel.height = user.image.height;
				mImageModel.width = user.image.width;
				mImageModel.url = user.image.url;
				mImageModel.mimetype = user.image.mimetype;
			}
			iv_user_head.setTag(mImageUrl);
			iv_user_head.setErrorImageResId(R.drawable.default_head);
			iv_user_head.setDefaultImageResId(R.drawable.default_head);
			iv_user_head.setImageUrl(mImageUrl, mImageLoader);
		}
		tv_user_name.setText(user.name);
		if (user.sex == 1) {
			iv_user_sex.setBackgroundResource(R.drawable.sex_male_dot);
		} else if (user.sex == 2) {
			iv_user_sex.setBackgroundResource(R.drawable.sex_female_dot);
		}
		focus_text.setText("关注：" + user.followcount);
		fans_text.setText("粉丝：" + user.fanscount);
		User.Remind remind = user.remind;
		if (remind.fins > 0) {
			iv_fans_dot.setText(new StringBuilder().append(remind.fins)
					.toString());
			fans_dot_line.setVisibility(View.VISIBLE);
		} else {
			fans_dot_line.setVisibility(View.INVISIBLE);
		}
		mSystemNew = remind.system;
		mCommentNew = remind.comment;
		mReceivedNew = remind.received;
		mPraiseNew = remind.praise;
		if (AbSharedUtil.getBoolean(getActivity(), "send_post_fail", false)) {
			mList.get(4).isShow = true;
		} else {
			mList.get(4).isShow = false;
		}
		if (mSystemNew <= 0 && mCommentNew <= 0 && mReceivedNew <= 0
				&& mPraiseNew <= 0) {
			mList.get(1).isShow = false;
		} else {
			mList.get(1).isShow = true;
			mList.get(1).msgNum = mSystemNew + mCommentNew + mReceivedNew
					+ mPraiseNew;
		}
		mMenuAdapter.notifyDataSetChanged();
	}

	public void loadData() {
		if (isAdded()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", SparkApplication.getInstance().getLoginUser(getActivity()).id);
			SparkApplication.getInstance().httpRequest("user/base/", map,
					new AbStringHttpResponseListener() {
						public void onStart() {
						}

						public void onFinish() {
						}

						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(getActivity(),
									R.string.request_failure);
						}

						public void onSuccess(int statusCode, String content) {
							try {
								String rt = SparkUtil.checkResponse(content);
								if (rt != null) {
									JSONObject mJSONObject = new JSONObject(rt);
									int code = mJSONObject.getInt("code");
									if (code == 1) {
										JSONObject bodyJSONObject = mJSONObject
												.getJSONObject("body");
										JSONObject userJson = bodyJSONObject
												.getJSONObject("user");
										User mUser = JsonUtil.fromJson(
												userJson.toString(), User.class);
										if (mUser != null) {
											showUserInfo(mUser);
										}
										if (mUser != null && mUser.push != null
												&& SparkApplication.getInstance().getLoginUser(getActivity()) != null) {
											SparkApplication.getInstance()
													.getLoginUser(getActivity()).push = new PushModel();
											SparkApplication
													.getInstance()
													.getLoginUser(getActivity()).push.adminbehaviorpush = mUser.push.adminbehaviorpush;
											SparkApplication
													.getInstance()
													.getLoginUser(getActivity()).push.commentpush = mUser.push.commentpush;
											SparkApplication
													.getInstance()
													.getLoginUser(getActivity()).push.followpush = mUser.push.followpush;
											SparkApplication
													.getInstance()
													.getLoginUser(getActivity()).push.praisepush = mUser.push.praisepush;
											SparkApplication
													.getInstance()
													.getLoginUser(getActivity()).push.replypush = mUser.push.replypush;
										}
									} else {
										SparkApplication.getInstance().checkCode(code);
									}
								} else {
									AbToastUtil.showToast(getActivity(),
											R.string.request_failure);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	};

	public void onResume() {
		super.onResume();
		if (isAdded()) {
			SparkUtil.checkLoginUser(getActivity());
			tv_user_name.setText(SparkApplication.getInstance().getLoginUser(getActivity()).name);
			int widthHeight = mResources
					.getDimensionPixelSize(R.dimen.default_190PX);
			String fixedSizeUrl = SparkUtil.getFixedSizeUrl(SparkApplication.getInstance()
					.getLoginUser(getActivity()).image, widthHeight, widthHeight);
			if (fixedSizeUrl != null && mImageUrl != null
					&& !fixedSizeUrl.equals(mImageUrl)) {
				mImageUrl = fixedSizeUrl;
				iv_user_head.setTag(mImageUrl);
				iv_user_head.setErrorImageResId(R.drawable.default_head);
				iv_user_head.setDefaultImageResId(R.drawable.default_head);
				iv_user_head.setImageUrl(mImageUrl, mImageLoader);
			}
			if (SparkApplication.getInstance().getLoginUser(getActivity()).sex == 1) {
				iv_user_sex.setImageResource(R.drawable.sex_male_dot);
			} else if (SparkApplication.getInstance().getLoginUser(getActivity()).sex == 2) {
				iv_user_sex.setImageResource(R.drawable.sex_female_dot);
			}
			if (AbSharedUtil.getBoolean(getActivity(), "send_post_fail", false)) {
				mList.get(4).isShow = true;
				mMenuAdapter.notifyDataSetChanged();
			} else {
				mList.get(4).isShow = false;
				mMenuAdapter.notifyDataSetChanged();
			}
		}
		loadData();
	}
}
