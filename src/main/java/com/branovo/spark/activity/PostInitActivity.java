/*
 * Runs a post editor where the user builds an ordered list of PostEdit blocks (text, image,
 * video), picks a source type and interest tags, and then either hands the post to
 * SparkUploadService or saves it as a draft. Setup fetches a pair of upload tokens and the
 * interest catalogue over HTTP, and restores a stored draft when the screen is opened with
 * spark_type 1. Images and videos come back from other activities through the shared
 * SparkConstant.ImagePath and VideoPath lists; onActivityResult turns those entries into blocks,
 * and a main-thread Handler refreshes the DragSortListView. The static mImageCount and mVideoCount
 * counters are checked against limits of 30 and 3 and are reset in setView and onDestroy. The
 * photo and video popups at the bottom close when the user touches above them, using the popup
 * height kept in deltaY.
 */
package com.branovo.spark.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbDialogUtil;
import com.spark.util.AbSharedUtil;
import com.spark.util.AbToastUtil;
import com.spark.util.AppUtil;
import com.spark.util.StringUtil;
import com.spark.view.kankanwheel.OnWheelChangedListener;
import com.spark.view.kankanwheel.WheelView;
import com.spark.view.kankanwheel.adapter.ArrayWheelAdapter;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.adapter.InterstListAdapter;
import com.branovo.spark.adapter.PostInitAdapter;
import com.branovo.spark.db.SparkDB;
import com.branovo.spark.model.DraftsModel;
import com.branovo.spark.model.Interest;
import com.branovo.spark.model.InterestCate;
import com.branovo.spark.model.MediaModel;
import com.branovo.spark.model.PostEdit;
import com.branovo.spark.model.UploadModel;
import com.branovo.spark.service.SparkUploadService;
import com.branovo.spark.util.FileUtils;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkConstant;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.view.DragSortListView;
import com.branovo.spark.view.DragSortListView.DropListener;
import com.branovo.spark.view.DragSortListView.RemoveListener;
import com.branovo.spark.view.InputMethodLayout;
import com.branovo.spark.view.InputMethodLayout.onKeyboardsChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子编辑界面
 * 
 */
public class PostInitActivity extends SparkBaseActivity implements OnClickListener  {

	// 编辑帖子
	private String mImgToken;
	/**
	 * Upload tokens for images and videos. They are filled from the initQiNiuToken response and
	 * passed to the upload service, and stay null until that request succeeds.
	 */
	private String mVideoToken;
	private String mStrTitle;
	/**
	 * Source type: -1 until a source button is chosen, 1 for original_button and 2 for
	 * forward_button. The post button refuses to submit while it is -1.
	 */
	private int mPostSrcType = -1;
	/**
	 * Set to 1 when the launching intent's spark_type extra asks to reopen a draft, which makes
	 * initView call initDrafts.
	 */
	private int mFromType = 0;
	/**
	 * Draft key, taken from the DraftsID extra or generated in initView. It is used to save, load
	 * and delete this post's draft.
	 */
	private String mDraftsID="";

	private DragSortListView mDragSortListView;
	private LinearLayout mLlPostText, mLlPostPic, mLlPostVideo;
	public PostInitAdapter mAdapter;
	/**
	 * Post body blocks shown below the header: type 1 is text, 2 image, 3 video, and 4 marks a
	 * media block whose file could not be found. The adapter holds this same list, so each change
	 * needs a notifyDataSetChanged call.
	 */
	private List<PostEdit> mList;

	// popupWindow
	private PopupWindow mPopupPhoto;
	private PopupWindow mPopupVideo;
	private int mClickY = 0;
	/**
	 * Height of the popup that is showing. It is first set to the bottom bar height, then replaced
	 * by the popup content height once that content is laid out.
	 */
	private int deltaY = 0;
	private int screenHeight = 0;
	/**
	 * Static counters shared by every instance of this screen. They are checked before a new image
	 * or video pick starts, and reset in setView and onDestroy.
	 */
	public static int mImageCount = 0;
	public static int mVideoCount = 0;
    /**
     * Target file for the camera app's JPEG, read back in onActivityResult.
     */
    private File mPhotoFile;

	private TextView cancel_button;
	private TextView submit_button;
	private TextView edit_interest;

	private WheelView wheel;
	private ArrayWheelAdapter<String> adapter;

	private ListView wheel_listView;
	private InterstListAdapter lAdapter;
	private RelativeLayout interest_select_line;

	private Button original_button;
	private Button forward_button;
	private RelativeLayout tv_hint_line;
	private LinearLayout post_apptips_line;

	private ImageView video_triangle;
	private ImageView pic_triangle;

	private InputMethodLayout mPostInit;
	private RelativeLayout mRlComplete;

	private Button mBtComplete;
	private LinearLayout ll_bottom_menu;

	private Interest mInterest;

	
	/**
	 * True when the title field was the last thing touched. The keyboard listener uses it to hide
	 * the complete bar and leave block icons alone, then clears it when the keyboard hides.
	 */
	private boolean isClickTitle=false;
	// 兴趣
	private List<String> mInterestCate;
	/**
	 * The key is the category's position in the interest response, which is also its row on the
	 * wheel and its index in mInterestCate.
	 */
	private Map<Integer, List<Interest>> mCateMap;// 所有标签
	/**
	 * Selected interests by id. It is passed to every InterstListAdapter and read when the
	 * dialog's submit button is pressed.
	 */
	private Map<Integer, Interest> mSelectMap;// 被选择的标签
	/**
	 * Ids copied out of mSelectMap on submit or on draft load, then sent to the upload service.
	 */
	private ArrayList<Integer> mSelectInterest;// 被选择的ID

