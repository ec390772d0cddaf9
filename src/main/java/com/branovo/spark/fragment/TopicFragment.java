/*
 * Shows a home feed: a header with an auto-playing image carousel and a topic entry, above a grid
 * of posts loaded page by page from the "home/index/" request, with pull-to-refresh. onCreateView
 * builds the views through initView and then fetches page 1 through getData. getData serves three
 * callers: the first load, header refresh (refreshData resets page to 1 and clears the list) and
 * scroll-triggered load-more. The scroll listener and the response handler share page, totalPage,
 * mIsBoom and mStartLoad to decide when another page may be requested. The topic list parsed from
 * each non-load-more response is handed to RightMenuActivity when the header topic entry is
 * tapped.
 */
package com.branovo.spark.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.spark.view.sliding.AbSlidingPlayView;
import com.umeng.analytics.MobclickAgent;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.InterestListActivity;
import com.branovo.spark.activity.RightMenuActivity;
import com.branovo.spark.activity.TopicListActivity;
import com.branovo.spark.activity.WebActivity;
import com.branovo.spark.adapter.TopicPostGridAdapter;
import com.branovo.spark.model.SlideItem;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.TopicRightItem;
import com.branovo.spark.util.ImageListenerFactory;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;
import com.branovo.spark.view.HeaderFooterGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：主题Fragment
 */
public class TopicFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterLoadListener,View.OnClickListener,ImageListenerFactory.ImageCallBack{
	
	/**
	 * 论坛合辑Header
	 */
	private AbSlidingPlayView mSlidingPlayView;
	/**
	 * 自定义下拉刷新
	 */
	private PullToRefreshView mPullToRefreshView;
	
	/**
	 * 自定义GridView
	 */
	private HeaderFooterGridView mGridView;
	
	/**
	 * 主题拾录
	 */
	private LinearLayout mLl_topic;
	
	/**
	 * Adapter
	 */
	private TopicPostGridAdapter mAdapter;
	
	/**
	 * 图片加载
	 */
	private ImageLoader mImageLoader;

	/**
	 * 数据列表
	 */
	private List<TopicListItem> mList = new ArrayList<TopicListItem>();
	
	/**
	 * 主题右侧列表数据
	 */
	private List<TopicRightItem> mRightList = new ArrayList<TopicRightItem>();
	
	/**
	 * 页码
	 */
	private int page = 1;
	
	/**
	 * 总条数
	 */
	private int count = 0;
	
	/**
	 * 页大小
	 */
	private int size = 0;
	
	/**
	 * 总页数
	 */
	private int totalPage = 0;
	
	/**
	 * HTTP参数
	 */
	private Map<String,Object> map = new HashMap<String,Object>();
	
	/**是否触底*/
	private boolean mIsBoom;
	
	/**页码参数键*/
	private static final String PAGE_KEY = "page";
	
	/**
	 * footView
	 */
	private View mFootView;
	
	/**
	 * 论坛合辑data
	 */
	private List<SlideItem> mSlideList = new ArrayList<SlideItem>();
	
	/**
	 * 屏幕宽度
	 */
	private int screenWidth = 0;
	/**
	 * Intent extra key under which showRightMenu passes mRightList.
	 */
	public static final String TOPIC_RIGHT_LIST_KEY = "TOPIC_RIGHT_LIST_KEY";
	
	/**
	 * Set by startLoadAnim once the last page has loaded or the result fits one page, and cleared
	 * by closeLoadAnim; while true the scroll listener requests nothing and the pull view's footer
	 * load takes over.
	 */
	private boolean mStartLoad;
	
	/**
	 * 轮播条高度
	 */
	int slideHeight;
	
