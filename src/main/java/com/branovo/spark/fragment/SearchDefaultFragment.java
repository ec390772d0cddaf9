/*
 * Shows the logged-in user's saved search records or, after a user search, the matching users, in
 * one list with no header. onCreateView and initData show the records. SearchActivity passes each
 * result page as a JSON array of users to refreshData, which swaps in a FansAdapter. Reaching the
 * end of the results requests the next page through the activity; mIsBoom and mStartLoad gate the
 * request, and a footer shows it until the next refreshData removes it. receiverRefresh copies a
 * changed follow state into the loaded users.
 */
package com.branovo.spark.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.spark.util.AbToastUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.activity.SearchActivity;
import com.branovo.spark.adapter.FansAdapter;
import com.branovo.spark.adapter.SearchDefaultAdapter;
import com.branovo.spark.model.SearchItem;
import com.branovo.spark.model.User;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SearchDefaultFragment
 * @Description: 默认搜索类
 * 
 */
public class SearchDefaultFragment extends Fragment implements PullToRefreshView.OnFooterLoadListener {
	private View mView;
	private ListView mListView;
	private SearchDefaultAdapter mAdapter;
	private PullToRefreshView mPullToRefreshView;
	private List<SearchItem> mSearchItems;
	/**
	 * True between startLoadAnim and closeLoadAnim; while it is set, reaching the end of the list
	 * requests no page.
	 */
	private boolean mStartLoad;
	/**
	 * Added below the results while the next page loads, and removed when that page arrives.
	 */
	private View mFootView;
	private FansAdapter mFansAdapter;
	/**
	 * One-shot paging gate: it is set when results arrive and cleared at the first end-of-list
	 * check, so each response allows at most one request.
	 */
	private boolean mIsBoom;
	/**
	 * Users accumulated across pages; only a pull clears them.
	 */
	private List<User> mUserList;
	private Resources mResources;
	/**
	 * -1 marks an id not yet read; initData reads it again while it is still -1.
	 */
	private int mUserID = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_fragment, null);
		this.mView = view;
		this.mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.mPullRefreshView);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setLoadMoreEnable(false);
		mPullToRefreshView.setPullRefreshEnable(false);
		mResources = getResources();
		view.setBackgroundColor(mResources.getColor(R.color.gray_white));
		mUserList = new ArrayList<User>();
		mSearchItems = new ArrayList<SearchItem>();
		mUserID = SparkApplication.getInstance().getLoginUser(getActivity()).id;
    	initView(view);
    	initData();
		return view;
	}

	/**
	 * @Title: initView
	 * @Description: 初始化视图
	 */
	private void initView(View view) {
		this.mListView = (ListView) view.findViewById(R.id.lv_list);
		mListView.clearFocus();
		mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_pull_view, null);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			     try {  
						// True when the last row, footer included, is visible.
						if (visibleItemCount + firstVisibleItem == totalItemCount ) {
							// Skips the check once the fragment is detached, because it needs the
							// host activity.
							if(isAdded()){
								if (mListView != null) {
									Adapter listAdapter = getListAdapter();
									if (listAdapter instanceof SearchDefaultAdapter) {
										closeLoadAnim();
									} else if (listAdapter instanceof FansAdapter) {
										if (!mStartLoad && mIsBoom) {
											SearchActivity activity = (SearchActivity) getActivity();
											// Paging stops once the current page reaches the
											// total; for example, page 3 of 3 requests nothing
											// more.
											if (activity.mUserCurrentPage >= activity.mUserPageTotal) {
												mIsBoom = false;
											} else {
												mIsBoom = false;
											    // The footer goes on before the request, so the
											    // loading row shows during the fetch.
											    mListView.addFooterView(mFootView);
												activity.onFooterLoad();
										     }
									    }
								    } 
							}
						}
				} }   catch (Exception e) {
					// Any failure, such as a ClassCastException when the host is not a
					// SearchActivity, is printed and scrolling goes on.
					e.printStackTrace();
				} 
			}
		});
	}

	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 */
	public void initData() {
		// Does nothing while the fragment is detached, because the database read and the adapter
		// both need the activity.
		if(isAdded()){
			if(mUserID==-1){
				mUserID = SparkApplication.getInstance().getLoginUser(getActivity()).id;
			}

			if (mSearchItems != null) {
				// Kind 1 selects this fragment's records and matches the value sent back through
				// setInputText.
				final List<SearchItem> itemList = SparkApplication.getInstance().getSparkDB().getSearchReconds(1,mUserID);
				mSearchItems.clear();
                mSearchItems.addAll(itemList);
				mView.setBackgroundColor(mResources.getColor(R.color.gray_white));

				if(mAdapter==null){
					mAdapter = new SearchDefaultAdapter(getActivity(), mSearchItems);
  					mListView.setAdapter(mAdapter);
				}else{
					// On later calls, a blank SearchItem follows the records when there is at
					// least one.
					if (mSearchItems.size() > 0) mSearchItems.add(new SearchItem());
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}

				closeLoadAnim();
				// The listener is replaced on every call and reads whichever adapter is current at
				// click time.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// With no header, the click position is the list index itself; the footer
						// shown while the next page loads comes after the last row.
						Adapter listAdapter = getListAdapter();
						// Positions at or past the count belong to the footer; for example, with 4
						// users, position 4 is ignored.
						if (arg2 >= listAdapter.getCount()) return;
	  					if(listAdapter instanceof SearchDefaultAdapter){
							String searchKey = mSearchItems.get(arg2).content;
							((SearchActivity)getActivity()).setInputText(searchKey,1);
						}else if(listAdapter instanceof FansAdapter){
							// Users are indexed in the accumulated list, so rows from every loaded
							// page map correctly.
							User user = mUserList.get(arg2);
							Intent intent1 = new Intent(getActivity(),OtherPageActivity.class);
							intent1.putExtra("userid", user.id);
							intent1.putExtra("name",user.name);
							startActivity(intent1);
						}
					}
				});
			}
		}
	}

	/**
	 * @Title: refreshData
	 * @Description: 刷新用户搜索结果
	 */
	public void refreshData(boolean isPull,String key,String strJson) {
        try {
			// Nothing happens when the fragment is detached or its view does not exist yet.
			if(isAdded()){
				mSearchItems.clear();
				if(mView!=null){
					// The list is hidden during every update, not only on a pull, and shown again
					// at the end or in the swap branch.
					mListView.setVisibility(View.INVISIBLE);

					if(isPull){
						mUserList.clear();
					}
				
					// A JSON array of users; an exception here or below is printed and leaves the
					// list hidden.
					List<User> tempList = JsonUtil.fromJson(strJson,new TypeToken<List<User>>() {});
					mUserList.addAll(tempList);
					
					mView.setBackgroundColor(mResources.getColor(R.color.white));
					
					if(mFansAdapter==null){
						mFansAdapter = new FansAdapter(getActivity(), false, key, mUserList);
 						  
						  // The empty view is added only once, when the adapter is first built.
						  SparkUtil.addEmptyView(getActivity(), mListView, "没搜到您想要的结果！");

						mIsBoom = true;
						mListView.setAdapter(mFansAdapter);
					}else{ 
						mFansAdapter.setSearchKey(key);
						Adapter listAdapter = getListAdapter();
					  
						// Switching from history to results swaps the adapter and returns early,
						// after removing the footer and arming paging again.
						if(listAdapter instanceof SearchDefaultAdapter ){
							mListView.setAdapter(mFansAdapter);
							mIsBoom = true;
							removeFootView();
							mListView.setVisibility(View.VISIBLE);
							return;
						}
						else{
							if(((SearchActivity)getActivity()).mUserCurrentPage==1){
								mFansAdapter.notifyDataSetChanged();
							}
						}
					   mIsBoom = true;
					   
					   removeFootView();
					}
					mListView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	   * @Title: receiverRefresh
	   * @Description: 同步用户关注状态并刷新列表
	   */
	public void receiverRefresh(User user) { 
		// Only the first user with a matching id is updated; a null user matches nothing, yet the
		// adapter is still notified.
		if(mUserList!=null&&mUserList.size()>0){
			for (int i = 0; i < mUserList.size(); i++) {
				User u= mUserList.get(i);
				if(u!=null&&user!=null&&u.id==user.id){
					u.isfollow = user.isfollow;
					break;
				}
			}
		} 
		if(mFansAdapter!=null){
			mFansAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @Title: getListAdapter
	 * @Description: 列表的适配器(加了footView后ListView会把它包在HeaderViewListAdapter里)
	 */
	private Adapter getListAdapter() {
		Adapter adapter = mListView.getAdapter();
		// A footer makes ListView wrap the adapter, so it is unwrapped here; without a footer the
		// adapter is returned as is.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * @Title: removeFootView
	 * @Description: 移除footView
	 */
	private void removeFootView() {
		try {
			mListView.removeFooterView(mFootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: startLoadAnim
	 * @Description: 开启加载动画
	 */
	public void startLoadAnim() {
		// Marks a load as running and enables the pull view's load-more.
		mStartLoad = true;
		mPullToRefreshView.setLoadMoreEnable(true);
	}

	/**
	 * @Title: closeLoadAnim
	 * @Description: 关闭加载动画
	 */
	public void closeLoadAnim() {
		// Guards calls made before onCreateView has created the pull view.
		if(mPullToRefreshView!=null){
			mStartLoad = false;
			mPullToRefreshView.setLoadMoreEnable(false);
		}
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Fetches nothing: it finishes at once and shows a tip, because the scroll listener drives
		// the paging.
		mPullToRefreshView.onFooterLoadFinish();
		AbToastUtil.showToast(getActivity(), R.string.load_more_tips);
	}

}
