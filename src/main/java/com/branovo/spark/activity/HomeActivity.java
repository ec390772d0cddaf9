/*
 * Runs the main screen: a bottom tab bar switches among four content fragments, a fifth tab opens
 * the post composer, and a left sliding menu is toggled from the title bar. The fragments are held
 * in a static list and a static tab index, so the static refresh methods can reach the visible
 * list from outside without holding an instance. On every resume it retries auto-login using the
 * stored user's token and password until one attempt succeeds, and it asks the server for an
 * unread message count that picks the title bar logo. Two broadcast receivers trigger refreshes:
 * one reloads the message count and menu, and the other calls back into the RefreshCallBack
 * methods.
 */
package com.branovo.spark.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.view.slidingmenu.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.fragment.AttentionFragment;
import com.branovo.spark.fragment.InterestFragment;
import com.branovo.spark.fragment.LeftMenuFragment;
import com.branovo.spark.fragment.RankListFragment;
import com.branovo.spark.fragment.TopicFragment;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.LoginUser;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.User;
import com.branovo.spark.receiver.RefreshBroadcastReceiver;
import com.branovo.spark.receiver.RefreshCallBack;
import com.branovo.spark.util.ActivityMannager;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.SparkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class HomeActivity extends SparkBaseActivity implements View.OnClickListener, RefreshCallBack {
	public static final String NEED_AUTOLOGIN_KEY = "NEED_AUTOLOGIN_KEY";
	public static final String NO_NEED_AUTOLOGIN = "NO_NEED";// 无需自动登录
	/**
	 * Five tab images in the same order as fList and fragments; slot 2 is the post button, which
	 * never selects a fragment of its own.
	 */
	private ImageView[] mTabs;

	/**
	 * Static so the static refresh methods can reach it; slot 2 holds an empty Fragment so list
	 * positions match tab indices 0 to 4.
	 */
	private static List<Fragment> fList = new ArrayList<Fragment>();
	/**
	 * Tab selected by onClick and read by refresh(); static, so it is shared by every instance of
	 * this activity.
	 */
	private static int index;// 记录当前使用的是哪一个fragment

	// 四个Fragment
	TopicFragment topicFragment;
	InterestFragment interestFragment;
	AttentionFragment attentionFragment;
	RankListFragment rankFragment;
	private RelativeLayout btn_container_topics;
	private RelativeLayout btn_container_interest;
	private RelativeLayout btn_container_post;
	private RelativeLayout btn_container_attention;
	private RelativeLayout btn_container_rank;
	private TextView rank_text;
	private TextView focus_text;
	private TextView interest_text;
	private TextView topic_text;

	/**
	 * Used only for showing and hiding tabs; same order as fList, but slot 2 is a separate empty
	 * Fragment instance.
	 */
	private Fragment[] fragments;

	/**
	 * True only between onStart and onStop; refresh() does nothing while it is false.
	 */
	private static boolean isShowing = false;

	private LeftMenuFragment mLeftMenuFragment = null;// 左侧菜单Fragment

	public SlidingMenu menu;
	/**
	 * Starts at 0, so the first back press always just shows the toast, because the current time
	 * minus 0 is far above 3000.
	 */
	private long firstTime;// 退出程序的时间判断
	/**
	 * 是否已经登陆
	 */
	private boolean hasLogin = false;
	private int currentTabIndex = 0;
	private RefreshMessageReceiver mReceiver;
	/**
	 * Keeps the profile dialog to at most one showing per activity instance, even though autoLogin
	 * runs on every resume.
	 */
	private boolean hasShowDialog = false;
	private PushAgent mPushAgent;

	private void initTabImage() {
		mTabs = new ImageView[5];
		mTabs[0] = (ImageView) findViewById(R.id.btn_topics);
		mTabs[1] = (ImageView) findViewById(R.id.btn_interest);
		mTabs[2] = (ImageView) findViewById(R.id.btn_post);
		mTabs[3] = (ImageView) findViewById(R.id.btn_attention);
		mTabs[4] = (ImageView) findViewById(R.id.btn_rank);

		// Tab 0 starts selected to match topicFragment, the only fragment added by initFragments.
		mTabs[0].setSelected(true);
	}

	private void initFragments() {
		topicFragment = new TopicFragment();
		interestFragment = new InterestFragment();
		attentionFragment = new AttentionFragment();
		rankFragment = new RankListFragment();

		// Because the list is static, clearing it first keeps a previous instance's fragments from
		// pushing these five out of positions 0 to 4.
		fList.clear();
		fList.add(topicFragment);
		fList.add(interestFragment);
		fList.add(new Fragment());
		fList.add(attentionFragment);
		fList.add(rankFragment);

		fragments = new Fragment[] { topicFragment, interestFragment, new Fragment(), attentionFragment,
				rankFragment };
		index = 0;

		// Only the topic fragment is attached here; the other tabs are added the first time
		// onClick switches to them.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, topicFragment)
				.show(topicFragment).commit();
	}

	private void initTab() {
		btn_container_topics = (RelativeLayout) this.findViewById(R.id.btn_container_topics);
		btn_container_interest = (RelativeLayout) this.findViewById(R.id.btn_container_interest);
		btn_container_post = (RelativeLayout) this.findViewById(R.id.btn_container_post);
		btn_container_attention = (RelativeLayout) this.findViewById(R.id.btn_container_attention);
		btn_container_rank = (RelativeLayout) this.findViewById(R.id.btn_container_rank);

		btn_container_topics.setOnClickListener(this);
		btn_container_interest.setOnClickListener(this);
		btn_container_post.setOnClickListener(this);
		btn_container_attention.setOnClickListener(this);
		btn_container_rank.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		if (intent != null && intent.getStringExtra("threadid") != null) {
			// Integer.parseInt throws NumberFormatException if the extra is not a decimal integer;
			// only ids above 0 open the post detail screen.
			int threadID = Integer.parseInt(intent.getStringExtra("threadid"));
			if (threadID > 0) {
				Intent intent1 = new Intent(this, FinalPagePostActivity.class);
				intent1.putExtra("threadid", threadID);
				startActivity(intent1);
			}
		}

		SparkUtil.getUpdateJson(this);

		// This receiver stays registered until onDestroy, where it is unregistered.
		IntentFilter filter = new IntentFilter();
		filter.addAction("HOME_REFRESH_MESSAGE_COUNT");
		mReceiver = new RefreshMessageReceiver();
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isShowing = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isShowing = false;
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		String from = this.getIntent().getStringExtra(NEED_AUTOLOGIN_KEY);
		// An intent carrying NO_NEED marks the user as logged in, so no request is sent, and it
		// offers the profile dialog once.
		if (from != null && NO_NEED_AUTOLOGIN.equals(from) && !hasShowDialog) {
			hasLogin = true;
			showDialog();
		}

		if (!hasLogin && SparkConstant.userInfo != null) {
			// These values are captured before the request because the server's user object
			// replaces userInfo, and they are copied back onto it afterwards.
			final String mobile = SparkConstant.userInfo.moblie;
			final String password = SparkConstant.userInfo.password;
			final String imageUrl = SparkConstant.userInfo.image.url;
			final String signature = SparkConstant.userInfo.signature;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("usertoken", SparkConstant.userInfo.token);
			map.put("userpwd", password);

			SparkApplication.getInstance().httpRequest("user/login/", map,
					new AbStringHttpResponseListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onFailure(int statusCode, String content, Throwable error) {
							AbToastUtil.showToast(HomeActivity.this, content);
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								String strResult = SparkUtil.checkResponse(content);
								// When checkResponse returns null nothing changes, hasLogin stays
								// false, and the next onResume tries again.
								if (strResult != null) {
									JSONObject jsonResult = new JSONObject(strResult);
									int code = jsonResult.getInt("code");
									if (code == 1) {
										JSONObject jsonUser = jsonResult.getJSONObject("body").getJSONObject("user");
										SparkConstant.userInfo = JsonUtil.fromJson(jsonUser.toString(),
												LoginUser.class);
										if (SparkConstant.userInfo != null) {
											hasLogin = true;
											SparkConstant.userInfo.password = password;
											SparkConstant.userInfo.moblie = mobile;
											SparkConstant.userInfo.signature = signature;
											// A new ImageModel is set so that restoring the saved
											// image url does not depend on the parsed user having
											// an image object.
											ImageModel imageModel = new ImageModel();
											SparkConstant.userInfo.image = imageModel;
											SparkConstant.userInfo.image.url = imageUrl;
											SparkUtil.saveLoginUserInfo(HomeActivity.this, SparkConstant.userInfo);
											mAbTitleBar.setTitleText(SparkConstant.userInfo.name);
											mLeftMenuFragment.loadData();
										}
									} else {
										// Any code other than 1 clears the stored login, opens
										// IndexActivity with START_LGOIN so it moves straight on
										// to LoginActivity, and finishes every tracked activity.
										AbToastUtil.showToast(HomeActivity.this, "自动登录失败，请手动登陆");
										SparkUtil.clearLoginUser(HomeActivity.this);
										Intent intent = new Intent(HomeActivity.this, IndexActivity.class);
										intent.putExtra(IndexActivity.START_KEY, IndexActivity.START_LGOIN);
										startActivity(intent);
										ActivityMannager.newInstance().finishAll();
										return;
									}
								}
							} catch (JSONException e) {
								// A malformed reply is handled the same way as a rejected login.
								e.printStackTrace();
								AbToastUtil.showToast(HomeActivity.this, "自动登录失败，请手动登陆");
								SparkUtil.clearLoginUser(HomeActivity.this);
								Intent intent = new Intent(HomeActivity.this, IndexActivity.class);
								intent.putExtra(IndexActivity.START_KEY, IndexActivity.START_LGOIN);
								startActivity(intent);
								ActivityMannager.newInstance().finishAll();
							}
						}
					});
		}
	}

	// 底部Tab切换
	@Override
	public void onClick(View v) {
		// Each fragment tab sets index and highlights its label. The post tab only starts
		// PostInitActivity, so index keeps the current tab's value, and the switch below does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_container_topics:
			index = 0;
			topic_text.setTextColor(getResources().getColor(R.color.title_background_color));
			interest_text.setTextColor(getResources().getColor(R.color.white));
			focus_text.setTextColor(getResources().getColor(R.color.white));
			rank_text.setTextColor(getResources().getColor(R.color.white));
			MobclickAgent.onEvent(this, "Home-pv");
			break;
		case R.id.btn_container_interest:
			index = 1;
			topic_text.setTextColor(getResources().getColor(R.color.white));
			interest_text.setTextColor(getResources().getColor(R.color.title_background_color));
			focus_text.setTextColor(getResources().getColor(R.color.white));
			rank_text.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.btn_container_post:
			Intent intent = new Intent(this, PostInitActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_container_attention:
			index = 3;

			topic_text.setTextColor(getResources().getColor(R.color.white));
			interest_text.setTextColor(getResources().getColor(R.color.white));
			focus_text.setTextColor(getResources().getColor(R.color.title_background_color));
			rank_text.setTextColor(getResources().getColor(R.color.white));

			MobclickAgent.onEvent(this, "Follow-pv");

			break;
		case R.id.btn_container_rank:
			index = 4;

			topic_text.setTextColor(getResources().getColor(R.color.white));
			interest_text.setTextColor(getResources().getColor(R.color.white));
			focus_text.setTextColor(getResources().getColor(R.color.white));
			rank_text.setTextColor(getResources().getColor(R.color.title_background_color));

			MobclickAgent.onEvent(this, "Rank-pv");

			break;

		default:
			break;
		}

		// Example: going from topics (0) to rank (4) hides fragments[0], adds fragments[4] on its
		// first visit, and shows it; after that currentTabIndex becomes 4.
		if (currentTabIndex != index && index != 2) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// For the post tab, index still equals currentTabIndex, so the same image is deselected
		// and then selected again, leaving the tab bar unchanged.
		mTabs[currentTabIndex].setSelected(false);
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; it does nothing further once hasLogin is true.
		autoLogin();
		mAbTitleBar.setTitleText(SparkApplication.getInstance().getLoginUser(HomeActivity.this).name);
		MobclickAgent.onResume(this);

		requestMessageCount();
	}

	/**
	 * 获取信息数
	 */
	private void requestMessageCount() {
		Map<String, Object> map = new HashMap<String, Object>();
		int userId = SparkApplication.getInstance().getLoginUser(HomeActivity.this).id;
		// No request is sent when the stored user's id is 0 or below. Failed or malformed replies
		// leave the current logo as it is.
		if (userId > 0) {
			map.put("userid", userId);

			SparkApplication.getInstance()
					.httpRequest("user/messagecount/", map, new AbStringHttpResponseListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onFailure(int statusCode, String content, Throwable error) {

						}

						@Override
						public void onSuccess(int statusCode, String content) {

							try {
								String strResult = SparkUtil.checkResponse(content);
								if (strResult != null) {
									JSONObject jsonResult = new JSONObject(strResult);
									int code = jsonResult.getInt("code");
									if (code == 1) {
										JSONObject jsonBody = jsonResult.getJSONObject("body");
										int msgCount = jsonBody.getInt("messagecount");

										// A count above 0 shows left_drawer and 0 or less shows
										// left_drawer1, the logo that initView starts with.
										if (msgCount > 0) {
											getTitleBar().setLogo(R.drawable.left_drawer);
										} else {
											getTitleBar().setLogo(R.drawable.left_drawer1);
										}
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 菜单显示时先关闭菜单，否则连续按两次返回键退出程序
	@Override
	public void onBackPressed() {
		// An open menu takes the back press without counting toward exit.
		if (menu.isMenuShowing()) {
			menu.showContent();
		} else {
			// Example: firstTime is 10000 and the next press comes at 11500; the gap of 1500 is
			// under 3000, so the activity finishes. A gap of 3000 or more stores the new time and
			// shows the toast again.
			if (System.currentTimeMillis() - firstTime < 3000) {
				this.finish();
			} else {
				firstTime = System.currentTimeMillis();
				AbToastUtil.showToast(HomeActivity.this, "再按一次退出应用");
			}
		}
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.home_main);

		mPushAgent = PushAgent.getInstance(this);
		// Enable is only called again, with the application's register callback, when the push
		// agent already reports itself enabled.
		if (mPushAgent.isEnabled()) {
			mPushAgent.enable(SparkApplication.mRegisterCallback);
		}

	}

	@Override
	public void initView() {
		// Both branches build the same menu toggle; only the title text differs, which is empty
		// when no user is stored.
		if (SparkConstant.userInfo != null) {
			initTitleBar(SparkConstant.userInfo.name, R.drawable.left_drawer1, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (menu.isMenuShowing()) {
						menu.showContent();
					} else {
						menu.showMenu();
					}

				}
			});
		} else {
			initTitleBar("", R.drawable.left_drawer1, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (menu.isMenuShowing()) {
						menu.showContent();
					} else {
						menu.showMenu();
					}

				}
			});
		}
		// 如果左边的菜单显示状态，再次点击标题栏的时候退出左边菜单，如果菜单未显示，点击标题显示菜单
		mAbTitleBar.getTitleTextButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menu.isMenuShowing()) {
					menu.showContent();
				} else {
					menu.showMenu();
				}

			}
		});
		initTitleBarRightSerch();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		p.leftMargin = getResources().getDimensionPixelSize(R.dimen.default_35PX);
		p.gravity = Gravity.CENTER_VERTICAL;
		mAbTitleBar.getLogoView().setLayoutParams(p);
		// The sliding menu is created before the tabs. Both it and the text views below must exist
		// before onClick, onBackPressed or the title toggles run.
		initSlideMenu();// 初始化左边的Menu

		initTabImage();// 初始化Tab图片
		initFragments();// 初始化四个Fragment

		initTab();// 初始化下侧的按钮
		rank_text = (TextView) findViewById(R.id.rank_text);
		focus_text = (TextView) findViewById(R.id.focus_text);
		interest_text = (TextView) findViewById(R.id.interest_text);
		topic_text = (TextView) findViewById(R.id.topic_text);

		// Replaces the touch mode 1 set in initSlideMenu.
		menu.setTouchModeAbove(0);
		// refreshReceiver is inherited; it passes REFRESH_BROADCAST intents to this activity's
		// RefreshCallBack methods.
		refreshReceiver = new RefreshBroadcastReceiver(this);

		IntentFilter intentFilter = new IntentFilter("REFRESH_BROADCAST");
		registerReceiver(refreshReceiver, intentFilter);

	}

	private void initSlideMenu() {
		// 初始化左侧的Fragment
		mLeftMenuFragment = new LeftMenuFragment();

		menu = new SlidingMenu(this);

		menu.setMode(0);
		menu.setTouchModeAbove(1);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		// Attaches the menu to this activity's window; the left menu fragment then fills
		// menu_frame from the layout set next.
		menu.attachToActivity(this, 1);

		menu.setMenu(R.layout.sliding_menu_menu);
		// Uses the framework fragment manager, while the tab fragments use the support manager.
		getFragmentManager().beginTransaction().replace(R.id.menu_frame, mLeftMenuFragment).commit();

	}

	/**
	 * 提供刷新方法
	 */
	public static void refresh() {
		// The casts depend on the order set in initFragments; index 2 falls through to default, so
		// the empty slot is never refreshed.
		if (fList != null && fList.size() > 0 && isShowing) {

			switch (index) {
			case 0:
				TopicFragment topicFragment;
				if ((topicFragment = (TopicFragment) fList.get(index)) != null) {
					topicFragment.refreshData();
				}
				break;
			case 1:
				InterestFragment interestFragment;
				if ((interestFragment = (InterestFragment) fList.get(index)) != null) {
					interestFragment.refreshData();
				}
				break;
			case 3:
				AttentionFragment attentionFragment;
				if ((attentionFragment = (AttentionFragment) fList.get(index)) != null) {
					attentionFragment.refreshData();
				}
				break;
			case 4:
				RankListFragment rankListFragment;
				if ((rankListFragment = (RankListFragment) fList.get(index)) != null) {
					rankListFragment.refreshData();
				}
				break;
			default:
				break;
			}
		}
	}

	public static void refresh(int tabIndex) {
		// Same as refresh() but for a given tab and without the isShowing check; 2 or any value
		// outside 0 to 4 does nothing.
		if (fList != null && fList.size() > 0) {
			switch (tabIndex) {
			case 0:
				TopicFragment topicFragment;
				if ((topicFragment = (TopicFragment) fList.get(tabIndex)) != null) {
					topicFragment.refreshData();
				}
				break;
			case 1:
				InterestFragment interestFragment;
				if ((interestFragment = (InterestFragment) fList.get(tabIndex)) != null) {
					interestFragment.refreshData();
				}
				break;
			case 3:
				AttentionFragment attentionFragment;
				if ((attentionFragment = (AttentionFragment) fList.get(tabIndex)) != null) {
					attentionFragment.refreshData();
				}
				break;
			case 4:
				RankListFragment rankListFragment;
				if ((rankListFragment = (RankListFragment) fList.get(tabIndex)) != null) {
					rankListFragment.refreshData();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 引导更改用户信息
	 */
	private void showDialog() {
		// Set before the dialog is built, so a later resume does not show it again.
		hasShowDialog = true;

		new AlertDialog.Builder(this).setMessage("快去完善个人资料吧！").setPositiveButton("现在去", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(HomeActivity.this, UserEditInfoActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		}).setNegativeButton("稍后去", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	public void refresh(TopicListItem item) {
		// A changed item is pushed into the topic and attention lists; the message count is
		// reloaded even when the item is null.
		if (item != null) {
			topicFragment.refreshItem(item);
			attentionFragment.refreshItem(item);
		}

		requestMessageCount();
	}

	@Override
	public void refresh(User user) {

	}

	@Override
	public void refresh(Integer nType) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions during unregistering are only printed.
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles HOME_REFRESH_MESSAGE_COUNT by reloading the unread count and the left menu's data.
	 */
	class RefreshMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			requestMessageCount();
			mLeftMenuFragment.loadData();
		}
	}

}
