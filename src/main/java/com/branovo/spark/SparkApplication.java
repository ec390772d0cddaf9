/*
 * Glue for the app process: on startup it records itself as the shared instance, prepares the
 * Volley and AbHttpUtil helpers, installs push callbacks, then opens the database and starts the
 * upload service. Custom push messages are parsed from JSON into a custom-layout notification, and
 * a broadcast follows so the home screen can refresh its count. It also caches the logged-in user
 * in the static SparkConstant.userInfo, builds versioned API URLs for POST requests, and maps
 * server result codes to toast text. getInstance returns null until onCreate has run.
 */
package com.branovo.spark;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.spark.http.AbHttpUtil;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;
import com.branovo.spark.activity.SplashActivity;
import com.branovo.spark.db.SparkDB;
import com.branovo.spark.model.LoginUser;
import com.branovo.spark.model.NotificationModel;
import com.branovo.spark.service.SparkUploadService;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

public class SparkApplication extends Application{
	/**推送SDK*/
	private PushAgent mPushAgent;
	/**
	 * Set in onCreate and handed out by getInstance, so any caller that runs before the
	 * application object is created gets null.
	 */
	private static SparkApplication mApplication;
	/**
	 * Static so other classes can reach the callbacks registered in initYouMeng; both stay null
	 * until that method runs.
	 */
	public static IUmengRegisterCallback mRegisterCallback;
	public static IUmengUnregisterCallback mUnregisterCallback;
	/**
	 * The same action is broadcast on registration and on unregistration, so a receiver cannot
	 * tell from the intent alone which one happened.
	 */
	public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
	/**数据库操作*/
	private SparkDB mSparkDB;
	/**通知管理器*/
	private NotificationManager mNotificationManager;
	/**下一条通知的id，每条通知各用一个*/
	private int mNotificationId = 0;

	/**
	 * Obtained in onCreate and used by httpRequest, so requests must not be made before onCreate.
	 */
	private AbHttpUtil mHttpUtil;
	
	public static synchronized SparkApplication getInstance() {
		return mApplication;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		// Called only to create the singleton early with the application context; the returned
		// instance is not kept here.
		VolleyUtil.getInstance(getApplicationContext());
		mHttpUtil = AbHttpUtil.getInstance(getApplicationContext());		
		
		initYouMeng();
		initData();
	}

	/**
	 * 初始化数据<br/>
	 * 1.数据库<br/>
	 * 2.startService<br/>
	 */
	private void initData() {
		// Created eagerly here; getSparkDB only builds a new one if this is still null.
		mSparkDB = new SparkDB(this);
		Intent intent = new Intent(this, SparkUploadService.class);
		// The upload service is started on every process start, whether or not a user is logged
		// in.
		startService(intent);
	}
	/**
	 * 获取数据库
	 * @return
	 */
	public synchronized SparkDB getSparkDB() {
		// Synchronized lazy creation so concurrent first callers share a single SparkDB.
		if(mSparkDB==null){
			mSparkDB = new SparkDB(this);
		}
		return mSparkDB;
	}
	
