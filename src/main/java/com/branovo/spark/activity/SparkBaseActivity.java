/*
 * Abstract base for the app's screens. onCreate registers the activity with ActivityMannager, then
 * calls the subclass's setView, starts push statistics, inflates the shared list footer, calls the
 * subclass's initView, and finally adds a hidden upload-status banner. The initTitleBar overloads
 * set up mAbTitleBar, and the right-view helpers depend on it, so an initTitleBar call must come
 * first. showBlueView runs on every resume and shows the banner according to UploadTimeUtil's
 * upload status. mFootView, mIsBoom and mStartLoad are state that subclasses share with this class
 * to drive paged "load more" lists.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.activity.AbActivity;
import com.spark.util.ViewUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.spark.view.titlebar.AbTitleBar;
import com.spark.view.titlebar.MyImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.branovo.spark.R;
import com.branovo.spark.receiver.RefreshBroadcastReceiver;
import com.branovo.spark.util.ActivityMannager;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.UploadTimeUtil;

/**
 * Subclasses supply setView, which must set the content view, and initView, which may look up
 * views because it runs after setView.
 */
public abstract class SparkBaseActivity extends AbActivity {
	
	/**标题栏*/
	public AbTitleBar mAbTitleBar;
	/**
	 * Subclasses that assign this receiver get it unregistered in onDestroy.
	 */
	public RefreshBroadcastReceiver refreshReceiver;
	
