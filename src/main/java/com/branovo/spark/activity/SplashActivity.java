/*
 * Splash screen. It refreshes online configuration, loads the saved login user and registers QQ
 * and QZone sign-in handlers. After one second it opens IndexActivity when no user is logged in;
 * otherwise it opens HomeActivity, passing on the launch URI's "tid" parameter as "threadid". It
 * then finishes.
 */
package com.branovo.spark.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;

/**
 * App启动首页
 *
 */
public class SplashActivity extends SparkBaseActivity{

	private PushAgent mPushAgent;
	/**
	 * Created on the main thread, so the delayed Runnable also runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		SparkApplication.getInstance().getLoginUser(this);
		// 添加QQ SSO授权回调
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if (SparkApplication.getInstance().loginUserIsEmpty()) {
					intent = new Intent(SplashActivity.this, IndexActivity.class);
				}else {
					intent = new Intent(SplashActivity.this, HomeActivity.class);
			          //解析消息 
			          Uri uridata = getIntent().getData(); 
			          // The launch URI is optional and is read only for a logged-in user; without
			          // it HomeActivity receives no thread id.
			          if(uridata != null){
				          String threadID = uridata.getQueryParameter("tid");
				          intent.putExtra("threadid", threadID);
			          }
				}
				startActivity(intent);	
				// Finishing removes the splash from the back stack, so Back does not return to it.
				finish();
				
			}
		}, 1000);
	}
	
    
    @Override
    public void setView() {
	// Called from the base onCreate before the body above runs, so push registration happens
	// first.
	setAbContentView(R.layout.splash_activity);
	//注册消息推送
        mPushAgent = PushAgent.getInstance(this);
        // Enables push only when it is off, with the application's shared registration callback.
        if(!mPushAgent.isEnabled()){
        	mPushAgent.enable(SparkApplication.mRegisterCallback);
        }
    }
    @Override
    public void initView() {
	
    }
}