	public NotificationManager getNotificationManager() {
		// Cached after the first lookup of the system service.
		if (mNotificationManager==null) {
			mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);  
		}
		return mNotificationManager;
	}
	
	/**
	 * 初始化友盟推送
	 */
	private void initYouMeng() {
		mPushAgent = PushAgent.getInstance(this);
		
		//自定消息的通知，self-definition
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// Posting to the main looper runs sendNotification on the UI thread, whichever
				// thread calls this handler.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						//主要的自定义通知。
						sendNotification(context,msg);
					}
				});
			}
			@Override
			public Notification getNotification(Context context,UMessage msg) {
				// Delegates to the SDK default, so that notification is used unchanged.
				return super.getNotification(context, msg);
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		//自定义Notification操作
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// A custom click action only shows the raw custom payload as a long toast.
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};
		//使用自定义的NotificationHandler
		//详见UmengNotificationClickHandler
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		//注册/注销成功后发送广播
		mRegisterCallback = new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String registrationId) {
				// The registration id is not attached; only the action is broadcast.
				Intent intent = new Intent(CALLBACK_RECEIVER_ACTION);
				sendBroadcast(intent);
			}
		};
		mPushAgent.setRegisterCallback(mRegisterCallback);
		mUnregisterCallback = new IUmengUnregisterCallback() {
			@Override
			public void onUnregistered(String registrationId) {
				Intent intent = new Intent(CALLBACK_RECEIVER_ACTION);
				sendBroadcast(intent);
			}
		};
		mPushAgent.setUnregisterCallback(mUnregisterCallback);
	}
	/**
	 * 发送自定义通知
	 * @param context
	 * @param msg
	 */
	private void sendNotification(Context context,UMessage msg) {
		// msg.custom holds the JSON payload; an empty payload produces no notification and no
		// broadcast.
		if(msg.custom.length()>0){
			NotificationModel nModel = JsonUtil.fromJson(msg.custom, NotificationModel.class);
			// A null model drops the message without notifying.
			if(nModel!=null){
				// 创建一个intent对象
				Intent resultIntent = new Intent(context, SplashActivity.class);
				// 通过TaskStackBuilder创建返回栈
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				// 添加back栈
				stackBuilder.addParentStack(SplashActivity.class);
				// 添加intent
				stackBuilder.addNextIntent(resultIntent);
				// 创建一个挂起的Intent，可以传递给其他人。
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
				// 这个通知构造器
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				//通知栏布局
				RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
				
				builder.setTicker(nModel.title);
				myNotificationView.setTextViewText(R.id.notification_title, nModel.title);
				myNotificationView.setTextViewText(R.id.notification_time, nModel.publishdate);
				// typeid chooses which model fields fill the {0} and {1} slots of nModel.message
				// through MessageFormat. For example, typeid 2 with message "{0} on {1}",
				// user.name "Li" and thread.title "Spring" gives "Li on <<Spring>>". Types 5 and 6
				// pass only the wrapped title, as {0}.
				switch (nModel.typeid) {
					case 1://关注
						myNotificationView.setTextViewText(R.id.notification_text, MessageFormat.format(nModel.message, nModel.user.name));
						break;
					case 2://推荐
						myNotificationView.setTextViewText(R.id.notification_text, MessageFormat.format(nModel.message, nModel.user.name,"<<"+nModel.thread.title+">>"));
						break;
					case 3://收藏
						myNotificationView.setTextViewText(R.id.notification_text, MessageFormat.format(nModel.message, nModel.user.name,"<<"+nModel.thread.title+">>"));
						break;
					case 4://回复
						myNotificationView.setTextViewText(R.id.notification_text, MessageFormat.format(nModel.message, nModel.user.name,nModel.commont.content));
						break;
					case 5://上選題
						myNotificationView.setTextViewText(R.id.notification_text, MessageFormat.format(nModel.message,"<<"+nModel.thread.title+">>"));
						break;
					case 6://上焦點
						myNotificationView.setTextViewText(R.id.notification_text, MessageFormat.format(nModel.message,"<<"+nModel.thread.title+">>"));
						break;
					case 7://發表失敗
						// Type 7 sets only the ticker; the text view keeps whatever the layout
						// defines.
						builder.setTicker("抱歉，您的帖子发布失败");
						break;
	
					default:
						// Unknown types return before anything is posted or broadcast.
						return;
				}
				builder.setContent(myNotificationView);
				builder.setWhen(System.currentTimeMillis())
					//设置notification的消息优先级，可分为
					//PRIORITY_DEFAULT,  PRIORITY_HIGH,  PRIORITY_LOW,  PRIORITY_MAX,  PRIORITY_MIN
					.setPriority(Notification.PRIORITY_DEFAULT)
					// 设置这个标志当用户单击面板就可以让通知将自动取消
					.setAutoCancel(true)
					//设置是否当用户单击notification的“clear”按钮时是否取消通知
					.setOngoing(false)
					//设置一个系统默认的声音、震动、lights
					.setDefaults(Notification.DEFAULT_ALL)
					// 设置小图标
					.setSmallIcon(R.drawable.app_icon);
				// The content intent is attached only when another package's activity is on top.
				// Tapping then opens SplashActivity with its parent stack; while the app is in
				// front, a tap opens nothing and only auto-cancels the notification.
				if (!isRunningForeground(context)) {// 如果程序不在前台了
					builder.setContentIntent(resultPendingIntent);
				}
					// 构建通知并发出或更新
					getNotificationManager().notify(mNotificationId++, builder.build());
					
					// A broadcast follows every posted notification so the home screen refreshes
					// its message count.
					sendReceiverToHome();
			}
		}
	}
	/**
	 * 通知首页刷新消息数
	 */
	public void sendReceiverToHome(){
		// Receivers must register for this exact action string.
		Intent intent = new Intent("HOME_REFRESH_MESSAGE_COUNT");
		sendBroadcast(intent);
	}
	/**
	 * 获取登录用户
	 * @return
	 */
	public LoginUser getLoginUser(Context context) {
		// Loaded from storage only on first access; later calls return the cached static value
		// even if storage changes.
		if(SparkConstant.userInfo==null){
			SparkConstant.userInfo = SparkUtil.getLoginUserInfo(context);
		}
		return SparkConstant.userInfo;
	}
	/**
	 * 登录userInfo保存
	 * @param context
	 */
	public void saveLoginUser(Context context) {
		// Persists whatever SparkConstant.userInfo currently holds, so call setLoginUser first
		// when the user changes.
		SparkUtil.saveLoginUserInfo(context, SparkConstant.userInfo);
	}
	/**
	 * 登录userInfo初始化
	 * @param loginUser
	 */
	public void setLoginUser(LoginUser loginUser) {
		// Memory only; nothing is written to storage until saveLoginUser.
		SparkConstant.userInfo = loginUser;
	}
	/**
	 * 检验当前用户是否登录
	 * @return
	 */
	public boolean loginUserIsEmpty() {
		// Checks only the in-memory value and never loads from storage, unlike getLoginUser.
		return SparkConstant.userInfo==null;
	}
	/**
	 * 清空登录用户信息
	 * @param context
	 */
	public void clearLoginUser(Context context){
		SparkUtil.clearLoginUser(context);
	}
	/**
	 * 用于判定程序是否在前台
	 * @param context
	 * @return
	 */
	private boolean isRunningForeground(Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Looks at the most recent task only; the result is true only when its top activity
	    // belongs to this package.
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (tasks.isEmpty()) return false;// 没有任务: 不在前台
	    ComponentName cn = tasks.get(0).topActivity;
	    String currentPackageName = cn.getPackageName();
	    if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * 自己的网络请求类
	 * @param strInterface 
	 * @param map 参数
	 * @param listener 网络回调
	 */
	public void httpRequest(String strInterface,Map<String, Object> map,AbStringHttpResponseListener listener) {
		// The push registration id is merged into the JSON body together with the parameters.
		String strJson = JsonUtil.parameterToJson(map,UmengRegistrar.getRegistrationId(getApplicationContext()));
		// The path is interface + "2/" + version + "/". For example, "interest/mylist/" gives
		// API_HOST + "interest/mylist/2/2/", while any other interface such as "a/b/" gives
		// API_HOST + "a/b/2/1/". Interface names therefore need their trailing slash.
		String strUrl = SparkConstant.API_HOST+strInterface+"2/"+getVersion(strInterface)+"/";
		mHttpUtil.post(strUrl, SparkUtil.getRequestParameter(strUrl,strJson), listener);
	}
	/**
	 * 接口版本
	 * @param url
	 * @return
	 */
	private int getVersion(String url){
		// Exact string match, so the trailing slash is required to get version 2.
		if("interest/mylist/".equals(url)){//显示用户关注的人
			return 2;
		}
		return 1;
	}
	/**
	 * 根据接口返回码提示
	 * @param code
	 */
	public void checkCode(int code) {
		// Codes not listed keep this initial value, which is still passed to the toast.
		String strHiht = "";
		switch (code) {
		// Several codes (-1, 0, -14 to -16, -18 to -20) share the same generic retry message.
		case -1:
			strHiht = "请求失败,稍后请重试！";
			break;
		case 0:
			strHiht = "请求失败,稍后请重试！";
			break;
		case -2:
			strHiht = "验证码错误！";
			break;
		case -3:
			strHiht = "手机号已经存在";
			break;
		case -4:
			strHiht = "用户不存在";
			break;
		case -5:
			strHiht = "您账号已被禁用，请联系客服！";
			break;
		case -6:
			strHiht = "手机号不存在";
			break;
		case -7:
			strHiht = "您输入旧密码错误!";
			break;
		case -8:
			strHiht = "旧密码和新密码一样!";
			break;
		case -9:
			strHiht = "您已经顶过该评论了！";
			break;
		case -10:
			strHiht = "您已经赞过此贴！";
			break;
		case -11:
			strHiht = "您帖子被管理员推荐,无法删除\n请联系客服！";
			break;
		case -12:
			strHiht = "您帖子被管理员推荐到选题,无法删除\n请联系客服！";
			break;
		case -13:
			strHiht = "您帖子被管理员推荐到焦点图,无法删除\n请联系客服！";
			break;
		case -14:
			strHiht = "请求失败,稍后请重试！";
			break;
		case -15:
			strHiht = "请求失败,稍后请重试！";
			break;
		case -16:
			strHiht = "请求失败,稍后请重试！";
			break;
		case -17:
			strHiht = "帖子标贴不能为空！";
			break;
		case -18:
			strHiht = "请求失败,稍后请重试！";
			break;
		case -19:
			strHiht = "请求失败,稍后请重试！";
			break;
		case -20:
			strHiht = "请求失败,稍后请重试！";
			break;
		case -21:
			strHiht = "昵称已存在！";
			break;
		}
		AbToastUtil.showToast(this, strHiht);
	}

}
