/*
 * Runs a two-tab search, content at index 0 and users at index 1, against the search/info/
 * endpoint with paging. The tab tiles set mIndex and swap the fragments held in mFragments; the
 * keyboard's search action or setInputText start a search, which is only sent when the key differs
 * from the last one stored for that tab in mSearchContent. Each new search resets that tab's page
 * counters, saves a history row to the local database and loads page 1, and onFooterLoad fetches
 * later pages until the page count from the first reply is passed. Parsed results go to
 * SearchContentFragment or SearchDefaultFragment.
 */
package com.branovo.spark.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.fragment.SearchContentFragment;
import com.branovo.spark.fragment.SearchDefaultFragment;
import com.branovo.spark.model.SearchItem;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.User;
import com.branovo.spark.receiver.RefreshBroadcastReceiver;
import com.branovo.spark.receiver.RefreshCallBack;
import com.branovo.spark.util.SparkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends SparkBaseActivity implements View.OnClickListener,RefreshCallBack {
	/**
	 * Indexed like mIndex: slot 0 is the content fragment, slot 1 the user fragment.
	 */
	private Fragment[] mFragments;
	private EditText mEtInput;
	private ImageView mIvSearch;
	private RelativeLayout mRlSearchUser;
	private RelativeLayout mRlSearchContent;
	private TextView mTvSearchUser;
	private TextView mTvSearchContent;
	private SearchContentFragment mContentFragment;
	private SearchDefaultFragment mDefaultFragment;
	private Resources mResources;
	private TextView mTvCancel;
	private int mUserID;
	private int mIndex;//0 内容  1为 用户
	/**
	 * Tab whose fragment is shown now; it trails mIndex until selectFragment copies mIndex into
	 * it.
	 */
	private int mCurrentTabIndex = 0;
	private String mSearchKey ="";
	private String mSearchOldkey="";
	private static final String USER_KEY = "user_key";
	private static final String CONTENT_KEY = "content_key";
	/**
	 * Last key searched per tab, under USER_KEY and CONTENT_KEY; both are seeded with empty
	 * strings in initView, so get returns a non-null value for them.
	 */
	private Map<String,String> mSearchContent;
	private RelativeLayout mSearch;
	/**
	 * Page counters: a total of 0 means the first reply of the current search has not been parsed
	 * yet, and the current page restarts at 1 with each new search.
	 */
	public  int mUserPageTotal = 0;
	public int mUserCurrentPage = 1;
	public int mContentPageTotal = 0;
	public int mContentCurrentPage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The logged-in user's id, written into each saved search record.
		mUserID = SparkApplication.getInstance().getLoginUser(this).id;
	}

	@Override
	public void setView() {
		setContentView(R.layout.search_activity);
		mResources = getResources();
	}

	@Override
	public void initView() {
		mIvSearch = (ImageView) findViewById(R.id.iv_search);
		mEtInput = (EditText) findViewById(R.id.et_input);
		mSearch = (RelativeLayout) findViewById(R.id.rl_input_search);
		mEtInput.setOnClickListener(this);
		mTvCancel = (TextView) findViewById(R.id.tv_cancel);
		mTvCancel.setOnClickListener(this);
		mRlSearchUser = (RelativeLayout) findViewById(R.id.rl_search_user);
		mRlSearchContent = (RelativeLayout) findViewById(R.id.rl_search_content);
		mRlSearchUser.setOnClickListener(this);
		mRlSearchContent.setOnClickListener(this);
		mTvSearchUser = (TextView) findViewById(R.id.tv_search_user);
		mTvSearchContent = (TextView) findViewById(R.id.tv_search_content);
		mEtInput.setOnEditorActionListener(new EditorActionListener());
		mSearchContent = new HashMap<String,String>();
		mSearchContent.put(USER_KEY, "");
		mSearchContent.put(CONTENT_KEY, "");
		
		// Content is the starting tab, matching mIndex and mCurrentTabIndex both starting at 0 and
		// initFragments adding only the content fragment.
		contentLineSelected();
		initFragments();
		
		refreshReceiver = new RefreshBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter("REFRESH_BROADCAST");
		registerReceiver(refreshReceiver, intentFilter);
	}

	/**
	 * 初始化底部的Fragment
	 */
	private void initFragments() {
		mContentFragment = new SearchContentFragment();
		mDefaultFragment = new SearchDefaultFragment();
		mFragments = new Fragment[] { mContentFragment,mDefaultFragment };
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, mContentFragment)
				.show(mContentFragment).commit();
	}
	/**
	 * 选择Fragment
	 */
	private void selectFragment() {
		// The user fragment is added on its first switch; after that tabs are toggled with hide
		// and show, so neither fragment is removed.
		if (mCurrentTabIndex != mIndex) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(mFragments[mCurrentTabIndex]);
			if (!mFragments[mIndex].isAdded()) {
				trx.add(R.id.fragment_container, mFragments[mIndex]);
			}
			trx.show(mFragments[mIndex]).commit();
		}
		mCurrentTabIndex = mIndex;
	}
	
	/**
	 * 选中用户菜单项
	 */
	private void userLineSelected() {
		mRlSearchUser.setSelected(true);
		mRlSearchContent.setSelected(false);
		mTvSearchUser.setTextColor(mResources.getColor(R.color.selectext));
		mTvSearchContent.setTextColor(mResources.getColor(R.color.block));
	}
	/**
	 * 选中内容菜单项
	 */
	private void contentLineSelected() {
		mRlSearchUser.setSelected(false);
		mRlSearchContent.setSelected(true);
		mTvSearchUser.setTextColor(mResources.getColor(R.color.block));
		mTvSearchContent.setTextColor(mResources.getColor(R.color.selectext));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.et_input:
			mEtInput.setCursorVisible(true);
			mIvSearch.setImageResource(R.drawable.search_blue);
			mSearch.setBackgroundResource(R.drawable.search_white_bg);

			break;
		case R.id.rl_search_content:
			MobclickAgent.onEvent(this, "SearchContent");//友盟
			mIndex = 0;
			// Re-tapping the current tab does nothing. With text in the box the content search
			// runs, which sends nothing if the key equals the stored one; with an empty box and a
			// non-empty stored key, the stored key is cleared and the fragment reset.
			if (mCurrentTabIndex != mIndex) {
				contentLineSelected();
				selectFragment();
				mSearchKey = mEtInput.getText().toString().trim();
				if (mSearchKey.length() > 0) {
					handleContentSearch();
				} else {
					mSearchOldkey = mSearchContent.get(CONTENT_KEY);
					if (!mSearchKey.equals(mSearchOldkey)) {
						mSearchContent.put(CONTENT_KEY, mSearchKey);
						mContentFragment.initData();
					}
				}
			}
			break;
		case R.id.rl_search_user:
			MobclickAgent.onEvent(this, "SearchPerson");//友盟
			mIndex = 1;
			// Mirrors the content tab for users: the stored USER_KEY is compared, and the user
			// fragment is reset on an empty box.
			if (mCurrentTabIndex != mIndex) {
				userLineSelected();
				selectFragment();
				mSearchKey = mEtInput.getText().toString().trim();
				 if (mSearchKey.length() > 0) {
					 handleUserSearch();
				 } else {
						mSearchOldkey = mSearchContent.get(USER_KEY);
						if (!mSearchOldkey.equals(mSearchKey)) {
							mSearchContent.put(USER_KEY, mSearchKey);
							mDefaultFragment.initData();
						}
				 }
			}
			break;
		}
	}
	
	/**
	 * 点击editor——>搜索 响应
	 */
	private class EditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only the search action is consumed; other editor actions return false and keep their
			// default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				handled = true;
				mSearchKey = mEtInput.getText().toString().trim();
				if (mSearchKey.length() > 0) {
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					if(mIndex == 0){//搜索“内容”
						handleContentSearch();
					}else if(mIndex == 1){//搜索 "人"
						handleUserSearch();
					}
				} else {
					// An empty key resets the current tab's list and its stored key, so the last
					// key can be searched again.
					if (mIndex == 0) {
						mSearchContent.put(CONTENT_KEY, mSearchKey);
						mContentFragment.initData();
						MobclickAgent.onEvent(SearchActivity.this, "SearchContent");//友盟
					} else if (mIndex == 1) {
						mSearchContent.put(USER_KEY, mSearchKey);
						mDefaultFragment.initData();
						MobclickAgent.onEvent(SearchActivity.this, "SearchPerson");//友盟
					}
				}
			} 
			return handled;
		}
	}
	/**
	 * 用户搜索
	 */
	private void handleUserSearch() {
		
		// A repeat of the stored key sends nothing. Example: searching the same word twice on the
		// user tab saves one record and makes one request, until an empty search clears the stored
		// key. Type 1 marks a user search in both the record and the request.
		mSearchOldkey = mSearchContent.get(USER_KEY);
		if (!mSearchKey.equals(mSearchOldkey)) {
			mSearchContent.put(USER_KEY, mSearchKey);
			mUserCurrentPage = 1;
			mUserPageTotal = 0;
			saveSearchReconds(1);
			mEtInput.clearFocus();
			loadData(1, mUserCurrentPage, mSearchKey);
		}
	}
	/**
	 * 内容搜索
	 */
	private void handleContentSearch() {
		
		mSearchOldkey = mSearchContent.get(CONTENT_KEY);
		if (!mSearchKey.equals(mSearchOldkey)) {
			mSearchContent.put(CONTENT_KEY, mSearchKey);
			mContentCurrentPage = 1;
			mContentPageTotal = 0;
			// Type 2 marks a content search in both the history record and the request.
			saveSearchReconds(2);
			mEtInput.clearFocus();
			loadData(2, mContentCurrentPage, mSearchKey);
		}
	}
	/**
	 * 保存搜索记录
	 */
	private void saveSearchReconds(int nType){
		SearchItem item = new SearchItem();
		item.user_id = mUserID;
		item.content = mSearchKey;
		item.type = nType;
		SparkApplication.getInstance().getSparkDB().addSearchRecond(item);
	}
	/**
	 * 加载搜索数据
	 * @param nType 1为用户，2为内容
	 * @param nPage 页码
	 * @param search 搜索关键字
	 */
	private void loadData(final int nType, final int nPage, String search) {
		// closeLoadAnim is called on the target fragment before every request, and the parsers
		// call startLoadAnim once the last page arrives.
		if (nType == 1) {
			mDefaultFragment.closeLoadAnim();
		} else if (nType == 2) {
			mContentFragment.closeLoadAnim();
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("search",search);
		// nType and nPage are final so the callback can route the reply, and isClear is true only
		// for page 1.
		map.put("type",nType);
		map.put("page",nPage);
		SparkApplication.getInstance().httpRequest("search/info/",map,new AbStringHttpResponseListener() {
			// 开始执行前
			@Override
			public void onStart() {
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(SearchActivity.this, R.string.request_failure);
			}

			// 解析数据
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					
					String strResult = SparkUtil.checkResponse(content);
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						// Only code 1 is parsed; 0 and -1 go to the application's checkCode, and
						// any other code is dropped without a message.
						int code = jsonObject.getInt("code");
						if (code == 1) {
							JSONObject bodyJson = jsonObject.getJSONObject("body");
							JSONObject searchJson = bodyJson.getJSONObject("search");//搜索
							// The branch follows the requested nType, not the tab shown when the
							// response arrives.
							if(nType==1){
								// User results sit under search.user, while content parsing
								// receives the whole search object and reads thread.pagecount from
								// it.
								JSONObject userJson = searchJson.getJSONObject("user");
								parserUser(userJson,nPage == 1 ? true : false);
							}else if(nType == 2){
								parserContent(searchJson,nPage == 1 ? true : false);
							}
						} else if (code == 0 || code == -1) {
							SparkApplication.getInstance().checkCode(code);
						}
						
					} else {
						AbToastUtil.showToast(SearchActivity.this, R.string.request_failure);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 搜索用户
	 */
	private void parserUser(JSONObject jsonObject,boolean isClear){
		try {
			// The page count is read only from the first reply after a reset, since
			// handleUserSearch sets the total back to 0.
			if(mUserPageTotal == 0){
				mUserPageTotal = jsonObject.getInt("pagecount");
			}
			// startLoadAnim runs when this page is the last one: pagecount 3 triggers it on page
			// 3, and pagecount 1 on the first page.
			if(mUserCurrentPage == mUserPageTotal || mUserPageTotal == 1){
				mDefaultFragment.startLoadAnim();
			}
			JSONArray listJson = jsonObject.getJSONArray("list");
			mDefaultFragment.refreshData(isClear,mSearchKey,listJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 搜索内容
	 */
	private void parserContent(JSONObject jsonObject,boolean isClear){
		try {
			if(mContentPageTotal==0){
				mContentPageTotal = jsonObject.getJSONObject("thread").getInt("pagecount");
			}
			if(mContentCurrentPage == mContentPageTotal || mContentPageTotal == 1){
				mContentFragment.startLoadAnim();
			}
			mContentFragment.refreshData(isClear,mSearchKey,jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 上拉加载更多的实现
	 */
	public void onFooterLoad() {
		// Paging follows the visible tab, not mIndex. Example: with pagecount 3 and page 3 loaded,
		// the next call makes the page 4, which is above 3, so a toast shows and no request is
		// sent; the counter stays raised until the next new search resets it to 1.
		if(mCurrentTabIndex == 1){
			mUserCurrentPage++;
			if(mUserCurrentPage > mUserPageTotal){
				AbToastUtil.showToast(this, R.string.no_more_data);
			}else{
				loadData(1, mUserCurrentPage,mSearchKey);
			}
		}else if(mCurrentTabIndex == 0){
			mContentCurrentPage++;
			if(mContentCurrentPage > mContentPageTotal){
				AbToastUtil.showToast(this,R.string.no_more_data);
			}else{
				loadData(2, mContentCurrentPage,mSearchKey);
			}
		}
	}
	
	/**
	 * Fills the box and, for non-blank text, runs the search of the given type (1 users, 2
	 * content) without switching tabs; blank text only replaces the box contents.
	 */
	public void setInputText(String text, int type){
			 mEtInput.setText(text);
			 if (text.trim().length() > 0) {
				mSearchKey = text;
				mEtInput.setCursorVisible(true);
				mIvSearch.setImageResource(R.drawable.search_blue);
				mSearch.setBackgroundResource(R.drawable.search_white_bg);
				if (type == 1) {
					handleUserSearch();
				} else if (type == 2) {
					handleContentSearch();
				}
			}
	}

	@Override
	public void refresh(TopicListItem item) {
		
	}

	@Override
	public void refresh(User user) {
		// Only the user fragment receives user refreshes, and a null user is ignored.
		if (mDefaultFragment != null && user != null) {
			mDefaultFragment.receiverRefresh(user);
		}
	}

	@Override
	public void refresh(Integer position) {
		
	}
	
}