	/**底部view*/
	public View mFootView;
	/**是否可以加载更多的标记*/
	public boolean mIsBoom;
	/**是否是分页处理*/
	public boolean mStartLoad;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the remove() call in finish().
		ActivityMannager.newInstance().addActivity(this);
		// Runs before initFootView and initView so that the subclass layout exists before any
		// views are looked up.
		setView();
		//友盟推送统计应用启动数据
		PushAgent.getInstance(this).onAppStart();
		initFootView();
		initView();
		// Runs last, so the banner is added to ab_base after the subclass content and title bar
		// have been set up.
		addBlueView();
	}
	
	private void initFootView(){
		// Inflated once with no parent, so subclasses can attach it to a ListView with
		// addFooterView and detach it with removeListFootView.
		mFootView = LayoutInflater.from(this).inflate(R.layout.foot_pull_view, null);
	}
	/**
	 * 初始化UI
	 * @param title
	 * @param id
	 * @param onclick
	 */
	public void initTitleBar(String title,int id,OnClickListener onclick) {
		// A null or empty title keeps the current text, an id of 0 keeps the current logo, and a
		// null onclick makes a logo tap finish the activity.
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.menu_bg));
		if (title != null && !"".equals(title)) {
			mAbTitleBar.setTitleText(title);
		}
		if (id != 0) {
			mAbTitleBar.setLogo(id);
		}
		if (onclick != null) {
			mAbTitleBar.getLogoView().setOnClickListener(onclick);
		}else {
			mAbTitleBar.getLogoView().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}
	/**
	 * 初始化UI
	 * @param title
	 * @param onclick
	 */
	public void initTitleBar(String title,OnClickListener onclick) {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.menu_bg));
		if (title != null && !"".equals(title)) {
			mAbTitleBar.setTitleText(title);
		}
		// Unlike the three-argument overload, this one always shows the back drawable.
		mAbTitleBar.setLogo(R.drawable.back);
		if (onclick != null) {
			mAbTitleBar.getLogoView().setOnClickListener(onclick);
		}else {
			mAbTitleBar.getLogoView().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}
	
	public void initTitleBar(int titleId,OnClickListener onclick) {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.menu_bg));
		// A titleId of 0 leaves the title text unchanged.
		if (titleId != 0) {
			mAbTitleBar.setTitleText(titleId);
		}
		mAbTitleBar.setLogo(R.drawable.back);
		if (onclick != null) {
			mAbTitleBar.getLogoView().setOnClickListener(onclick);
		}else {
			mAbTitleBar.getLogoView().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}
	/**
	 * 检索Title
	 */
	public void initTitleBarRightSerch(){
		// Clearing first means repeated calls replace the right view instead of stacking copies.
		mAbTitleBar.clearRightView();
		View rightViewSearch = mInflater.inflate(R.layout.title_bar_right_layout,null);
		MyImageView button = (MyImageView)rightViewSearch.findViewById(R.id.ib_search);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SparkBaseActivity.this, SearchActivity.class);
				startActivity(intent);
				// Each tap also logs the "SearchID" analytics event.
				MobclickAgent.onEvent(SparkBaseActivity.this, "SearchID");
			}
		});
		mAbTitleBar.addRightView(rightViewSearch);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}
	
	
	public void initTitleBarRightPost(String text,OnClickListener onclick){
		mAbTitleBar.clearRightView();
		View rightViewPost = mInflater.inflate(R.layout.post_title_bar_right,null);
		Button button = (Button)rightViewPost.findViewById(R.id.bt_send);
		// Sets the button's text; the one-argument overload keeps the text from the layout.
		button.setText(text);
		button.setOnClickListener(onclick);
		mAbTitleBar.addRightView(rightViewPost);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}
	
	public void initTitleBarRightPost(OnClickListener onclick){
		mAbTitleBar.clearRightView();
		View rightViewPost = mInflater.inflate(R.layout.post_title_bar_right,null);
		Button button = (Button)rightViewPost.findViewById(R.id.bt_send);
		button.setOnClickListener(onclick);
		mAbTitleBar.addRightView(rightViewPost);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}
	public void initTitleBarRightMoore(OnClickListener onclick){
		mAbTitleBar.clearRightView();
		View rightViewMore = mInflater.inflate(R.layout.title_bar_right_layout,null);
		MyImageView button = (MyImageView)rightViewMore.findViewById(R.id.ib_search);
		// Reuses the search layout but replaces its icon with the "more" drawable.
		button.setImageResource(R.drawable.post_more);
		button.setOnClickListener(onclick);
		mAbTitleBar.addRightView(rightViewMore);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}
	
	/**
	 * Does not clear the right views first, so this text is added beside any right view already
	 * present.
	 */
	public void initTitleBarRightBlueText(int textId,OnClickListener onclick){
	      TextView rightViewText = new TextView(this);
	      rightViewText.setText(getResources().getString(textId));
	      rightViewText.setTextColor(getResources().getColor(R.color.title_background_color));
	      rightViewText.setClickable(true);
	      rightViewText.setFocusable(true);
		if (onclick != null) {
			rightViewText.setOnClickListener(onclick);
		}
	      mAbTitleBar.addRightView(rightViewText);
	      mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
	}

	/**
	 * 设置布局
	 */
	public abstract void setView();
	/**
	 * UI初始化
	 */
	public abstract void initView() ;
	@Override
	public void finish() {
		super.finish();
		ActivityMannager.newInstance().remove();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshReceiver != null) {
			try {
				// Any exception from unregistering is swallowed, so destruction continues even if
				// the receiver was never registered.
				unregisterReceiver(refreshReceiver);
			} catch (Exception e) {
			}
		}
	}
	/**顶部蓝色提示*/
	public TextView blueTextView;
	
	public void showBlueView(){
		try {
			// Status 0 hides the banner. Status 1 shows "uploading", 2 shows "success" and 3 shows
			// "failed"; any other non-zero value shows the banner with its previous text.
			if (UploadTimeUtil.newInstance().getUpload_status() != 0) {
				if (blueTextView != null) {
					if (UploadTimeUtil.newInstance().getUpload_status() == 1) {
						blueTextView.setText(getResources().getString(R.string.upload_ing));
					}else if (UploadTimeUtil.newInstance().getUpload_status() == 2) {
						blueTextView.setText(getResources().getString(R.string.upload_success));
					}else if (UploadTimeUtil.newInstance().getUpload_status() == 3) {
						blueTextView.setText(getResources().getString(R.string.upload_fail));
					}
					int height = 0;
					if (mAbTitleBar != null) {
						height = ViewUtil.getViewHeight(mAbTitleBar);
					}
					
					// The title bar is pushed down by default_50PX, the same height addBlueView
					// gives the banner, so the banner sits above the title bar; the title bar
					// keeps its measured height and spans the screen width.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SparkUtil.getScreenWidth(this), height);
					params.setMargins(0,getResources().getDimensionPixelSize(R.dimen.default_50PX),0 , 0);
					mAbTitleBar.setLayoutParams(params);
					blueTextView.setGravity(Gravity.CENTER);
					blueTextView.setVisibility(View.VISIBLE);
				}
			}else {
				hideBlueView();
			}
		} catch (Exception e) {
			// Any exception here is printed, and the banner state stays as it was.
			e.printStackTrace();
		}
	}
	
	public void hideBlueView(){
		if (blueTextView != null) {
			blueTextView.setVisibility(View.GONE);
			if (mAbTitleBar != null) {
				int height = ViewUtil.getViewHeight(mAbTitleBar);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SparkUtil.getScreenWidth(this), height);
				// Restores the title bar to the top once the banner is gone.
				params.setMargins(0, 0, 0, 0);
				mAbTitleBar.setLayoutParams(params);
			}
		}
	}
    @Override
    protected void onResume() {
		super.onResume();
		// Re-reads the upload status each time the screen returns to the foreground, so the banner
		// reflects uploads that changed meanwhile.
		showBlueView();
		MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
	  super.onPause();
		MobclickAgent.onPause(this);
    }
	
	private void addBlueView(){
		// The banner is built only once per activity: screen-wide, default_50PX high, partly
		// transparent at 210/255 alpha, and hidden until showBlueView.
		if (blueTextView == null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SparkUtil.getScreenWidth(this),getResources().getDimensionPixelSize(R.dimen.default_50PX));
			blueTextView = new TextView(this);
			blueTextView.setLayoutParams(params);
			blueTextView.setGravity(Gravity.CENTER);
			blueTextView.setTextColor(getResources().getColor(R.color.white));
			blueTextView.setTextSize(12);
			blueTextView.setBackgroundResource(R.color.title_background_color);
			blueTextView.getBackground().setAlpha(210);
			blueTextView.setVisibility(View.GONE);
			ab_base.addView(blueTextView);
		}
		
	}
	public void removeListFootView(ListView lv){
		try{ 
			// Any failure to remove the footer is printed rather than propagated.
			lv.removeFooterView(mFootView);
		}catch(Exception e){ 
			e.printStackTrace();
		}
	}
	
	public void startLoadAnim(PullToRefreshView mPullRefreshView){
		// Setting mStartLoad makes subclass scroll handlers stop their own paging and hands the
		// end of the list to the pull view's load-more footer.
		mStartLoad = true;
		//开启上拉加载
		mPullRefreshView.setLoadMoreEnable(true);
	}
	
	public void closeLoadAnim(PullToRefreshView mPullRefreshView){
		// Clears mStartLoad and disables the pull view's footer, so scroll-driven paging is used
		// again.
		mStartLoad = false;
		//关闭上拉加载
		mPullRefreshView.setLoadMoreEnable(false);
	}
}
