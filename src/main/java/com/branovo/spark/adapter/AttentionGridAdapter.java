/*
 * Shows media items as a grid of square thumbnails, where each cell opens either a full-screen
 * image viewer or a video player. getView inflates or recycles a cell, sizes it to a third of a
 * fixed design width, and binds the item's thumbnail URL through the shared Volley image loader.
 * Type 1 items are images, and type 2 items are videos that get a play button. Tapping any
 * thumbnail calls showBigImage, which sends only the image entries, serialized as JSON, to the
 * viewer, along with the tapped position recalculated for that shorter list.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.branovo.spark.R;
import com.branovo.spark.activity.ShowBigImageActivity;
import com.branovo.spark.activity.VideoPlayerActivity;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.MediaItem;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.ArrayList;
import java.util.List;

public class AttentionGridAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<MediaItem> mList;
	private ImageLoader mImageLoader;
	private int mImageWidth;
	private Resources mResources;
	
	/**
	 * Replaces the contents of the list given to the constructor instead of swapping the
	 * reference, so the adapter and the caller keep sharing one list. It does not call
	 * notifyDataSetChanged, so the caller must do so for the grid to redraw.
	 */
	public void setmList(List<MediaItem> mList) {
		if(this.mList!=null){
			this.mList.clear();
			this.mList.addAll(mList);
		}
	}
	
	
	private class ViewHolder{
		public FilterImageView imageView;
		public ImageButton ivPlay;
	}

	public AttentionGridAdapter(Context mContext,List<MediaItem> mList) {
		this.mContext = mContext;
		this.mList = mList;
		this.mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
		mResources=mContext.getResources();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final MediaItem mediaItem=mList.get(position);
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.auto_image,null);
			holder=new ViewHolder();
			holder.imageView=(FilterImageView) convertView.findViewById(R.id.iv_auto_play);
			holder.ivPlay=(ImageButton) convertView.findViewById(R.id.iv_play);
			//APP初始设计尺寸540像素(设计尺寸单位像素)，其中间隔为10像素，故动态计算出图片的显示尺寸
			int nWidth=mResources.getDimensionPixelSize(R.dimen.default_540PX);
			// Three cells share the design width minus 20 px of gaps. For a width of 540 px this
			// gives 520 / 3 = 173 px, and that one value sets both the cell height and the
			// requested thumbnail size.
			mImageWidth=(nWidth-20)/3;
			
			ViewGroup.LayoutParams params=holder.imageView.getLayoutParams();
			params.height=mImageWidth;
			params.width=ViewGroup.LayoutParams.FILL_PARENT;
			holder.imageView.setLayoutParams(params);
			
			params=holder.ivPlay.getLayoutParams();
			params.height=mImageWidth;
			params.width=ViewGroup.LayoutParams.FILL_PARENT;
			holder.ivPlay.setLayoutParams(params);
			
			
			
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Type 1 (image) hides the play button. Type 2 (video) shows it and binds a listener that
		// passes the image size and the SD and HD stream URLs to the video player.
		if(mediaItem.type==1){
			holder.ivPlay.setVisibility(View.GONE);
		}else if(mediaItem.type==2){
			holder.ivPlay.setVisibility(View.VISIBLE);
			holder.ivPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, VideoPlayerActivity.class);
					intent.putExtra("VIDEO_WIDTH", mediaItem.image.width);
					intent.putExtra("VIDEO_HEIGHT", mediaItem.image.height);
					intent.putExtra("NORMAL_VIDEO_URL", mediaItem.videourl.sd);
					intent.putExtra("HIGH_VIDEO_URL", mediaItem.videourl.hd);
					mContext.startActivity(intent);
				}
			});
		}
		
		
		//初始化UI
		final String imageUrl = SparkUtil.getFixedSizeUrl(mediaItem.image,mImageWidth,mImageWidth);
				
		// Images at least as large as the cell on both sides are cropped to fill it; smaller ones
		// are centered without scaling rather than stretched.
		if(mediaItem.image.width>=mImageWidth && mediaItem.image.height>=mImageWidth){
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}else{
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
		}
		
		holder.imageView.setTag(imageUrl);
		holder.imageView.setDefaultImageResId(R.drawable.default_post_11);
		holder.imageView.setErrorImageResId(R.drawable.default_post_11);
		holder.imageView.setImageUrl(imageUrl,mImageLoader);
		
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBigImage(mList,position);
			}
		});
		
		
		return convertView;
	}
	
	
	
	/**
	 * 显示大图片，视频项不计入图片列表，并据此修正选中位置
	 * @param mediaList
	 * @param position
	 */
	public void showBigImage(List<MediaItem> mediaList,int position){
		
		// The viewer receives only type 1 images, so the tapped index drops by one for each video
		// at or before it. For [image, video, image] with position 2, the list holds two images
		// and the index becomes 1, which is the third item.
		int nIndex = position;
		
		Intent intent=new Intent(mContext, ShowBigImageActivity.class);
		List<ImageModel> list=new ArrayList<ImageModel>();
		
		for(int i=0;i<mediaList.size();i++){
			MediaItem item=mediaList.get(i);
			if(item.type==1){
				list.add(item.image);
			}else if(item.type==2){
				if(i<=position){
					nIndex--;
				}
			}
		}
		String strList=JsonUtil.toJson(list);
		intent.putExtra("list", strList);
		intent.putExtra("position", nIndex);
		mContext.startActivity(intent);
		
	}
	
}
