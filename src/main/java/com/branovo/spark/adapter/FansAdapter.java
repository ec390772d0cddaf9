/*
 * Binds a list of users to rows showing an avatar, a name with optional search-key highlighting,
 * follow/fan/thread counts and a follow button. Tapping the avatar opens that user's page. mType,
 * mShowHead and mChangeColor, fixed by the constructor used, decide which parts appear. The follow
 * button's image and the request type it sends come from user.isfollow. dataToServer posts that
 * request, disables the button while it runs, and on success writes the server's new isfollow into
 * the same User object before redrawing.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.model.User;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FansAdapter extends BaseAdapter {

	/**
	 * Row-mode values compared against mType; they are public static but not final.
	 */
	public static int FANS_TYPE = 0;
	
	public static int FINAL_TYPE = 1;
	
	public static int FOCUS_TYPE = 2;
	
	private static final int CLICK = 1;
	
	private static final int UN_CLICK = 2;

	private Context mContext;
	
	private List<User> mList;
	
	private Resources mResources;
	
	/**
	 * Defaults to 0, which equals FANS_TYPE.
	 */
	private int mType = 0;
	
	/**
	 * When true, the first row shows its top divider.
	 */
	private boolean mShowHead = true; 
	
	private String mSearchKey;
	
	/**
	 * Set only by the search constructor; when true, names are drawn through changeSearchColor
	 * with mSearchKey.
	 */
	private boolean mChangeColor = false;
	
	private ImageLoader mImageLoader;
	
	/**
	 * Used both as the requested avatar width and height and as the size threshold that picks the
	 * scale type.
	 */
	private int mImageWidth;

	public FansAdapter(Context mContext, List<User> mList) {
		this.mContext = mContext;
		this.mList = mList;
		mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
		mResources = mContext.getResources();
		mImageWidth = mResources.getDimensionPixelSize(R.dimen.default_110PX);
	}

	/**
	 * Each extra constructor chains to the first, so the image loader, resources and mImageWidth
	 * are always initialised.
	 */
	public FansAdapter(Context mContext, boolean showHead, List<User> mList) {
		this(mContext,mList);
		mShowHead = showHead;
	}

	public FansAdapter(Context mContext, boolean showHead,String searchKey, List<User> mList) {
		this(mContext,mList);
		mShowHead = showHead;
		mSearchKey = searchKey;
		mChangeColor = true;
	}
	
	public FansAdapter(Context mContext, List<User> mList, int type) {
		this(mContext,mList);
		mType = type;
	}
	
	/**
	 * Changes only the key; highlighting stays on or off as the constructor set it.
	 */
	public void setSearchKey(String searchKey){
		mSearchKey = searchKey;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fans_attention_item, null);
			holder = new ViewHolder();
			holder.ll_LinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_LinearLayout);
			holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.topdivider = convertView.findViewById(R.id.topdivider);
			holder.image = (FilterImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.followcount = (TextView) convertView.findViewById(R.id.followcount);
			holder.fanscount = (TextView) convertView.findViewById(R.id.fanscount);
			holder.threadcount = (TextView) convertView.findViewById(R.id.threadcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(position==0 && mShowHead){
			holder.topdivider.setVisibility(View.VISIBLE);
		}else{
			holder.topdivider.setVisibility(View.GONE);
		}

		// FANS_TYPE and FOCUS_TYPE show the counts area and follow button; FINAL_TYPE and any
		// other value hide both.
		if(mType==FANS_TYPE || mType==FOCUS_TYPE){
			holder.ll_LinearLayout.setVisibility(View.VISIBLE);
			holder.iv_add.setVisibility(View.VISIBLE);
		}else{
			holder.ll_LinearLayout.setVisibility(View.GONE);
			holder.iv_add.setVisibility(View.GONE);
		}
		
		final User user = mList.get(position);
		
		// A null user leaves the recycled row's previous content in place.
		if(user!=null){
			
			// If mImageWidth were 110, an 80x60 image would get CENTER so it is not enlarged,
			// while 200x80 gets CENTER_CROP because its width is not below 110.
			String userLogo = SparkUtil.getFixedSizeUrl(user.image,mImageWidth,mImageWidth);
			if(user.image.height<mImageWidth && user.image.width<mImageWidth){
				holder.image.setScaleType(ImageView.ScaleType.CENTER);
			}else{
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			holder.image.setTag(userLogo);
			holder.image.setErrorImageResId(R.drawable.default_head);
			holder.image.setDefaultImageResId(R.drawable.default_head);
			holder.image.setImageUrl(userLogo,mImageLoader);
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,OtherPageActivity.class);
					intent.putExtra("userid", user.id);
					intent.putExtra("name", user.name);
					mContext.startActivity(intent);
				}
			});
			
			if(!mChangeColor){
				holder.name.setText(user.name);
			}else{
				SparkUtil.changeSearchColor(holder.name,mSearchKey, user.name,mResources.getColor(R.color.block),mResources.getColor(R.color.red));
			}
			
			// Counts are set for every non-FINAL row; the user's own row (ismy 1) hides the follow
			// button instead of binding it.
			if(mType!=FINAL_TYPE){
				if(user.ismy==1){
					holder.iv_add.setVisibility(View.GONE);
					holder.followcount.setText(user.followcount);
					holder.fanscount.setText(user.fanscount);
					holder.threadcount.setText(user.threadcount);
				}else{
					holder.followcount.setText(user.followcount);
					holder.fanscount.setText(user.fanscount);
					holder.threadcount.setText(user.threadcount);
					// isfollow 2 and 1 both send type 0 when tapped, and 0 sends type 1; any other
					// value leaves the recycled image and listener unchanged.
					if(user.isfollow==2){
						holder.iv_add.setImageResource(R.drawable.each_follow);
						holder.iv_add.setVisibility(View.VISIBLE);
						holder.iv_add.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dataToServer(0,user,arg0);
							}
						});
					}else if(user.isfollow==1){
						holder.iv_add.setVisibility(View.VISIBLE);
						holder.iv_add.setImageResource(R.drawable.each_cancel);
						holder.iv_add.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dataToServer(0,user,arg0);
							}
						});
					}else if(user.isfollow==0){
						holder.iv_add.setImageResource(R.drawable.add_follow);
						holder.iv_add.setVisibility(View.VISIBLE);
						holder.iv_add.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dataToServer(1,user,arg0);
							}
						});
					}
				}
			}
		}
		
		return convertView;
	}

	class ViewHolder {
		public LinearLayout ll_LinearLayout;
		public ImageView iv_add;
		public View topdivider;
		public FilterImageView image;
		public TextView name;
		public TextView followcount;
		public TextView fanscount;
		public TextView threadcount;
	}
	
	
	private Handler mHandler = new Handler() {   
        @Override   
        public void handleMessage(Message msg) {
        }    
    }; 
    
    /**
     * image is the tapped button, so its clickability can be toggled for the duration of the
     * request.
     */
    private void dataToServer(int type,final User user,final View image){
		
		HashMap<String, Object> hashMap =  new HashMap<String, Object>();
		hashMap.put("userid", user.id);
		hashMap.put("type", type);

		SparkApplication.getInstance().httpRequest("user/followuser/",hashMap, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
				// Disabled from onStart until onFinish so repeated taps cannot send overlapping
				// follow requests.
				image.setClickable(false);
			}

			@Override
			public void onFinish() {
				image.setClickable(true);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Failures are only reported through checkCode(-1); no toast is shown here.
				SparkApplication.getInstance().checkCode(-1);
				
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// A null from checkResponse is treated as failure and shows the retry toast.
					String strResult = SparkUtil.checkResponse(content);
					if(strResult!=null){
						JSONObject result =  new JSONObject(strResult);
						int code = result.getInt("code");
						// On code 1 the body's isfollow replaces the local value; for example,
						// after a type 1 request, the redraw picks the button image for whatever
						// value the server returned.
						if(code==1){
							user.isfollow = result.getJSONObject("body").getInt("isfollow");
							notifyDataSetChanged();
						}else{
							AbToastUtil.showToast(mContext, "操作失败，请稍后重试");
						}
					}else{
						AbToastUtil.showToast(mContext, "操作失败，请稍后重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AbToastUtil.showToast(mContext, "操作失败，请稍后重试");
				}
				
			}
			
		});
    	
    }


}
