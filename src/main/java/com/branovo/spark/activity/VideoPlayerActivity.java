/*
 * Plays one video on a SurfaceView, from an online URL in normal or high definition or from a
 * local path, with a seek bar, a time label, a tap-to-pause overlay and a definition switch.
 * onCreate reads the intent extras and picks the mode. initMediaPlayer sizes the surface and waits
 * for it to exist, and surface creation leads, through handler message 2, to initPlayer. Once the
 * player is prepared it starts, and message 1 launches MyThread, which posts message 0 every 500
 * ms to refresh the progress display. The shared position field holds the last known offset, which
 * resume and definition switching reuse. Definition switching resets the same player through
 * message 3.
 */
package com.branovo.spark.activity;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.util.SparkUtil;

import java.io.IOException;

/**
 * 
 * 视频播放页面
 * 
 */
@SuppressLint("HandlerLeak")
public class VideoPlayerActivity extends SparkBaseActivity implements OnClickListener{
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private ImageView back_button, play_button, playImage;
	private SeekBar seekBar;
	private TextView time_text, normal_button, high_button;
	private ProgressBar progressBar;
	/**
	 * videoWidth and videoHeigth start as the source dimensions and are overwritten by
	 * initMediaPlayer with the on-screen pixel size of the surface.
	 */
	private int videoWidth, videoHeigth, screenHeight, screenWidth;
	private MyThread thread;
	private String normal_videoUrl = "", high_videoUrl = "", local_videoUrl = "";
	/**
	 * Last known playback offset in ms. The tick handler, onPause and playAndPause write it,
	 * completion clears it, and onResume and changeMediaPlayer seek back to it.
	 */
	int position=0;
	final int milliseconds=500;
	private View coverView;
	/**
	 * Currently selected definition. It starts as normal, so a first tap on the normal button does
	 * nothing.
	 */
	private int checkId = R.id.normal_button;