	private EditText mPostTitle;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch above the popup zone (screenHeight minus deltaY) closes whichever popup is
		// showing. With a 1920 screen and a 400 popup, a touch at y 1500 dismisses it, while one
		// at y 1600 lands in the popup.
		mClickY = (int) event.getY();
		int areaY = screenHeight - deltaY;
		if (mClickY < areaY) {
			if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
				mPopupPhoto.dismiss();
				pic_triangle.setVisibility(View.GONE);
			}
			if (mPopupVideo != null && mPopupVideo.isShowing()) {
				mPopupVideo.dismiss();
				video_triangle.setVisibility(View.GONE);
			}
		}
		// The event is still passed on, so the touch also reaches the view underneath.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("UseSparseArrays")
	private void initData() {
		// The adapter and the activity share mList, so later edits only need a notify call.
		mList = new ArrayList<PostEdit>();
		mAdapter = new PostInitAdapter(this, mList,mDragSortListView);
		mDragSortListView.setAdapter(mAdapter);

		mInterestCate = new ArrayList<String>();
		mCateMap = new HashMap<Integer, List<Interest>>();
		mSelectMap = new HashMap<>();
		mSelectInterest=new ArrayList<Integer>();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			// Cancel closes the dialog; entries already placed in mSelectMap are kept.
			AbDialogUtil.removeDialog(this);
			break;
		case R.id.submit_button:
			// Rebuilds the ids and the shown text from mSelectMap. For entries 3 to A and 7 to B,
			// the buffer becomes ",A,B" and substring(1) drops the leading comma to show "A,B".
			// The order follows HashMap iteration.
			StringBuffer sb = new StringBuffer();
			mSelectInterest.clear();
			if (mSelectMap.size() > 0) {
				Iterator<Integer> i = mSelectMap.keySet().iterator();  
			    while (i.hasNext()) {  
			    	int key=i.next(); 
			        String value = mSelectMap.get(key).name; 
			        mSelectInterest.add(key);
					sb.append("," + value);
			    }  
				edit_interest.setText(sb.toString().substring(1));
			} else {
				// An empty selection clears the label, and mSelectInterest was already emptied
				// above.
				edit_interest.setText("");
			}
			AbDialogUtil.removeDialog(this);
			break;
		case R.id.interest_select_line:
			View view = LayoutInflater.from(this).inflate(R.layout.interest_select_view, null);
			// Category 0 only exists once initInterest has succeeded, so a missing entry means the
			// catalogue has not loaded and no dialog is shown.
			if(mCateMap.get(0)==null){
				AbToastUtil.showToast(this, "获取兴趣数据失败，请稍后重试");
				break;
			}
			showInterestSelectView(view);
			AbDialogUtil.showDialog(view, Gravity.BOTTOM);
			break;
		case R.id.original_button:
			changeButtonColor(R.id.original_button);
			break;
		case R.id.forward_button:
			changeButtonColor(R.id.forward_button);
			break;
		case R.id.bt_complete:
			// Closing the keyboard triggers the KEYBOARD_STATE_HIDE branch, which brings the
			// bottom menu back.
			AppUtil.closeSoftInput(this);
			break;
		case R.id.ll_post_text:
			mLlPostTextSelected();
			tv_hint_line.setVisibility(View.GONE);
			post_apptips_line.setVisibility(View.GONE);
			// Adds an empty text block at the end and scrolls to it. Position mList.size() is the
			// last block because the header view takes position 0.
			mList.add(new PostEdit(1, ""));
			mAdapter.notifyDataSetChanged();
			try{
			mDragSortListView.setSelection(mList.size());
			}catch(Exception e){
				e.printStackTrace();
			}
			if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
				mPopupPhoto.dismiss();
				pic_triangle.setVisibility(View.GONE);
			}
			if (mPopupVideo != null && mPopupVideo.isShowing()) {
				mPopupVideo.dismiss();
				video_triangle.setVisibility(View.GONE);
			}
			break;
		case R.id.ll_post_pic:
			mLlPostPicSelected();
			tv_hint_line.setVisibility(View.GONE);
			post_apptips_line.setVisibility(View.GONE);
			// Toggles the photo popup: a showing one closes; otherwise the video popup is closed
			// first, so only one popup is open at a time.
			if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
				mPopupPhoto.dismiss();
				pic_triangle.setVisibility(View.GONE);
			} else {
				if (mPopupVideo != null && mPopupVideo.isShowing()) {
					mPopupVideo.dismiss();
					video_triangle.setVisibility(View.GONE);
					createPicPopupWindow();
				} else {
					createPicPopupWindow();
				}
			}
			break;
		case R.id.ll_post_video:
			mLlPostVideoSelected();
			tv_hint_line.setVisibility(View.GONE);
			post_apptips_line.setVisibility(View.GONE);
			// Same toggle as the photo case, with the roles of the two popups swapped.
			if (mPopupVideo != null && mPopupVideo.isShowing()) {
				mPopupVideo.dismiss();
				video_triangle.setVisibility(View.GONE);
			} else {
				if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
					mPopupPhoto.dismiss();
					pic_triangle.setVisibility(View.GONE);
					createVideoPopupWindow();
				} else {
					createVideoPopupWindow();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the chosen source button, greys the other and records mPostSrcType as 1 or 2.
	 * initDrafts reuses this to restore a draft's source.
	 */
	private void changeButtonColor(int id) {
		switch (id) {
		case R.id.forward_button:
			forward_button.setBackgroundResource(R.drawable.yuanchuang_bt);
			forward_button.setTextColor(getResources().getColor(R.color.white));
			original_button.setBackgroundResource(R.drawable.not_yuanchuang_bt);
			original_button.setTextColor(getResources().getColor(R.color.clicktext));
			mPostSrcType = 2;
			break;
		case R.id.original_button:
			mPostSrcType = 1;
			forward_button.setBackgroundResource(R.drawable.not_yuanchuang_bt);
			forward_button.setTextColor(getResources().getColor(R.color.clicktext));
			original_button.setBackgroundResource(R.drawable.yuanchuang_bt);
			original_button.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the dialog's wheel of category names to a list of that category's interests. Each
	 * wheel change builds a fresh InterstListAdapter for the mCateMap entry at the new position.
	 * All these adapters share mSelectMap, so choices survive switching categories.
	 */
	private void showInterestSelectView(View view) {
		wheel = (WheelView) view.findViewById(R.id.wheelView);
		wheel_listView = (ListView) view.findViewById(R.id.weel_listView);
		cancel_button = (TextView) view.findViewById(R.id.cancel_button);
		submit_button = (TextView) view.findViewById(R.id.submit_button);

		wheel.setBackgroundColor(getResources().getColor(R.color.white));
		wheel.setWheelBackground(R.color.white);
		wheel.setWheelForeground(R.color.white);
		wheel.setCyclic(false);

		// The list starts on category 0, set directly before the wheel listener exists.
		lAdapter = new InterstListAdapter(this, mCateMap.get(0), mSelectMap);
		wheel_listView.setAdapter(lAdapter);

		// Wheel labels come from mInterestCate, in the same order as the mCateMap keys.
		String[] strInterestCate = mInterestCate.toArray(new String[0]);

		// 设置滚动字段
		adapter = new ArrayWheelAdapter<String>(this, strInterestCate);
		adapter.setItemResource(R.layout.wheel_item);
		adapter.setItemTextResource(R.id.tv_wheel);
		adapter.setCurrentTextColor(getResources().getColor(R.color.block));
		adapter.setTextColor(getResources().getColor(R.color.phone_hint_text));
		wheel.setViewAdapter(adapter);

		wheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int i = wheel.getCurrentItem();
				// Stores the selected row on the wheel adapter before the interest list is rebuilt
				// for it.
				adapter.mCurrent = i;
				lAdapter = new InterstListAdapter(PostInitActivity.this, mCateMap.get(i), mSelectMap);
				wheel_listView.setAdapter(lAdapter);
			}
		});

		// Starts the wheel on row 0, matching the list that was set up above.
		wheel.setCurrentItem(0);

		cancel_button.setOnClickListener(this);
		submit_button.setOnClickListener(this);
	}

	/**
	 * 选择图片（PopupWindow）
	 */
	private void createPicPopupWindow() {
		// Called only when the photo popup is not showing, so normally the else branch runs and
		// builds a new popup.
		if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
			mPopupPhoto.dismiss();
			pic_triangle.setVisibility(View.GONE);
		} else {
			View popupView = getLayoutInflater().inflate(R.layout.post_popu_pic, null);

			mPopupPhoto = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			mPopupPhoto.setBackgroundDrawable(new BitmapDrawable());
			// Focus and outside touch are off, so taps outside still reach the activity, and
			// dispatchTouchEvent decides when to close.
			mPopupPhoto.setFocusable(false);
			mPopupPhoto.setOutsideTouchable(false);
			
			// Shown at the bottom of the window, lifted by the bar height so it sits above the
			// menu.
			mPopupPhoto.showAtLocation(mLlPostPic, Gravity.BOTTOM, 0, mLlPostPic.getMeasuredHeight());

			pic_triangle.setVisibility(View.VISIBLE);
			// deltaY starts at a bar height and is replaced by the popup's real height after
			// layout, which moves the dismiss line used in dispatchTouchEvent.
			deltaY = mLlPostVideo.getMeasuredHeight();

			ViewTreeObserver vto2 = mPopupPhoto.getContentView().getViewTreeObserver();
			vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Runs on every layout pass of the popup content, so deltaY follows its
					// current height.
					deltaY = mPopupPhoto.getContentView().getHeight();
				}
			});

			LinearLayout ll_popu_camera = (LinearLayout) popupView.findViewById(R.id.ll_popu_camera);
			ll_popu_camera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Limit check against the static counter before the camera is opened.
					if (mImageCount >= 30) {
						AbToastUtil.showToast(PostInitActivity.this, "帖子最多只能添加30张图片");
					} else {
						// 跳转到拍照界面
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							// 判断存储卡是否可以用，可用进行存储  
							if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
								mPopupPhoto.dismiss();
								pic_triangle.setVisibility(View.GONE);
							}
							// Makes sure the image cache folder exists, then asks the camera app
							// to write a full-size JPEG to a file named by the current time. For
							// example, a path ending in 1700000000000.jpg.
							SparkUtil.creatImageCache();
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				            mPhotoFile = new File(SparkConstant.IMAGE_FILE_PATH + System.currentTimeMillis()+".jpg");
				            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
				            startActivityForResult(intent, PICK_FROM_CAMERA);
						}else {
							AbToastUtil.showToast(PostInitActivity.this, "没有找到存储设备，无法拍照");
						}
					}
				}
			});

			LinearLayout ll_popu_pic = (LinearLayout) popupView.findViewById(R.id.ll_popu_pic);
			ll_popu_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageCount >= 30) {
						AbToastUtil.showToast(PostInitActivity.this, "帖子最多只能添加30张图片");
					} else {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							Intent intent = new Intent(PostInitActivity.this, PhotoFolderActivity.class);
							// Request code 10 is shared by the picker and recorder screens. Their
							// results are told apart by resultCode in onActivityResult.
							startActivityForResult(intent, 10);
						} else {
							AbToastUtil.showToast(PostInitActivity.this, "没有找到存储设备，无法选择图片");
						}
					}
				}
			});
		}
	}
	
	/**
	 * Request code for the camera intent. Only this path checks requestCode; the other picks are
	 * matched by resultCode alone.
	 */
	private final int PICK_FROM_CAMERA = 111;

	/**
	 * 选择视频(PopupWindow)
	 */
	private void createVideoPopupWindow() {
		if (mPopupVideo != null && mPopupVideo.isShowing()) {
			mPopupVideo.dismiss();
			video_triangle.setVisibility(View.GONE);
		} else {
			View popupView = getLayoutInflater().inflate(R.layout.post_popu_video, null);
			mPopupVideo = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupVideo.setBackgroundDrawable(new BitmapDrawable());
			mPopupVideo.setFocusable(false);
			mPopupVideo.setOutsideTouchable(false);
			// Anchored on the photo bar view but offset by the video bar height.
			mPopupVideo.showAtLocation(mLlPostPic, Gravity.BOTTOM, 0, mLlPostVideo.getMeasuredHeight());
			video_triangle.setVisibility(View.VISIBLE);
			deltaY = mLlPostVideo.getMeasuredHeight();

			ViewTreeObserver vto2 = mPopupVideo.getContentView().getViewTreeObserver();
			vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					deltaY = mPopupVideo.getContentView().getHeight();
				}
			});

			LinearLayout ll_popu_camera = (LinearLayout) popupView.findViewById(R.id.ll_popu_camera);
			ll_popu_camera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// At most 3 videos: this check and the one in the gallery picker below both
					// use the static counter.
					if (mVideoCount >= 3) {
						AbToastUtil.showToast(PostInitActivity.this, "帖子最多只能添加3个视频");
					} else {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							Intent intent = new Intent(PostInitActivity.this, MediaRecorderActivity.class);
							startActivityForResult(intent, 10);
						} else {
							AbToastUtil.showToast(PostInitActivity.this, "没有找到存储设备，无法拍摄视频");
						}
					}
				}
			});

			LinearLayout ll_popu_video = (LinearLayout) popupView.findViewById(R.id.ll_popu_video);
			ll_popu_video.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mVideoCount >= 3) {
						AbToastUtil.showToast(PostInitActivity.this, "帖子最多只能添加3个视频！");
					} else {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							Intent intent = new Intent(PostInitActivity.this, VideoFolderActivity.class);
							startActivityForResult(intent, 10);
						} else {
							AbToastUtil.showToast(PostInitActivity.this, "没有找到存储设备，无法选择视频");
						}
					}
				}
			});
		}
	}

	// 接收摄像头和图片文件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Branches on resultCode first. Codes 11, 12 and 13 are handled whatever the request code
		 // was, and only a standard RESULT_OK is matched against PICK_FROM_CAMERA.
		 if (resultCode == 11) {
			// 刷新图片数据
			loadingPhoto("");
			if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
				mPopupPhoto.dismiss();
				pic_triangle.setVisibility(View.GONE);
			}
		} else if (resultCode == 12) {
			// 刷新视频数据
			if (data != null) {
				String strDescribe = data.getStringExtra("video_describe");
				// A missing description becomes an empty string, so the video block gets non-null
				// text.
				if (strDescribe == null) {
					strDescribe = "";
				}
				loadingVideo(strDescribe);
			} else {
				loadingVideo("");
			}

			if (mPopupVideo != null && mPopupVideo.isShowing()) {
				mPopupVideo.dismiss();
				video_triangle.setVisibility(View.GONE);
			}
		} else if (resultCode == 13) {
			if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
				mPopupPhoto.dismiss();
				pic_triangle.setVisibility(View.GONE);
			}
			if (data != null) {
				// The description is passed as is and may be null when the extra is absent.
				String strDescribe = data.getStringExtra("image_describe");
				loadingPhoto(strDescribe);
			}

		} else if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {
		    if (mPhotoFile != null && mPhotoFile.getAbsoluteFile()!=null) {
		        try {
		            // The shared list is replaced by this single photo, so loadingPhoto adds only
		            // this one block; the counter grows by one.
		            SparkConstant.ImagePath.clear();
		            SparkConstant.ImagePath.add(mPhotoFile.getAbsolutePath());
		            mImageCount ++;
		            loadingPhoto("");
		            // The optional gallery copy is controlled by the save_image_to_photo
		            // preference and runs on a background thread. inSampleSize 2 halves each side,
		            // so a 4000 by 3000 photo decodes at 2000 by 1500. RGB_565 uses 2 bytes a
		            // pixel, about 6 MB instead of 48 MB at full size in ARGB.
		            boolean on = AbSharedUtil.getBoolean(PostInitActivity.this, "save_image_to_photo", false);
		            if(on){
    		            new Thread(new Runnable() {
    		                @Override
    		                public void run() {
    		                    try {
    		                        BitmapFactory.Options options = new BitmapFactory.Options();
    		                        options.inPreferredConfig = Bitmap.Config.RGB_565;
    		                        options.inPurgeable = true;
    		                        options.inInputShareable = true;
    		                        options.inSampleSize = 2;
    		                        Bitmap bmp = BitmapFactory.decodeFile(mPhotoFile.getAbsolutePath(), options);
    		                        SparkUtil.saveImageToGallery(PostInitActivity.this, bmp);
    		                    } catch (Exception e) {
    		                        e.printStackTrace();
    		                    }
    		                }
    		            }).start();
		            }
    		    } catch (Exception e) {
    		    }
		    } else {
		        // Reached when no camera target file was recorded.
		        AbToastUtil.showToast(this, "无法找到文件路径,请稍后重试");
		    }
          }
	}

	/**
	 * Appends one type 3 block for each entry in SparkConstant.VideoPath, all with the same
	 * description. The refresh is sent only if at least one block was added.
	 */
	private void loadingVideo(String strDescribe) {
		boolean isRef = false;
		for (int i = 0; i < SparkConstant.VideoPath.size(); i++) {
			MediaModel mediaModel = SparkConstant.VideoPath.get(i);
			mList.add(new PostEdit(3, strDescribe, mediaModel.url, mediaModel.width, mediaModel.hight));
			isRef = true;
		}
		if (isRef) {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Appends one type 2 block for each path in SparkConstant.ImagePath, all with the same
	 * description. The refresh is sent only when something was added.
	 */
	private void loadingPhoto(String strDescribe) {
		boolean isRef = false;
		for (String strPath : SparkConstant.ImagePath) {
			mList.add(new PostEdit(2, strDescribe, strPath));
			isRef = true;
		}

		if (isRef) {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Created together with the activity on the main thread, so message 1 always refreshes the
	 * adapter and scrolls to the last block on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged();
				try {
				mDragSortListView.setSelection(mList.size());
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static counters and the shared path lists outlive the activity, so they are reset
		// here; a later editor starts with zero counts and empty lists.
		mImageCount = 0;
		mVideoCount = 0;
		SparkConstant.ImagePath.clear();
		SparkConstant.VideoPath.clear();
	}

	private void mLlPostTextSelected() {
		mLlPostText.setBackgroundColor(getResources().getColor(R.color.color_e9e9ee));
		mLlPostPic.setBackgroundColor(getResources().getColor(R.color.white));
		mLlPostVideo.setBackgroundColor(getResources().getColor(R.color.white));
	}

	private void mLlPostPicSelected() {
		mLlPostText.setBackgroundColor(getResources().getColor(R.color.white));
		mLlPostPic.setBackgroundColor(getResources().getColor(R.color.color_e9e9ee));
		mLlPostVideo.setBackgroundColor(getResources().getColor(R.color.white));
	}

	private void mLlPostVideoSelected() {
		mLlPostText.setBackgroundColor(getResources().getColor(R.color.white));
		mLlPostPic.setBackgroundColor(getResources().getColor(R.color.white));
		mLlPostVideo.setBackgroundColor(getResources().getColor(R.color.color_e9e9ee));
	}

	/**
	 * 获取七牛上传凭证
	 */
	private void initQiNiuToken() {
		// Requests the image and video upload tokens. Code 1 stores body.token.image and
		// body.token.video; other codes go to checkCode, and an unusable response shows
		// request_failure.
		Map<String, Object> map = new HashMap<String, Object>();
		SparkApplication.getInstance().httpRequest("home/qiniutoken/", map, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(PostInitActivity.this, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// A null result from checkResponse is treated as a failed request.
					String strResult = SparkUtil.checkResponse(content);
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							JSONObject bodyJson = jsonObject.getJSONObject("body");
							JSONObject tokenJson = bodyJson.getJSONObject("token");
							mImgToken = tokenJson.getString("image");
							mVideoToken = tokenJson.getString("video");
						} else {
							SparkApplication.getInstance().checkCode(code);
						}
					} else {
						AbToastUtil.showToast(PostInitActivity.this, R.string.request_failure);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AbToastUtil.showToast(PostInitActivity.this, R.string.request_failure);
				}
			}
		});
	}

	private void uploadToQiNiu() {
		// Packs the whole post into the service intent: blocks and selected interests as JSON,
		// plus the title, source, interest ids and draft id. The editor then finishes, and the
		// service is left to carry on.
		Intent intent = new Intent(PostInitActivity.this, SparkUploadService.class);
		intent.putExtra("json", JsonUtil.toJson(mList));
		intent.putExtra("ImgToken", mImgToken);
		intent.putExtra("VideoToken", mVideoToken);
		intent.putExtra("title", mStrTitle);
		intent.putExtra("source", mPostSrcType);
		intent.putIntegerArrayListExtra("interest", mSelectInterest);
		intent.putExtra("interestjson", JsonUtil.toJson(mSelectMap));
		intent.putExtra("drafts_id", mDraftsID);

		startService(intent);
		finish();
	}

	/**
	 * 获取兴趣列表
	 */
	private void initInterest() {
		// Loads the interest catalogue with the user's token. Category i becomes mCateMap key i
		// and mInterestCate entry i, so a wheel row and a map key always refer to the same
		// category.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("usertoken", SparkApplication.getInstance().getLoginUser(this).token);
		SparkApplication.getInstance().httpRequest("interest/list/", map, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(PostInitActivity.this, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					String strResult = SparkUtil.checkResponse(content);
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							JSONObject bodyJson = jsonObject.getJSONObject("body");
							JSONObject cateJson = bodyJson.getJSONObject("cate");
							JSONArray listCate = cateJson.getJSONArray("list");
							List<InterestCate> list = JsonUtil.fromJson(listCate.toString(),
									new TypeToken<List<InterestCate>>() {
									});
							for (int i = 0; i < list.size(); i++) {
								mCateMap.put(i, list.get(i).interest.list);
								mInterestCate.add(list.get(i).name);
							}
						} else {
							SparkApplication.getInstance().checkCode(code);
						}
					} else {
						AbToastUtil.showToast(PostInitActivity.this, R.string.request_failure);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AbToastUtil.showToast(PostInitActivity.this, R.string.request_failure);
				}
			}
		});
	}

	@Override
	public void setView() {
		// Resets the static counters before any block is added and reads how the editor was
		// opened. initView later relies on mFromType and mDraftsID being set here.
		setAbContentView(R.layout.post_init_activity);
		mImageCount = 0;
		mVideoCount = 0;

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("spark_type")) {
				mFromType = intent.getIntExtra("spark_type", 0);
				mDraftsID = intent.getStringExtra("DraftsID");
			} else {
				mFromType = 0;
			}
		}
	}

	@Override
	public void initView() {
		initTitleBar(R.string.send_post,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertSave();
					}
				});
		initTitleBarRightPost(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Submission checks run in this order: a source is chosen; the title
						// length, as measured by StringUtil.strLength, is between 12 and 60
						// inclusive; there is at least one block; every editing media block is
						// still on disk; and at least one block has isEdit set.
						if (mPostSrcType==-1) {
							AbToastUtil.showToast(PostInitActivity.this, "请选择来源，不能为空！");
						} else {
							mStrTitle = mPostTitle.getText().toString().trim();
							int nLength = StringUtil.strLength(mStrTitle);
							if (nLength > 0) {
								// Examples: a length of 11 is rejected, 12 and 60 pass, and 61 is
								// rejected.
								if (nLength < 12) {
									AbToastUtil.showToast(PostInitActivity.this, "帖子标贴为6—30个字");
								} else if (nLength > 60) {
									AbToastUtil.showToast(PostInitActivity.this, "帖子标贴为6—30个字");
								} else {
									if (mList.size() > 0) {
										int nCount = 0;
										for (int i = 0; i < mList.size(); i++) {
											PostEdit postEdit = mList.get(i);
											// Only blocks with isEdit set are checked and count as
											// content. The rest raise nCount, and if every block
											// is one of them the post counts as empty.
											if (postEdit.isEdit) {
												// A block already marked missing blocks the post and
												// scrolls to its row, i + 1 because of the header.
												if (postEdit.type == 4) {
													AbToastUtil.showToastLong(PostInitActivity.this, "帖子中存在图片或视频无法获取，\n请确认是否已在本地删除");
													try{
													mDragSortListView.setSelection(i + 1);
													}catch(Exception e){
														e.printStackTrace();
													}
													return;
												}
												if (postEdit.type == 2 || postEdit.type == 3) {
													// A missing image or video file turns the block into
													// type 4 and scrolls to it before stopping. Pressing
													// post again stops at the type 4 check above.
													if (!FileUtils.isFileExists(postEdit.srcUrl)) {
														postEdit.type = 4;
														AbToastUtil.showToastLong(PostInitActivity.this, "帖子中存在图片或视频无法获取，\n请确认是否已在本地删除");
														try{
														mDragSortListView.setSelection(i + 1);
														mAdapter.notifyDataSetChanged();
														}catch(Exception e){
															e.printStackTrace();
														}
														return;
													}
												}

											} else {
												nCount = nCount + 1;
											}
										}
										if (nCount == mList.size()) {
											AbToastUtil.showToast(PostInitActivity.this, "您还没有添加任何内容！");
										} else {
											// 进行服务器的处理
											uploadToQiNiu();
											// The post button stops taking clicks once the upload
											// service has been started.
											v.setClickable(false);
										}
									} else {
										AbToastUtil.showToast(PostInitActivity.this, "您还没有添加任何内容！");
									}

								}
							} else {
								AbToastUtil.showToast(PostInitActivity.this, "标题不能为空！");
							}
						}							
					}
				});

		// 绑定控件
		if (getIntent().getSerializableExtra("interest") != null) {
			mInterest = new Interest();
			mInterest.id = ((Interest) getIntent().getSerializableExtra("interest")).id;
			mInterest.name = ((Interest) getIntent().getSerializableExtra("interest")).name;
			mInterest.isfollow = ((Interest) getIntent().getSerializableExtra("interest")).isfollow;
		}
		mDragSortListView = (DragSortListView) findViewById(R.id.dl_list);

		// The header holds the interest row, the source buttons and the title. It scrolls with the
		// blocks and shifts every block position by one.
		View view = LayoutInflater.from(this).inflate(R.layout.post_drag_head, null);
		interest_select_line = (RelativeLayout) view.findViewById(R.id.interest_select_line);
		interest_select_line.setOnClickListener(this);
		edit_interest = (TextView) view.findViewById(R.id.edit_interest);
		original_button = (Button) view.findViewById(R.id.original_button);
		forward_button = (Button) view.findViewById(R.id.forward_button);
		original_button.setOnClickListener(this);
		forward_button.setOnClickListener(this);
		mPostTitle = (EditText) view.findViewById(R.id.post_drag_head_edit);
		mPostTitle.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the title clears the adapter's current block and marks the title as
				// active for the keyboard listener. Returning false lets the EditText handle the
				// touch as usual.
				mAdapter.index=-1;
				isClickTitle=true;
				return false;
			}
		});

		mDragSortListView.addHeaderView(view);

		mDragSortListView.setDropListener(onDrop);
		mDragSortListView.setRemoveListener(onRemove);

		mLlPostText = (LinearLayout) findViewById(R.id.ll_post_text);
		mLlPostPic = (LinearLayout) findViewById(R.id.ll_post_pic);
		mLlPostVideo = (LinearLayout) findViewById(R.id.ll_post_video);
		mLlPostText.setOnClickListener(this);
		mLlPostPic.setOnClickListener(this);
		mLlPostVideo.setOnClickListener(this);

		tv_hint_line = (RelativeLayout) findViewById(R.id.tv_hint_line);

		video_triangle = (ImageView) findViewById(R.id.video_triangle);
		pic_triangle = (ImageView) findViewById(R.id.pic_triangle);

		// Screen height is the base for the dismiss line in dispatchTouchEvent.
		screenHeight = SparkUtil.getScreenHeight(this);
		mRlComplete=(RelativeLayout)findViewById(R.id.rl_complete);
		mBtComplete=(Button)findViewById(R.id.bt_complete);
		mPostInit=(InputMethodLayout)findViewById(R.id.rl_post_init);
		ll_bottom_menu=(LinearLayout)findViewById(R.id.ll_bottom_menu);
		mBtComplete.setOnClickListener(this);
		
		mPostInit.setOnkeyboarddStateListener(new onKeyboardsChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state) {
				
				switch (state) {
				case InputMethodLayout.KEYBOARD_STATE_SHOW:
					// 软键盘弹出
					tv_hint_line.setVisibility(View.GONE);
					post_apptips_line.setVisibility(View.GONE);
					ll_bottom_menu.setVisibility(View.GONE);
					
					if(isClickTitle){
						mRlComplete.setVisibility(View.GONE);
					}
					else{
						mRlComplete.setVisibility(View.VISIBLE);
					}


					// mAdapter.index is a position in mList; -1 means no block is current. That
					// block's icon is hidden while typing.
					if(mAdapter.index!=-1&&!isClickTitle){
						mList.get(mAdapter.index).showIcon=false;
					}
					
					break;
				case InputMethodLayout.KEYBOARD_STATE_HIDE:
					// 软键盘收起
					View v=mDragSortListView.getFocusedChild();
					if(v!=null){
						v.clearFocus();
					}
					
					ll_bottom_menu.setVisibility(View.VISIBLE);
					mRlComplete.setVisibility(View.GONE);
					if(mAdapter.index!=-1&&!isClickTitle){
						// On one device manufacturer, a trailing text block with isRemove set is
						// dropped when the keyboard closes.
						if(Build.MANUFACTURER.equals("smartisan")){
							PostEdit lastItem=mList.get(mList.size()-1);
							if(lastItem.type==1&&lastItem.isRemove){
								mList.remove(lastItem);
							}
						}
						// Restores the icon of the block that was being edited and clears its
						// focus request.
						mList.get(mAdapter.index).showIcon=true;
						mList.get(mAdapter.index).isRequestFocus=false;
					}
					
					// The empty-post hints come back only when the title was active and there are
					// no blocks.
					if(isClickTitle && mList.size()<=0){
						tv_hint_line.setVisibility(View.VISIBLE);
						post_apptips_line.setVisibility(View.VISIBLE);
					}
										
					// Resets the shared state so the next keyboard show starts from no current
					// block.
					isClickTitle=false;
					mAdapter.index=-1;
					break;
				default:
					break;
				}
			}
		});

		post_apptips_line = (LinearLayout) findViewById(R.id.post_apptips_line);


		// Order matters: initData must create mList, the adapter and the selection collections
		// before the request callbacks, initDrafts and the preselected interest use them.
		initData();
		initQiNiuToken();
		initInterest();
		if (mFromType == 1) {
			initDrafts();
		} else {
			// A fresh post gets a newly generated draft id, so a later save creates its own draft.
			mDraftsID=SparkUtil.generateSequenceNo();
		}
		if (mInterest != null) {
			edit_interest.setText(mInterest.name);
			mSelectInterest.add(mInterest.id);
			mSelectMap.put(mInterest.id, mInterest);
		}
	}

	private DropListener onDrop = new DropListener() {
		@Override
		public void drop(int from, int to) {
			// from and to are used as indices into mList: the item is taken out, then reinserted
			// at to.
			PostEdit item = mList.get(from);
			mList.remove(from);
			mList.add(to, item);
			mAdapter.notifyDataSetChanged();
		}
	};

	private RemoveListener onRemove = new RemoveListener() {
		@Override
		public void remove(int which) {
			// Removing a media block frees a slot under the 30 image or 3 video limit.
			mAdapter.index = -1;
			PostEdit postEdit = mList.get(which);
			if (postEdit.type == 2) {
				mImageCount = mImageCount - 1;
			} else if (postEdit.type == 3) {
				mVideoCount = mVideoCount - 1;
			}
			mList.remove(which);
			mAdapter.notifyDataSetChanged();
		}
	};

	private void saveToDrafts(int showType) {
		// Builds a draft from the current state. The description is the content of the first text
		// block, or stays unset if there is none. showType is forwarded to SparkUtil.savePostToDB,
		// and alertSave passes 2.
		UploadModel uploadModel = new UploadModel();
		uploadModel.title = mPostTitle.getText().toString().trim();
		for (PostEdit postEdit : mList) {
			if (postEdit.type == 1) {
				uploadModel.description = postEdit.content;
				break;
			}
		}
		uploadModel.source = this.mPostSrcType;
		uploadModel.interestJson = JsonUtil.toJson(mSelectMap);
		uploadModel.list = mList;
		uploadModel.postJson = JsonUtil.toJson(mList);
		uploadModel.drafts_id = mDraftsID;
		uploadModel.user_id = SparkApplication.getInstance().getLoginUser(this).id;
		SparkUtil.savePostToDB(showType, uploadModel);
	}

	private void alertSave() {
		// When nothing has been entered (no blocks, no source, an empty title and empty interest
		// text), the draft row for mDraftsID is deleted and the editor closes without asking.
		// mPostSrcType <= 0 covers the unset -1.
		if (mList.size() <= 0 && mPostSrcType <= 0 && mPostTitle.getText().toString().trim().length() <= 0 && edit_interest.getText().toString().trim().length() <= 0) {
			SparkDB sparkDB = SparkApplication.getInstance().getSparkDB();
			sparkDB.delDrafts(mDraftsID);
			finish();
		} else {
			// Otherwise the user chooses: yes saves the draft and closes, no closes without
			// saving.
			new AlertDialog.Builder(PostInitActivity.this).setMessage("您是否保存草稿箱?").setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					saveToDrafts(2);
					finish();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).create().show();
		}
	}

	private void initDrafts() {
		try {
			SparkDB sparkDB = SparkApplication.getInstance().getSparkDB();
			// Loads the draft stored under the id from the intent and replays its title, source,
			// interests and blocks into the editor.
			DraftsModel draftsModel = sparkDB.getDraftsById(mDraftsID);
			mPostTitle.setText(draftsModel.title);
			switch (draftsModel.source) {
			case 1:
				changeButtonColor(R.id.original_button);
				break;
			case 2:
				changeButtonColor(R.id.forward_button);
				break;
			default:
				break;
			}

			// Saved interests go back into mSelectMap and are mirrored into mSelectInterest and
			// the comma-joined label, the same way the dialog's submit button builds them.
			if (draftsModel.interestJson.length() > 0) {
				try {
					mSelectMap.putAll(JsonUtil.fromJsonToMap(new JSONObject(draftsModel.interestJson)));
					StringBuffer sb = new StringBuffer();
					if (mSelectMap.size() > 0) {
						Iterator<Integer> i = mSelectMap.keySet().iterator();  
					    while (i.hasNext()) {  
					    	int key=i.next(); 
					        String value = mSelectMap.get(key).name; 
					        mSelectInterest.add(key);
							sb.append("," + value);
					    }  
						edit_interest.setText(sb.toString().substring(1));
					} 
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (draftsModel.postJson.length() > 0) {
				List<PostEdit> list = JsonUtil.fromJson(draftsModel.postJson,
						new TypeToken<List<PostEdit>>() {
						});
				// The counters are rebuilt from the saved blocks, so the 30 and 3 limits include
				// media already in the draft.
				for (PostEdit postEdit : list) {
					if (postEdit.type == 2) {
						mImageCount = mImageCount + 1;
					} else if (postEdit.type == 3) {
						mVideoCount = mVideoCount + 1;
					}
				}
				// The contents are replaced in place because the adapter keeps a reference to this
				// same list.
				mList.clear();
				mList.addAll(list);
				if (mList.size() > 0) {
					tv_hint_line.setVisibility(View.GONE);
					post_apptips_line.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Any exception stops the restore where it happened and leaves the editor with
			// whatever was already filled.
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key goes through the same save prompt as the title bar's back button.
		alertSave();
	}

}
