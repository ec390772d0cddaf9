/*
 * Shows either the logged-in user's saved search records from the app database or the results of a
 * content search, in one list whose header holds interest and topic tag clouds. onCreateView
 * builds the views and shows the records through initData. SearchActivity then passes each result
 * page's JSON to refreshData, which swaps in the result adapter and redraws the clouds. Reaching
 * the end of the results asks the activity for the next page; mIsBoom and mStartLoad gate that
 * request, and a footer marks it until refreshData removes it. Tapping a record sends its text
 * back to the activity, while tapping a result or a tag opens the matching screen.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.util.AbToastUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.InterestListActivity;
import com.branovo.spark.activity.SearchActivity;
import com.branovo.spark.activity.TopicListActivity;
import com.branovo.spark.adapter.SearchContentAdapter;
import com.branovo.spark.adapter.SearchDefaultAdapter;
import com.branovo.spark.model.Interest;
import com.branovo.spark.model.SearchItem;
import com.branovo.spark.model.SearchModel;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.view.SparkTagCloudView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SearchContentFragment
 * @Description: 搜索内容
 * 
 */
public class SearchContentFragment extends Fragment implements PullToRefreshView.OnFooterLoadListener {
    private View mView;
	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Record rows backing mDefaultAdapter; emptied whenever results arrive.
	 */
	private List<SearchItem> mSearchItems;
	private SearchDefaultAdapter mDefaultAdapter;
	private SearchContentAdapter mContentAdapter;
	/**
	 * True between startLoadAnim and closeLoadAnim; while it is set, reaching the end of the list
	 * requests no page.
	 */
	private boolean mStartLoad;
	/**
	 * Inflated once and reused: it is added below the results while a page loads and removed when
	 * that page arrives.
	 */
	private View mFootView;
	/**
	 * One-shot paging gate: refreshData sets it after each page, and the scroll listener clears it
	 * at the first end-of-list check, so one response allows at most one further request.
	 */
	private boolean mIsBoom;
	/**
	 * Result threads accumulated across pages; only a pull refresh clears them.
	 */
	private List<TopicListItem> mTopicListItems;
	private SparkTagCloudView mStInterest;
	private TextView mTvInterest;
	private TextView mTvToptic;
	private SparkTagCloudView mStToptic;
	private List<Interest> mInterestList;
	/**
	 * Related topics, held as Interest objects so the same tag cloud type can show them.
	 */
	private List<Interest> mTopticList;
	private int mScreenWidth;
	private Resources mResources;
	private LinearLayout mLlInterest;
	private LinearLayout mLlTopic;
	private View headView;
    /**
     * Id of the logged-in user, used to select that user's records.
     */
    private int mUserID;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The lists are created and initView runs before initData, because initData fills
		// mSearchItems and hides the header's layouts; the reverse order would dereference null
		// fields.
		View view = inflater.inflate(R.layout.search_fragment, null);
		mView = view;
		this.mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.mPullRefreshView);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setLoadMoreEnable(false);
		mPullToRefreshView.setPullRefreshEnable(false);
		mResources = getResources();
		mPullToRefreshView.setBackgroundColor(mResources.getColor(R.color.gray_white));
		mTopicListItems = new ArrayList<TopicListItem>();
		mSearchItems = new ArrayList<SearchItem>();
		mInterestList = new ArrayList<Interest>();
		mTopticList = new ArrayList<Interest>();
		mScreenWidth = mResources.getDisplayMetrics().widthPixels;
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
					// True when the last row is on screen; totalItemCount counts the header and
					// any footer.
					if (visibleItemCount + firstVisibleItem == totalItemCount) {
						if (mListView != null) {
							Adapter listAdapter = mListView.getAdapter();
							// The header added in initView makes ListView wrap every adapter in a
							// HeaderViewListAdapter, so the real adapter is unwrapped here.
							if (listAdapter instanceof HeaderViewListAdapter) {
								listAdapter = ((HeaderViewListAdapter) listAdapter) .getWrappedAdapter();
								// The records list has no paging, so the load state is only reset.
								if (listAdapter instanceof SearchDefaultAdapter) {
									closeLoadAnim();
								} else if (listAdapter instanceof SearchContentAdapter) {
									if (!mStartLoad && mIsBoom) {
										SearchActivity activity = (SearchActivity) getActivity();
										// Paging stops once the activity's current page passes its
										// total; the gate is still cleared, so later scrolls do
										// nothing until refreshData runs again.
										if (activity.mContentCurrentPage > activity.mContentPageTotal) {
											mIsBoom = false;
										} else {
											mIsBoom = false;
											// The footer goes on before the request, so the
											// loading row shows while the activity fetches the
											// page.
											mListView.addFooterView(mFootView);
											activity.onFooterLoad();
										}
									}
								}
							}
						}
					}
			}    catch (Exception e) {
    	         e.printStackTrace();
             } 
			}
		});
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.search_head_list, null);
		mStInterest = (SparkTagCloudView) headView.findViewById(R.id.st_interest);
		mTvInterest = (TextView) headView.findViewById(R.id.tv_interest);
		
		mStToptic = (SparkTagCloudView) headView.findViewById(R.id.st_toptic);
		mTvToptic = (TextView) headView.findViewById(R.id.tv_toptic);
		
		// The header is added before initData sets any adapter.
		mListView.addHeaderView(headView);
		mLlInterest = (LinearLayout) headView.findViewById(R.id.ll_interest);
		mLlTopic = (LinearLayout) headView.findViewById(R.id.ll_topic);
		
		// Tapping an interest tag opens its list with the interest's id and name.
		mStInterest.setOnTagSelectListener(new SparkTagCloudView.OnTagSelectListener() {

		@Override
		public void onTagSelected(Interest interest, int position) {
				Intent intent = new Intent(getActivity(),InterestListActivity.class);
				intent.putExtra("interestid", interest.id);
				intent.putExtra("INTEREST_NAME", interest.name);
				startActivity(intent);
			}
		});
		
		// Topic tags pass only the id, converted to a String.
		mStToptic.setOnTagSelectListener(new SparkTagCloudView.OnTagSelectListener() {

			@Override
			public void onTagSelected(Interest interest, int position) {
					Intent intent = new Intent(getActivity(),TopicListActivity.class);
					intent.putExtra("topicid", interest.id+"");
					startActivity(intent);
				}
		  });
	}
	/**
	  * @Title: initData
	  * @Description: 初始化数据
	  */
	public void initData() {
		// Returns the list to the records: both tag-cloud sections are hidden and the records are
		// reread on every call, so a newly stored one appears.
		if (mSearchItems != null) {
			mPullToRefreshView.setBackgroundColor(mResources.getColor(R.color.gray_white));
			mLlInterest.setVisibility(View.GONE);
			mLlTopic.setVisibility(View.GONE);
            // Kind 2 selects this fragment's records and is the same value passed back through
            // setInputText below.
            final List<SearchItem> searchReconds = SparkApplication.getInstance().getSparkDB().getSearchReconds(2,mUserID);
			mSearchItems.clear();
            mSearchItems.addAll(searchReconds);

			// The adapter is built once over mSearchItems, so later calls refill that list and set
			// the adapter again to replace the result adapter.
			if(mDefaultAdapter==null){
				mDefaultAdapter = new SearchDefaultAdapter(getActivity(), mSearchItems);
				mListView.setAdapter(mDefaultAdapter);

				mDefaultAdapter.notifyDataSetChanged();
			}else{
				// On later calls, a blank SearchItem follows the records when there is at least
				// one.
				if (mSearchItems.size() > 0) mSearchItems.add(new SearchItem());
				mListView.setAdapter(mDefaultAdapter);
				mDefaultAdapter.notifyDataSetChanged();
			}

			closeLoadAnim();
		}
		if(mListView!=null){
			// The listener is replaced on every call; it reads whichever adapter is current when
			// the click happens.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,  int arg2, long arg3) {
     			// Position 0 is the header, so list index = position - 1, e.g. tapping position 3
     			// reads index 2. The footer shown while the next page loads comes after the last row.
     			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter)mListView.getAdapter();
					Adapter wrappedAdapter = listAdapter.getWrappedAdapter();
					// The upper bound excludes the footer at count + 1; for example, with 5 rows,
					// positions 1 to 5 pass and 6 is the footer.
					if(arg2!=0 && arg2 <= wrappedAdapter.getCount()){
						if(wrappedAdapter instanceof SearchDefaultAdapter){
							String searchKey = mSearchItems.get(arg2-1).content;
							((SearchActivity)getActivity()).setInputText(searchKey,2);
						}else if(wrappedAdapter instanceof SearchContentAdapter){
							// Results are indexed in the accumulated threads, so rows from every
							// loaded page are reachable.
							TopicListItem listItem = mTopicListItems.get(arg2 - 1);
							Intent intent = new Intent(getActivity(), FinalPagePostActivity.class);
							intent.putExtra("threadid", listItem.id) ;
							startActivity(intent);
						}
					}
				}
			});
		}
	}
	/**
	   * @Title: refreshData
	   * @Description: 刷新搜索结果
	   */
	public void refreshData(boolean isPull,String key, String strJson) {
		// A pull starts a new search: the list is hidden and the accumulated lists are emptied
		// below, while other calls append another page.
		if(isPull){
			mListView.setVisibility(View.INVISIBLE);
		}
        try {
			mSearchItems.clear();
	    	mView.setBackgroundColor(mResources.getColor(R.color.white));
	    	
	    	// An exception while parsing or applying the JSON skips every later step, so one
	    	// thrown before the list is shown again leaves it invisible after a pull.
	    	SearchModel searchModel = JsonUtil.fromJson(strJson,SearchModel.class);

			if(isPull){
				mTopicListItems.clear();
				mInterestList.clear();
	    		mTopticList.clear();
	    	}
	    	
	    	//处理相关兴趣
	    	if(searchModel.interest!=null){
	    		// The list is appended to, so without a pull the cloud shows interests from every
	    		// page received.
	    		mInterestList.addAll(searchModel.interest.list);
				if(mInterestList.size()>0){
					mLlInterest.setVisibility(View.VISIBLE);
				}else{
					mLlInterest.setVisibility(View.GONE);
				}
	    	}
	    	
	    	//处理相关话题
	    	if(searchModel.topic!=null){
				mTopticList.addAll(searchModel.topic.list);
				if(mTopticList.size()>0){
					mLlTopic.setVisibility(View.VISIBLE);
				}else{
					mLlTopic.setVisibility(View.GONE);
				}
	    	}
	    	
	    	//处理以外内容
			mTopicListItems.addAll(searchModel.thread.list);
			// Re-arms paging now that a page has arrived.
			mIsBoom = true;
			
			if(mContentAdapter==null){
				mContentAdapter = new SearchContentAdapter(getActivity(),key, mTopicListItems);
				mListView.setAdapter(mContentAdapter);
				// The empty view is added only when the result adapter is first built and all
				// three lists are empty.
				if(mTopicListItems.size()==0&&mTopticList.size()==0&&mInterestList.size()==0){
					SparkUtil.addEmptyView(getActivity(), mListView, "没搜到您想要的内容！");
				}
			}else{
				mContentAdapter.setSearchKey(key);
				// Adapters are swapped only while records are on screen; otherwise the result
				// adapter already shows mTopicListItems.
				Adapter headerViewListAdapter = mListView.getAdapter();
				if(headerViewListAdapter instanceof HeaderViewListAdapter){
					Adapter wrappedAdapter = ((HeaderViewListAdapter)headerViewListAdapter).getWrappedAdapter();
					if(wrappedAdapter instanceof SearchDefaultAdapter){
						mListView.setAdapter(mContentAdapter);
					}
				}
				if(((SearchActivity)getActivity()).mContentCurrentPage==1){
					mContentAdapter.notifyDataSetChanged();
				}
				// Drops the loading footer that the scroll listener added for this page.
				removeFootView();
			}
			
	    	mListView.setVisibility(View.VISIBLE);
	    	
	    	//初始化兴趣
	    	if(mStInterest!=null){
	    	 	int cloudWidth = 0;
	    	 	if(mInterestList.size()>0){
		    	 	mStInterest.removeAll();// 先移除之前所有的,以防重用之后重复添加
					// A width is computed only while the cloud reports none, and otherwise 0 is
					// passed; for example, a 1080 px screen, a 80 px default_80PX and a 200 px
					// label leave 800 px.
					if(mStInterest.width()==0){
						cloudWidth = (int) (mScreenWidth-mResources.getDimensionPixelSize(R.dimen.default_80PX)- mTvInterest.getPaint().measureText(getString(R.string.interest_classification)));
					}
					mStInterest.setSearchKey(key,cloudWidth);
		    	 	// The whole accumulated list is re-added after removeAll, so each page redraws
		    	 	// every tag.
		    	 	for (Interest interest : mInterestList) {
		    	 		mStInterest.add(interest);
		    	 	}
		    	 	// 加载数据
		    	 	mStInterest.drawTags();
		    	 }
	    	 	
	    	 	//初始化话题
	    	 	if(mTopticList.size()>0){
		    	 	mStToptic.removeAll();// 先移除之前所有的,以防重用之后重复添加
					// A width is computed only while the topic cloud has none, as for interests.
					if(mStToptic.width()==0){
						cloudWidth = (int) (mScreenWidth-mResources.getDimensionPixelSize(R.dimen.default_80PX)- mTvToptic.getPaint().measureText(getString(R.string.fascinating_topic)));
					}
					mStToptic.setSearchKey(key,cloudWidth);
		    	 	for (Interest interest : mTopticList) {
		    	 		mStToptic.add(interest);
		    	 	}
		    	 	// 加载数据
		    	 	mStToptic.drawTags();
	    	 	}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		mStartLoad = false;
		mPullToRefreshView.setLoadMoreEnable(false);
	}
	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// The pull view's own footer load fetches nothing: it finishes at once and shows a tip,
		// because the list's scroll listener drives the paging.
		mPullToRefreshView.onFooterLoadFinish();
		AbToastUtil.showToast(getActivity(), R.string.load_more_tips);
	}
}