	private final int ONLINE_TYPE = 1;
	private final int LOCAL_TYPE = 2;
	/**
	 * Read by initPlayer to decide whether normal_videoUrl or local_videoUrl is played.
	 */
	private int mType = ONLINE_TYPE;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		normal_videoUrl = getIntent().getStringExtra("NORMAL_VIDEO_URL"); // 获取视频播放地址
		high_videoUrl = getIntent().getStringExtra("HIGH_VIDEO_URL"); // 获取视频播放地址
		local_videoUrl = getIntent().getStringExtra("LOCAL_VIDEO_URL"); // 获取视频播放地址
        videoWidth = getIntent().getIntExtra("VIDEO_WIDTH", 0); // 获取视频宽
        videoHeigth = getIntent().getIntExtra("VIDEO_HEIGHT", 0); // 获取视频高
        // If either dimension is missing it falls back to 16:9. Only the ratio matters, because
        // initMediaPlayer rescales to the screen.
        if(videoWidth == 0 || videoHeigth == 0){
        	videoWidth = 1280;
        	videoHeigth = 720;
        }
        screenHeight = SparkUtil.getScreenHeight(this);
        screenWidth = SparkUtil.getScreenWidth(this);
    	// Playback is set up only when the normal URL or the local path is non-empty. Otherwise
    	// the spinner is hidden and a toast is shown instead.
    	if((normal_videoUrl != null && normal_videoUrl.length() > 0) || (local_videoUrl != null && local_videoUrl.length() > 0)){
    		// Any non-null normal URL selects online mode. Only a null one selects local mode,
    		// which has no definitions to switch, so its buttons are hidden.
    		if(normal_videoUrl != null){
    			mType = ONLINE_TYPE;
    		}else{
    			mType = LOCAL_TYPE;
    			normal_button.setVisibility(View.GONE);
    			high_button.setVisibility(View.GONE);
    		}
			initMediaPlayer();// 初始化视频播放器
    		// Without a high-definition URL there is nothing to switch between, so both definition
    		// buttons are hidden, even in online mode.
    		if(high_videoUrl == null || "".equals(high_videoUrl)){
    			high_button.setVisibility(View.GONE); 
    			normal_button.setVisibility(View.GONE); 
    		}
    	}else{
    		AbToastUtil.showToast(this, "此视频无法播放！");
    		progressBar.setVisibility(View.GONE);
    	}
    }
    
    @Override
	public void setView() {
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮
        setContentView(R.layout.videoplay_activity);
	}
    
    @Override
	public void initView() {
    	surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
    	back_button = (ImageView) findViewById(R.id.back_button); // 返回上一层按钮
    	play_button = (ImageView) findViewById(R.id.play_button); // 播放按钮
    	seekBar = (SeekBar) findViewById(R.id.seekBar); // 滑动条控件
        time_text = (TextView) findViewById(R.id.time_text); // 视频播放时间
        normal_button = (TextView) findViewById(R.id.normal_button); // 普清按钮
        high_button = (TextView) findViewById(R.id.high_button); // 高清按钮
        progressBar = (ProgressBar) findViewById(R.id.progressBar); // 进度条
        coverView = (View) findViewById(R.id.coverView);
        // Alpha 177 of 255 makes the cover about 69% opaque.
        coverView.getBackground().setAlpha(177);// 背景半透明
        playImage = (ImageView) findViewById(R.id.playImage);
        // Every clickable view routes to onClick, where four of them toggle play and pause.
        playImage.setOnClickListener(this);
        coverView.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        normal_button.setOnClickListener(this);
        high_button.setOnClickListener(this);
        play_button.setOnClickListener(this);
    	back_button.setOnClickListener(this);
	}
	
	/**
	 * Messages run on the main thread: 0 refreshes the seek bar and time text, 1 starts the ticker
	 * thread, 2 builds the player or gives it a new surface, 3 switches to the URL carried in obj.
	 */
	private Handler mHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case 0:
				if (mediaPlayer != null && mediaPlayer.isPlaying()){
					position = mediaPlayer.getCurrentPosition();
					int duration = mediaPlayer.getDuration();
					int progressMax = seekBar.getMax();
					if(duration != 0 ){
						// The multiplication comes first so integer division keeps precision. For
						// example, at 30000 ms of 120000 ms with a max of 100, the progress is
						// 3000000 / 120000 = 25. The duration check avoids division by zero before
						// the length is known.
						seekBar.setProgress(position * (progressMax) / duration);
					}
					time_text.setText(SparkUtil.getTimeByFormat(mediaPlayer.getCurrentPosition())+ "/"+ SparkUtil.getTimeByFormat(mediaPlayer.getDuration()));
				}
				break;
			case 1:
				thread = new MyThread();
				thread.start();
				break;
			case 2:
				// A surface made again after a return from the background takes the player
				// already built, which keeps its position and ticker.
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(surfaceView.getHolder());
				} else {
					initPlayer();// 初始化视频播放
				}
			    break;
			case 3:
				String url = (String) msg.obj;
				changeMediaPlayer(url);
				break;
			default:
				break;
			}
    	};
    };
	
	/**
	 * 初始化MediaPlayer
	 */
	private void initMediaPlayer(){
		// The surface is fitted to the screen while keeping the aspect ratio. Landscape 1280x720
		// on a 1080-wide screen gives a ratio of 0.5625, so the surface is 1080x607. Portrait
		// 720x1280 on a 1920-tall screen becomes 1080x1920.
		if(videoWidth != 0 && videoHeigth != 0){
			if (videoWidth < videoHeigth) {
				double b = (double) videoWidth / (double) videoHeigth;
				videoWidth = (int) (b * screenHeight);
				videoHeigth = screenHeight;
			} else {
				double b = (double) videoHeigth / (double) videoWidth;
				videoHeigth = (int) (b * screenWidth);
				videoWidth = screenWidth;
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(videoWidth, videoHeigth);
			lp.gravity = Gravity.CENTER;
			surfaceView.setLayoutParams(lp);
		}
        // This buffer type matters only on old Android versions; newer ones pick the type
        // themselves.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new Callback(){

			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				// The player is built only after the surface exists, because setDisplay needs it.
				// Creation waits 200 ms off the main thread, then is handed back to the handler,
				// which builds it only once.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}).start();
			}

			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				
			}
        });
        
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek happens only while playing, so a drag released while paused moves the
				// bar without moving playback. For example, 25 of 100 on a 120000 ms video seeks
				// to 30000 ms.
				if(mediaPlayer.isPlaying()){
					int progress = seekBar.getProgress(); // 移动滑块的位置
					int duration = mediaPlayer.getDuration();
					int progressMax = seekBar.getMax(); // 滑块总长
					mediaPlayer.seekTo(duration * progress/progressMax);
				}
			}
        	
        });
	}
	
	private void initPlayer(){
        mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the player is always rewound to 0 and paused, so the next tap
				// replays from the start. The play icon and overlay are restored only when a
				// nonzero position had been recorded.
				seekBar.setProgress(0);
				if(position != 0){
					position = 0;
					play_button.setImageDrawable(getResources().getDrawable(R.drawable.play_icon));
					coverView.setVisibility(View.VISIBLE);
					playImage.setVisibility(View.VISIBLE);
				}
				mp.seekTo(position);
				mp.pause();
			}
		});
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			String url = "";
			// mType picks the source, which is normal definition in online mode or the local path
			// otherwise.
			if(mType == ONLINE_TYPE){
				url = normal_videoUrl;
			}else{
				url = local_videoUrl;
			}
			mediaPlayer.setDataSource(url);
			mediaPlayer.setDisplay(surfaceView.getHolder());
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The first successful preparation starts playback, shows 00:00 against the
					// total, hides the spinner and starts the ticker through message 1. Later
					// preparations in changeMediaPlayer use their own listener and start no second
					// ticker.
					mp.start();
					if(mediaPlayer.getDuration() != 0 ){
						time_text.setText("00:00/" + SparkUtil.getTimeByFormat(mediaPlayer.getDuration()));
					}
					progressBar.setVisibility(View.GONE);
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
 
    @Override  
    protected void onDestroy() {  
        super.onDestroy();
        // Releasing the player and nulling the field makes later tick messages no-ops. Clearing
        // running ends the ticker loop after its current sleep.
        if(mediaPlayer != null){
        	// 停止播放
            mediaPlayer.stop(); 
            // 释放资源
            mediaPlayer.release();  
            mediaPlayer = null;
            if(thread != null){
            	thread.running = false;
            }
        }
    }

    @Override  
    protected void onPause() {  
        super.onPause();
        // The offset is saved so onResume can return to the same point.
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
        	position = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();  
        }
    }  
    @Override  
    protected void onResume() {  
        super.onResume();  
        // Any player that exists but is not playing is restarted on resume and sent back to the
        // saved offset.
        if(mediaPlayer != null && (!mediaPlayer.isPlaying())){
        	mediaPlayer.start();  
            mediaPlayer.seekTo(position);
        }
    }
    
	// 改变播放状态
	private void playAndPause() {
		try {
			if (mediaPlayer != null) {
				// Pausing records the offset and shows the play icon and the cover with its play
				// image. Resuming hides them again.
				if (mediaPlayer.isPlaying()) {
					position = mediaPlayer.getCurrentPosition(); // 获得当前播放位置
					mediaPlayer.pause(); // 暂停
					play_button.setImageDrawable(getResources().getDrawable(R.drawable.play_icon));
					coverView.setVisibility(View.VISIBLE);
					playImage.setVisibility(View.VISIBLE);
				} else {
					mediaPlayer.start(); // 播放
					play_button.setImageDrawable(getResources().getDrawable(R.drawable.pause_icon));
					coverView.setVisibility(View.GONE);
					playImage.setVisibility(View.GONE);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Posts message 0 every 500 ms until running is cleared in onDestroy. Views are updated through
	 * the handler, not from this thread.
	 */
	public class MyThread extends Thread {
		public boolean running = true;

		@Override
		public void run() {
			while (running) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:// 返回按钮
			finish();
			break;
		case R.id.play_button:// 播放按钮
			playAndPause();
			break;
		case R.id.playImage:
			playAndPause();
			break;
		case R.id.coverView:
			playAndPause();
		    break;
		case R.id.surfaceView:
			playAndPause();
		    break;
		case R.id.normal_button: // 普清
			// A tap on the definition that is already selected is ignored.
			if (checkId != R.id.normal_button){
				changeDefinition(R.id.normal_button, normal_videoUrl);
			}
			break;
		case R.id.high_button: // 高清
			if (checkId != R.id.high_button){
				changeDefinition(R.id.high_button, high_videoUrl);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 改变清晰度
	 * @param id 改变的清晰度id 普清/高清
	 * @param url 视频对应的url
	 */
	private void changeDefinition(int id, final String url){
		// Switching is refused with a toast while the player exists but is not playing, whether
		// paused or still preparing, so the position from the last tick is current.
		if(mediaPlayer != null && (!mediaPlayer.isPlaying())){
			Toast.makeText(this, "请在视频加载完毕后再进行操作", Toast.LENGTH_SHORT).show();
			return;
		} 
		// The button colours and checkId change right away. The progress dialog is closed by
		// hideProgress in changeMediaPlayer.
		showProgress("", "正在切换清晰度...");
		if(id == R.id.normal_button){
			normal_button.setTextColor(getResources().getColor(R.color.title_background_color));
			high_button.setTextColor(getResources().getColor(R.color.white));
			checkId = R.id.normal_button;
		}else if(id == R.id.high_button){
			normal_button.setTextColor(getResources().getColor(R.color.white));
			high_button.setTextColor(getResources().getColor(R.color.title_background_color));
			checkId = R.id.high_button;
		}
		// After a 200 ms delay the switch is handed to the main thread as message 3, because it
		// updates views. An empty URL sends no message.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(url != null &&  url.length()>0){
					Message msg = new Message();
					msg.what = 3;
					msg.obj = url;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private void changeMediaPlayer(String url){
		try {
			// reset returns the player to its idle state, which setDataSource requires on a player
			// that has already been used.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					// Playback resumes at the saved offset, for example 30000 ms, in the new
					// definition before the dialog closes.
					mp.seekTo(position);
				    hideProgress();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			AbToastUtil.showToast(this, "此视频无法播放！");
			hideProgress();
		} catch (SecurityException e) {
			e.printStackTrace();
			AbToastUtil.showToast(this, "此视频无法播放！");
			hideProgress();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			AbToastUtil.showToast(this, "此视频无法播放！");
			hideProgress();
		} catch (Exception e) {
			e.printStackTrace();
			AbToastUtil.showToast(this, "此视频无法播放！");
			hideProgress();
		}
	}
	
}