	/**
	 * 初始化组件
	 */
	private void initView(View v) {
	
		//实例化最外层自定义刷新布局
		mPullToRefreshView = (PullToRefreshView)v.findViewById(R.id.mPullRefreshView);
		//实例化GridView
		mGridView = (HeaderFooterGridView)v.findViewById(R.id.gridview);
		//给GridView设置滚动监听器
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {
						// True only when the last adapter row is on screen, e.g. first 10 +
						// visible 12 == total 22.
						if(firstVisibleItem + visibleItemCount == totalItemCount){
							// Lists with fewer than 20 rows never trigger load-more here.
							if(totalItemCount >= 20 && !mStartLoad){
								// mIsBoom is set only after a successful response and cleared
								// here, so repeated onScroll calls at the bottom start at most one
								// request per response.
								if(mIsBoom){
									// page already holds the next page to fetch, so once page 3 of
									// 3 has loaded page is 4 and nothing more is requested.
									if(page > totalPage){
										mIsBoom = false;
										AbToastUtil.showToast(getActivity(), R.string.load_more_tips);
									}else{
										mIsBoom = false;
										// The footer row is re-added as a loading indicator;
										// hideHeaderAndFooter removes it when the request
										// finishes.
										mGridView.addFooterView(mFootView);
										loadMoreTask();
									}
								}
							}
						}
					}
				});
		//设置的刷新监听
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		
		// The footer pull stays off until startLoadAnim enables it at the last page.
		mPullToRefreshView.setLoadMoreEnable(false);
		
		//给GridView设置Header
		View head = LayoutInflater.from(getActivity()).inflate(R.layout.topic_gridview_header, null);
		//实例化自定义轮播条
		mSlidingPlayView = (AbSlidingPlayView)head.findViewById(R.id.mPlayView);
		mLl_topic = (LinearLayout)head.findViewById(R.id.ll_topic);
		mLl_topic.setOnClickListener(this);
		mGridView.addHeaderView(head);
		
		mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_pull_view, null);
		mGridView.addFooterView(mFootView);
		
		mAdapter = new TopicPostGridAdapter(getActivity(),mList);
		mGridView.setAdapter(mAdapter);
		
		mImageLoader = VolleyUtil.getInstance(getActivity()).getImageLoader();
		
		//设置GridView的Item点击监听
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				
				// The first post sits at grid position 2, so position 2 maps to adapter item 0.
				TopicListItem model = (TopicListItem) mAdapter.getItem(position-2);
				if(model != null && model.id != 0){
					Intent intent = new Intent(TopicFragment.this.getActivity(),FinalPagePostActivity.class);
					intent.putExtra("threadid", model.id);
					startActivity(intent);
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					// The analytics index uses the raw grid position, so the first post is
					// reported as "第3篇".
					mHashMap.put("index","第"+(position+1)+"篇");
					MobclickAgent.onEvent(TopicFragment.this.getActivity(), "HomePost", mHashMap);
				}
			}
		});
		
		//自定义轮播布局点击监听
		mSlidingPlayView.setOnTouchListener(new AbSlidingPlayView.AbOnTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				// Auto-play pauses while a finger is down and resumes on up or cancel; without the
				// cancel case a gesture taken over by a parent view would leave the carousel
				// stopped.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mSlidingPlayView.stopPlay();
					break;
				case MotionEvent.ACTION_UP:
					mSlidingPlayView.startPlay();
					break;
				case MotionEvent.ACTION_CANCEL:
					mSlidingPlayView.startPlay();
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the topic entry that showRightMenu disables, once this screen is shown again.
		mLl_topic.setClickable(true);
		MobclickAgent.onPageStart("IndexPage");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IndexPage");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.topic_fragment, null);
		this.screenWidth = SparkUtil.getScreenWidth(getActivity());//初始化屏幕宽度 
		initView(v);
		// The first load neither clears the list, ends a header refresh nor counts as load-more.
		getData(false,false,false);
		return v;
	}
	
	
	/**
	 * needClear empties mList before adding only when the response has items; isRefresh ends the
	 * header animation; isLoadMoore enables the past-last-page check and removal of the footer
	 * row.
	 */
	private void getData(final boolean needClear,final boolean isRefresh,final boolean isLoadMoore) {
		// Any page-1 fetch hands the end of the list back to the scroll listener; startLoadAnim
		// re-enables the footer pull if the result fits one page.
		if(page == 1){
			closeLoadAnim();
		}
		// Load-more beyond the last page sends no request; the toast and the UI reset happen at
		// once.
		if(page > totalPage && isLoadMoore){
			AbToastUtil.showToast(getActivity(), R.string.load_more_tips);
			hideHeaderAndFooter(isRefresh, isLoadMoore);
		}else{
			// The same map is reused for every request, with only the page entry overwritten.
			map.put(PAGE_KEY, page);
			SparkApplication.getInstance().httpRequest("home/index/", map,new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
							
						}
						
						@Override
						public void onFinish() {
							// Runs after success or failure, so the refresh header and footer row
							// are always reset.
							hideHeaderAndFooter(isRefresh, isLoadMoore);
						}
						
						@Override
						public void onFailure(int statusCode, String content,Throwable error) {
							AbToastUtil.showToast(getActivity(), content);
						}
			
						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								String strResult = SparkUtil.checkResponse(content);
								if(strResult != null){
									JSONObject jsonResult = new JSONObject(strResult);
									int code = jsonResult.getInt("code");
									if(code == 1){
										JSONObject jsonBody = jsonResult.getJSONObject("body");
										
										// Slides are rebuilt only with page 1, so a refresh
										// updates the carousel and load-more leaves it alone.
										if(page == 1) {
											JSONArray jsonSlideArray = jsonBody.getJSONObject("slide").getJSONArray("list");
											if(jsonSlideArray != null && jsonSlideArray.length() > 0){
												// Errors from building slides are caught here so
												// that the thread list below is still processed.
												try {
													addSlideViews(jsonSlideArray);
												} catch (Exception e) {
												 e.printStackTrace();	
												}
											}
										}
										
										JSONObject jsonThread = jsonBody.getJSONObject("thread");
										count = jsonThread.getInt("count");
										size = jsonThread.getInt("size");
										totalPage = SparkUtil.getTotalPage(count, size);
										JSONArray jsonThreadList = jsonThread.getJSONArray("list");
										List<TopicListItem> list = JsonUtil.fromJson(jsonThreadList.toString(),new TypeToken<List<TopicListItem>>(){});
										// page advances only when items came back; an empty page
										// leaves both page and mList unchanged, even when
										// needClear is set.
										if(list.size() > 0){
											if(needClear) {
												mList.clear();
											}
											mList.addAll(list);
											page++;
										}
										// The right-menu topic list is re-parsed on first load and
										// refresh, not on load-more.
										if(!isLoadMoore) {
											JSONArray topicList = jsonBody.getJSONObject("topic").getJSONArray("list");
											paraRightList(topicList);
										}
										// Re-arms the scroll listener for one further load-more.
										mIsBoom = true;
										if(!isLoadMoore) {
											mAdapter.notifyDataSetChanged();
										} else {//加载更多，已到最后一页时开启底部加载
											// Right after the last page is appended page equals
											// totalPage+1, e.g. 3 pages: page goes from 3 to 4,
											// and further bottom pulls go to onFooterLoad.
											if(page == totalPage+1) {
												startLoadAnim();
											}
										}
										
										// A single-page result gets the same hand-off on first
										// load or refresh, since the load-more branch never runs.
										if(totalPage == 1) {
											startLoadAnim();
										}
									}else{
										// Any code other than 1 is left to the application to
										// handle.
										SparkApplication.getInstance().checkCode(code);
									}
								}else{
									AbToastUtil.showToast(getActivity(), "加载数据失败，请稍后重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								AbToastUtil.showToast(getActivity(), "加载数据失败，请稍后重试");
							}
						}
						
					});
		}
	}
	
	/**
	 * @Description: 格式化主题右侧数据
	 * @param topicList
	 * @throws JSONException
	 */
	private void paraRightList(JSONArray topicList) throws JSONException {
		// A null or empty array keeps the previous mRightList.
		if(topicList != null && topicList.length() > 0){
			mRightList.clear();
			for(int i = 0;i < topicList.length();i++){
				JSONObject json = topicList.getJSONObject(i);
				TopicRightItem item = new TopicRightItem();
				item.id = json.getString("id");
				item.name = json.getString("name");
				// Entries with id "0" or a blank name are dropped; the "null" check also catches
				// JSON null, which getString returns as the text "null".
				if(!item.id.equals("0")){
					if(item.name != null && !"".equals(item.name) && !"null".equals(item.name)){
						mRightList.add(item);
					}
				}
			}
		}
	}

	/**
	 * @Description: 增加轮播条目
	 * @param jsonArray
	 */
	private void addSlideViews(JSONArray jsonArray) throws Exception{
		//按屏幕宽度计算轮播条高度
		int width = getActivity().getResources().getDisplayMetrics().widthPixels;
		// Keeps a 375:720 height-to-width ratio, e.g. 1080 px wide gives 1080*375/720 = 562 px
		// after integer division.
		slideHeight= width * 375/720;
		// Playback is stopped before the old slides are removed, and restarted at the end once the
		// new ones are added.
		if(mSlidingPlayView.getPlayState()){
			mSlidingPlayView.stopPlay();
		}
		mSlidingPlayView.removeAllViews();
		mSlideList = JsonUtil.fromJson(jsonArray.toString(),new TypeToken<List<SlideItem>>(){});
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		for(int i = 0;i < mSlideList.size();i++){
			SlideItem slideItem = mSlideList.get(i);
			FilterImageView mPlayImage = new FilterImageView(getActivity());
			mPlayImage.setLayoutParams(p);
			mPlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// The requested height scales the image to 640 px wide at its own aspect ratio, e.g.
			// 1280x750 gives 375.
			int imageHeight = (int) (640 * slideItem.image.height / (slideItem.image.width * 1.0f));
			String url = SparkUtil.getFixedSizeUrl(slideItem.image, 640, imageHeight);
			mPlayImage.setTag(url);
			mPlayImage.setErrorImageResId(R.drawable.default_post_21);
			mPlayImage.setImageUrl(url, mImageLoader);
			mSlidingPlayView.addView(mPlayImage);
		}
		
		//设置播放监听
		mSlidingPlayView.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
			
			@Override
			public void onClick(int position) {
				// position indexes mSlideList, since slides were added in list order.
				SlideItem slideItem = mSlideList.get(position);
				if(slideItem != null) {
					Intent intent = null;
					// Only types 1 to 4 open a screen; any other type opens nothing and logs no
					// event.
					if(slideItem.type == 1) {//主题帖
						intent = new Intent(TopicFragment.this.getActivity(),TopicListActivity.class);
						// The topic id is sent as a String, while the other types pass
						// slideItem.id unchanged.
						intent.putExtra("topicid",slideItem.id+"" );
					} else if(slideItem.type == 2) {//圈子帖
						intent = new Intent(TopicFragment.this.getActivity(),InterestListActivity.class);
						intent.putExtra("interestid",slideItem.id);
					} else if(slideItem.type == 3) {//发现贴
						intent = new Intent(TopicFragment.this.getActivity(),FinalPagePostActivity.class);
						intent.putExtra("threadid",slideItem.id);
					} else if(slideItem.type == 4) {//链接
						intent = new Intent(TopicFragment.this.getActivity(), WebActivity.class);
						intent.putExtra("url", slideItem.url);
					}
					if(intent != null) {
						startActivity(intent);
						HashMap<String, String> mHashMap = new HashMap<String, String>();
						mHashMap.put("index","第"+(position+1)+"张");
						MobclickAgent.onEvent(TopicFragment.this.getActivity(), "HomeslideImage", mHashMap);
					}
				}
			}
		});
		
		mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);
		mSlidingPlayView.setPageLineImage(BitmapFactory.decodeResource(getResources(),R.drawable.focus_picture_selected),
				BitmapFactory.decodeResource(getResources(),R.drawable.focus_picture_default));
		// Width comes from screenWidth, set in onCreateView, while the height was derived from the
		// display metrics above.
		mSlidingPlayView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,slideHeight));
		mSlidingPlayView.startPlay();
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshData();
	}
	
	/**
	 * @Description: 数据刷新
	 */
	public void refreshData() {
		// Resetting page first makes getData take the page-1 path, reloading slides and handing
		// the end of the list back to the scroll listener.
		page = 1;
		getData(true,true,false);
	}
	
	/**
	 * 加载更多
	 */
	private void loadMoreTask() {
		getData(false,false,true);
	}
	
	/**
	 * @Description: 显示右边列表
	 */
	private void showRightMenu(){
		Intent intent = new Intent(getActivity(),RightMenuActivity.class);
		intent.putExtra("FROM","FROM_TOPIC");
		intent.putExtra(TOPIC_RIGHT_LIST_KEY,(Serializable)mRightList);
		startActivity(intent);
		// Disabled so the entry can't be tapped again until onResume re-enables it.
		mLl_topic.setClickable(false);
		MobclickAgent.onEvent(getActivity(), "TopicAction");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_topic://主题拾录
			showRightMenu();
			break;
		default:
			break;
		} 
	}

	@Override
	public void scaleImageView(ImageView imageView) {
		ViewGroup.LayoutParams mParams = imageView.getLayoutParams();
		int mWidth = mParams.width;
		// Height is two thirds of the width after integer division, e.g. 300 gives 200.
		mParams.height = 2 * mWidth / 3;
		imageView.setLayoutParams(mParams);
	}

	private void hideHeaderAndFooter(boolean isRefresh, boolean isLoadMoore) {
		if(isRefresh){
			mPullToRefreshView.onHeaderRefreshFinish();
		}
		if(isLoadMoore){
			try {
				// Exceptions from clearing footers are printed and ignored so hiding the header
				// still completes.
				mGridView.clearFooterViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 刷新列表中对应的帖子条目 */
	public void refreshItem(TopicListItem item) {
		SparkUtil.refreshPostItem(mList, item, mAdapter);
	}
	
	private void startLoadAnim() {
		mStartLoad = true;
		mPullToRefreshView.setLoadMoreEnable(true);
	}
	
	private void closeLoadAnim() {
		mStartLoad = false;
		mPullToRefreshView.setLoadMoreEnable(false);
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Reachable only after startLoadAnim enables the footer pull, so it just ends the
		// animation and says there is nothing more.
		mPullToRefreshView.onFooterLoadFinish();
		AbToastUtil.showToast(getActivity(), R.string.load_more_tips);
	}
	
}
