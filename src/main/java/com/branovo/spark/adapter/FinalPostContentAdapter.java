/*
 * Binds a list of post resources to rows of one layout, post_content_item, where each row shows
 * one block of a post chosen by its type: text, image, video, external link, praise panel, admin
 * operation list or admin comment list. getView inflates the layout only when no recycled view is
 * given and caches its lookups in a ViewHolder. Each type case then shows its own sections and
 * hides the others, because a recycled row keeps whatever it last displayed. Spacing above a media
 * or text block depends on the type of the row before it. Images load through Volley's
 * ImageLoader, and taps open the video player, the big-image viewer, a browser or the praise list,
 * while the praise button reports through PraiseCallBack.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.branovo.spark.R;
import com.branovo.spark.activity.PostPraiseActivity;
import com.branovo.spark.activity.ShowBigImageActivity;
import com.branovo.spark.activity.VideoPlayerActivity;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.TopicListItem.PostResources;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;
import com.branovo.spark.view.SparkGridView;
import com.branovo.spark.view.SparkListView;

import java.util.List;

public class FinalPostContentAdapter extends BaseAdapter{
	
	/**
	 * Held by reference, not copied; getCount, getItem and getView read it directly, and getView
	 * also reads the previous entry to choose spacing.
	 */
	private List<TopicListItem.PostResources> mList;
	private Context mContext;
	private ImageLoader mImageLoader;
	private Resources mResources;
	/**
	 * Topic-level data for the praise row: total praise count, whether the user has praised and
	 * the thread id. It stays null with the first two constructors until setTopicItem is called.
	 */
	private TopicListItem mTopicItem;
	/**
	 * Optional; while null, a tap on the praise button does nothing.
	 */
	private PraiseCallBack mPraiseCallBack;
	/**
	 * Every image of the post, sent whole to the big-image viewer. It is null when the
	 * two-argument constructor is used.
	 */
	private List<ImageModel> mImageList;
	/**
	 * Target width for video thumbnails and the base width for scaling inline images: screen width
	 * minus the default_60PX dimension.
	 */
	private int mWidth;
	/**
	 * Video thumbnail height, screen width * 375 / 720 with integer division; a 1080 px wide
	 * screen gives 405000 / 720 = 562.
	 */
	private int mViewHight;
	/**
	 * Side of the square thumbnail requested for external links, from the default_170PX dimension.
	 */
	private int mOutImageWidth;
	
	/**
	 * Lets the host react when the user taps the praise button on a type 5 row; the adapter itself
	 * sends no request.
	 */
	public interface PraiseCallBack{
		public void praiseCallBack();	
	}
	
	public void setmPraiseCallBack(PraiseCallBack mPraiseCallBack) {
		this.mPraiseCallBack = mPraiseCallBack;
	}

	/**
	 * Leaves mImageList and mTopicItem null, so the image viewer launch and the topic praise
	 * header have no data.
	 */
	public FinalPostContentAdapter(Context mContext,
			List<PostResources> mList) {
		this.mContext = mContext;
		this.mList = mList;
		this.mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
		mResources = mContext.getResources();
	}
	
	/**
	 * Sets the image list for the big-image viewer but leaves mTopicItem null until setTopicItem.
	 */
	public FinalPostContentAdapter(Context mContext,
			List<PostResources> mList,List<ImageModel> imageList) {
		this.mContext = mContext;
		this.mList = mList;
		this.mImageList = imageList;
		this.mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
		mResources = mContext.getResources();
	}
	
	public FinalPostContentAdapter(Context mContext,
			List<PostResources> mList,List<ImageModel> imageList,TopicListItem topicItem) {
		this.mContext = mContext;
		this.mList = mList;
		this.mImageList = imageList;
		this.mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
		mResources = mContext.getResources();
		this.mTopicItem = topicItem;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * The position doubles as the id, so ids are stable only while the list order does not change.
	 */
	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PostResources postResources = mList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// These sizes depend only on the screen and resources, so they are refreshed when a
			// row is inflated and read later by the image, video and link cases.
			mWidth = mResources.getDisplayMetrics().widthPixels - mResources.getDimensionPixelSize(R.dimen.default_60PX);
			mViewHight = mResources.getDisplayMetrics().widthPixels * 375 / 720;
			mOutImageWidth = mResources.getDimensionPixelSize(R.dimen.default_170PX);
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.post_content_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_post_text = (TextView) convertView.findViewById(R.id.tv_post_text);
			viewHolder.iv_image_item = (FilterImageView) convertView.findViewById(R.id.iv_image_item);
			viewHolder.rl_post_video = (RelativeLayout) convertView.findViewById(R.id.rl_post_video);
			viewHolder.iv_video_item = (FilterImageView) convertView.findViewById(R.id.iv_video_item);
			viewHolder.iv_play = (ImageButton) convertView.findViewById(R.id.iv_play);
			viewHolder.tv_text_describe = (TextView) convertView.findViewById(R.id.tv_text_describe);
			viewHolder.tv_out_link_title = (TextView) convertView.findViewById(R.id.tv_out_link_title);
			viewHolder.ll_out_link_content = (LinearLayout) convertView.findViewById(R.id.ll_out_link_content);
			viewHolder.iv_out_link_img = (FilterImageView) convertView.findViewById(R.id.iv_out_link_img);
			viewHolder.tv_out_link_describe = (TextView) convertView.findViewById(R.id.tv_out_link_describe);
			viewHolder.top_15 = convertView.findViewById(R.id.top_15);
			viewHolder.top_20 = convertView.findViewById(R.id.top_20);
			viewHolder.ll_praise_people = (LinearLayout) convertView.findViewById(R.id.ll_praise_people);
			viewHolder.gv_praise = (SparkGridView) convertView.findViewById(R.id.gv_praise);
			viewHolder.praise_line = (RelativeLayout) convertView.findViewById(R.id.praise_line);
			viewHolder.praise_image = (ImageView) convertView.findViewById(R.id.praise_image);
			viewHolder.praise_text = (TextView) convertView.findViewById(R.id.praise_text);
			viewHolder.has_praise = (TextView) convertView.findViewById(R.id.has_praise);
			viewHolder.no_praise_tips = (TextView) convertView.findViewById(R.id.no_praise_tips);
			// The header is added only at inflation, because the list view is reused with the row;
			// adding it during binding would stack one more header on every rebind.
			View operHead = LayoutInflater.from(mContext).inflate(R.layout.final_praise_heard, null);
			viewHolder.ll_admin_oper = (LinearLayout) convertView.findViewById(R.id.ll_admin_oper);
			viewHolder.lv_operation = (SparkListView) convertView.findViewById(R.id.lv_operation);
			viewHolder.lv_operation.addHeaderView(operHead);
			viewHolder.ll_admin_comment = (LinearLayout) convertView.findViewById(R.id.ll_admin_comment);
			viewHolder.lv_admin_comment = (SparkListView) convertView.findViewById(R.id.lv_admin_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Type of the preceding row, or 0 for the first row, which therefore gets the same spacing
		// as a row that follows a non-text block.
		int nLastType = 0;
		if (position - 1 >= 0) {
			nLastType = mList.get(position - 1).type;
		}
		
		// Each case sets the visibility of the sections it uses and the ones it must hide, since a
		// recycled row may still show sections from another type.
		switch (postResources.type) {
			case 5:
				viewHolder.top_15.setVisibility(View.GONE);
				viewHolder.top_20.setVisibility(View.GONE);
				viewHolder.tv_post_text.setVisibility(View.GONE);
				viewHolder.rl_post_video.setVisibility(View.GONE);
				viewHolder.iv_image_item.setVisibility(View.GONE);
				viewHolder.tv_text_describe.setVisibility(View.GONE);
				viewHolder.tv_out_link_title.setVisibility(View.GONE);
				viewHolder.ll_out_link_content.setVisibility(View.GONE);
				viewHolder.ll_praise_people.setVisibility(View.VISIBLE);
				viewHolder.ll_admin_oper.setVisibility(View.GONE);
				viewHolder.ll_admin_comment.setVisibility(View.GONE);
				// With zero praise people the hint replaces both the count label and the avatar
				// grid.
				if (postResources.praisePeople.count == 0) {
					viewHolder.no_praise_tips.setVisibility(View.VISIBLE);
					viewHolder.has_praise.setVisibility(View.GONE);
					viewHolder.gv_praise.setVisibility(View.GONE);
					
				} else {
					viewHolder.no_praise_tips.setVisibility(View.GONE);
					if(mTopicItem != null){
						viewHolder.has_praise.setVisibility(View.VISIBLE);
						// The count label is capped, so 150 praises show as 99+ while 99 shows as
						// 99.
						if(mTopicItem.praisecount > 99){
							viewHolder.has_praise.setText("99+" + "人已赞");
						}else{
							viewHolder.has_praise.setText(mTopicItem.praisecount + "人已赞");
						}
						// Opens the full praise list for this thread, keyed by the topic id under
						// the extra threadid.
						viewHolder.has_praise.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,PostPraiseActivity.class);
								intent.putExtra("threadid", mTopicItem.id);
								mContext.startActivity(intent);
							}
						});
					}
					// A new grid adapter is built on every bind, fed with this resource's id and
					// its praise people.
					FinalPraiseGridAdapter praiseGridAdapter = new FinalPraiseGridAdapter(
							mContext, postResources.id, postResources.praisePeople);
					viewHolder.gv_praise.setAdapter(praiseGridAdapter);
					viewHolder.gv_praise.setVisibility(View.VISIBLE);
				}
				// ispraise 0 means the user has not praised yet; then, or with no topic set, the button is live.
				if(mTopicItem == null || mTopicItem.ispraise == 0){
					viewHolder.praise_image.setVisibility(View.VISIBLE);
					viewHolder.praise_text.setText("赞一下");
					viewHolder.praise_text.setTextColor(mContext.getResources().getColor(R.color.white));
					viewHolder.praise_line.setClickable(true);
					viewHolder.praise_line.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mPraiseCallBack != null){
								mPraiseCallBack.praiseCallBack();
							}
						}
					});
				}else{
					// The button is left inert and restyled as already praised; no listener is
					// needed because it is not clickable.
					viewHolder.praise_line.setClickable(false);
					viewHolder.praise_image.setVisibility(View.GONE);
					viewHolder.praise_text.setTextAppearance(mContext, R.style.textsize_16);
					viewHolder.praise_text.setText("已赞");
					viewHolder.praise_text.setTextColor(mContext.getResources().getColor(R.color.color_438adc));
				}
				break;
			case 6:
				viewHolder.top_15.setVisibility(View.GONE);
				viewHolder.top_20.setVisibility(View.GONE);
				viewHolder.tv_post_text.setVisibility(View.GONE);
				viewHolder.rl_post_video.setVisibility(View.GONE);
				viewHolder.iv_image_item.setVisibility(View.GONE);
				viewHolder.tv_text_describe.setVisibility(View.GONE);
				viewHolder.tv_out_link_title.setVisibility(View.GONE);
				viewHolder.ll_out_link_content.setVisibility(View.GONE);
				viewHolder.ll_praise_people.setVisibility(View.GONE);
				viewHolder.ll_admin_oper.setVisibility(View.VISIBLE);
				viewHolder.ll_admin_comment.setVisibility(View.GONE);
				// Type 6 shows only the operation list, with a fresh adapter over this resource's
				// admin operations on every bind.
				FinalOperationListAdapter operationAdapter = new FinalOperationListAdapter(
						mContext,postResources.adminOpera);
				viewHolder.lv_operation.setAdapter(operationAdapter);
				break;
			case 7:
				viewHolder.top_15.setVisibility(View.GONE);
				viewHolder.top_20.setVisibility(View.GONE);
				viewHolder.tv_post_text.setVisibility(View.GONE);
				viewHolder.rl_post_video.setVisibility(View.GONE);
				viewHolder.iv_image_item.setVisibility(View.GONE);
				viewHolder.tv_text_describe.setVisibility(View.GONE);
				viewHolder.tv_out_link_title.setVisibility(View.GONE);
				viewHolder.ll_out_link_content.setVisibility(View.GONE);
				viewHolder.ll_praise_people.setVisibility(View.GONE);
				viewHolder.ll_admin_oper.setVisibility(View.GONE);
				viewHolder.ll_admin_comment.setVisibility(View.VISIBLE);
				// Type 7 shows only the admin comment list, built from the list inside this
				// resource's adminComment.
				AdminCommentAdapter commentAdapter = new AdminCommentAdapter(
						mContext,postResources.adminComment.list);
				viewHolder.lv_admin_comment.setAdapter(commentAdapter);
				break;
				
			case 4: // 外链
				viewHolder.tv_post_text.setVisibility(View.GONE);
				viewHolder.iv_image_item.setVisibility(View.GONE);
				viewHolder.rl_post_video.setVisibility(View.GONE);
				viewHolder.tv_text_describe.setVisibility(View.GONE);
				viewHolder.tv_out_link_title.setVisibility(View.VISIBLE);
				viewHolder.ll_out_link_content.setVisibility(View.VISIBLE);
				viewHolder.iv_out_link_img.setVisibility(View.VISIBLE);
				viewHolder.tv_out_link_describe.setVisibility(View.VISIBLE);
				viewHolder.ll_praise_people.setVisibility(View.GONE);
				viewHolder.ll_admin_oper.setVisibility(View.GONE);
				viewHolder.ll_admin_comment.setVisibility(View.GONE);
				// A link block that follows a text block gets the smaller top_15 spacer; after
				// anything else, including at position 0, it gets top_20.
				if(nLastType == 1){
					viewHolder.top_15.setVisibility(View.VISIBLE);
					viewHolder.top_20.setVisibility(View.GONE);
				}else{
					viewHolder.top_15.setVisibility(View.GONE);
					viewHolder.top_20.setVisibility(View.VISIBLE);
				}
				
				viewHolder.tv_out_link_title.setText(postResources.title);
				// The title, the thumbnail and the content box each open the same URL in an
				// external viewer. FLAG_ACTIVITY_NEW_TASK lets the start work even when mContext
				// is not an Activity.
				viewHolder.tv_out_link_title.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(postResources.url);  
		                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		                mContext.startActivity(intent);
					}
				});
				
				
				String linkDescription = postResources.description;
				// An empty or null description falls back to the single_linke_text string
				// resource, so the link box never shows blank text.
				if (linkDescription != null && linkDescription.length() > 0) {
					viewHolder.tv_out_link_describe.setText(postResources.description);
				} else {
					viewHolder.tv_out_link_describe.setText(R.string.single_linke_text);
				}
				// Asks for a thumbnail of mOutImageWidth by mOutImageWidth; the same default image
				// is used while loading and on failure.
				String outPath = SparkUtil.getFixedSizeUrl(postResources.image,mOutImageWidth,mOutImageWidth);
				viewHolder.iv_out_link_img.setTag(outPath);
				viewHolder.iv_out_link_img.setErrorImageResId(R.drawable.default_post_11);
				viewHolder.iv_out_link_img.setDefaultImageResId(R.drawable.default_post_11);
				viewHolder.iv_out_link_img.setImageUrl(outPath, mImageLoader);
				
				viewHolder.iv_out_link_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(postResources.url);  
		                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		                mContext.startActivity(intent);
					}
				});
				viewHolder.ll_out_link_content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(postResources.url);  
		                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		                mContext.startActivity(intent);
					}
				});
				break;
			
			case 3: // 视频
				// 隐藏图片
				viewHolder.tv_post_text.setVisibility(View.GONE);
				viewHolder.iv_image_item.setVisibility(View.GONE);
				viewHolder.rl_post_video.setVisibility(View.VISIBLE);
				viewHolder.iv_video_item.setVisibility(View.VISIBLE);
				viewHolder.iv_play.setVisibility(View.VISIBLE);
				viewHolder.tv_out_link_title.setVisibility(View.GONE);
				viewHolder.ll_out_link_content.setVisibility(View.GONE);
				viewHolder.ll_praise_people.setVisibility(View.GONE);
				viewHolder.ll_admin_oper.setVisibility(View.GONE);
				viewHolder.ll_admin_comment.setVisibility(View.GONE);
				// The caption under the video shows only for a non-empty description and is hidden
				// otherwise.
				String videoDescription = postResources.description;
				if (videoDescription != null && videoDescription.length() > 0) {
					viewHolder.tv_text_describe.setVisibility(View.VISIBLE);
					viewHolder.tv_text_describe.setText(videoDescription);
				} else {
					viewHolder.tv_text_describe.setVisibility(View.GONE);
				}

				if(nLastType == 1){
					viewHolder.top_15.setVisibility(View.VISIBLE);
					viewHolder.top_20.setVisibility(View.GONE);
				}else{
					viewHolder.top_15.setVisibility(View.GONE);
					viewHolder.top_20.setVisibility(View.VISIBLE);
				}
				// The poster image is requested at mWidth by mViewHight, so it keeps the fixed
				// 720:375 frame whatever the video's real size.
				String strPath = SparkUtil.getFixedSizeUrl(postResources.image,mWidth,mViewHight);
				viewHolder.iv_video_item.setTag(strPath);
				viewHolder.iv_video_item.setErrorImageResId(R.drawable.default_post_32);
				viewHolder.iv_video_item.setDefaultImageResId(R.drawable.default_post_32);
				viewHolder.iv_video_item.setImageUrl(strPath, mImageLoader);
				// The play button and the poster both start the player with the standard and high
				// quality URLs plus the image size. They read videourl and image at tap time, not
				// at bind time.
				viewHolder.iv_play.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,VideoPlayerActivity.class);
						intent.putExtra("NORMAL_VIDEO_URL", postResources.videourl.sd);
						intent.putExtra("HIGH_VIDEO_URL", postResources.videourl.hd);
						intent.putExtra("VIDEO_WIDTH",postResources.image.width);
						intent.putExtra("VIDEO_HEIGHT",postResources.image.height);
						mContext.startActivity(intent);
					}
				});

				viewHolder.iv_video_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,VideoPlayerActivity.class);
						intent.putExtra("VIDEO_WIDTH",postResources.image.width);
						intent.putExtra("VIDEO_HEIGHT",postResources.image.height);
						intent.putExtra("NORMAL_VIDEO_URL", postResources.videourl.sd);
						intent.putExtra("HIGH_VIDEO_URL", postResources.videourl.hd);
						mContext.startActivity(intent);
					}
				});

				break;
			
			case 1: // 文字

				// Text rows put their content in tv_post_text, not in the caption view used by
				// images and videos.
				viewHolder.tv_post_text.setVisibility(View.VISIBLE);
				viewHolder.rl_post_video.setVisibility(View.GONE);
				viewHolder.iv_image_item.setVisibility(View.GONE);
				viewHolder.tv_text_describe.setVisibility(View.GONE);
				viewHolder.tv_out_link_title.setVisibility(View.GONE);
				viewHolder.ll_out_link_content.setVisibility(View.GONE);
				viewHolder.ll_praise_people.setVisibility(View.GONE);
				viewHolder.ll_admin_oper.setVisibility(View.GONE);
				viewHolder.ll_admin_comment.setVisibility(View.GONE);
				viewHolder.tv_post_text.setText(postResources.description);
				// Consecutive text rows get no spacer between them; a text row after anything
				// else, or at position 0, gets top_15.
				if(nLastType == 1){
					viewHolder.top_15.setVisibility(View.GONE);
					viewHolder.top_20.setVisibility(View.GONE);
				}else{
					viewHolder.top_15.setVisibility(View.VISIBLE);
					viewHolder.top_20.setVisibility(View.GONE);
				}
				break;
			case 2: // 图片
				// 隐藏视频
				viewHolder.tv_post_text.setVisibility(View.GONE);
				viewHolder.iv_image_item.setVisibility(View.VISIBLE);
				viewHolder.rl_post_video.setVisibility(View.GONE);
				viewHolder.iv_play.setVisibility(View.GONE);
				viewHolder.tv_out_link_title.setVisibility(View.GONE);
				viewHolder.ll_out_link_content.setVisibility(View.GONE);
				viewHolder.ll_praise_people.setVisibility(View.GONE);
				viewHolder.ll_admin_oper.setVisibility(View.GONE);
				viewHolder.ll_admin_comment.setVisibility(View.GONE);
				String imageDescription = postResources.description;
				if (imageDescription != null && imageDescription.length() > 0) {
					viewHolder.tv_text_describe.setVisibility(View.VISIBLE);
					viewHolder.tv_text_describe.setText(imageDescription);
				} else {
					viewHolder.tv_text_describe.setVisibility(View.GONE);
				}
				if(nLastType == 1){
					viewHolder.top_15.setVisibility(View.VISIBLE);
					viewHolder.top_20.setVisibility(View.GONE);
				}else{
					viewHolder.top_15.setVisibility(View.GONE);
					viewHolder.top_20.setVisibility(View.VISIBLE);
				}
				
				// With an unknown width or height the view wraps its content instead of reserving
				// a height.
				if (postResources.image.width == 0 || postResources.image.height == 0) {
					
					LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					viewHolder.iv_image_item.setScaleType(ScaleType.FIT_CENTER);
					param.gravity = Gravity.CENTER_HORIZONTAL;
					viewHolder.iv_image_item.setLayoutParams(param);
				} else {
					
					// xy[1] is the height for this image scaled to mWidth, and it becomes the
					// fixed row height so the list does not jump when the image arrives.
					int[] xy = SparkUtil.getRelativeWH(postResources.image, mWidth);
					if(postResources.image.width < 640){
						LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
								xy[1]);
						viewHolder.iv_image_item.setScaleType(ScaleType.FIT_CENTER);
						param.gravity = Gravity.CENTER_HORIZONTAL;
						viewHolder.iv_image_item.setLayoutParams(param);
					}else{
						LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
								xy[1]);
						viewHolder.iv_image_item.setScaleType(ScaleType.FIT_CENTER);
						param.gravity = Gravity.CENTER_HORIZONTAL;
						viewHolder.iv_image_item.setLayoutParams(param);
					}
				}
				// The line colour fills the reserved area until the image arrives.
				viewHolder.iv_image_item.setBackgroundColor(mResources.getColor(R.color.line));
				// Requests a copy uniformly scaled to 640 with a fixed suffix appended; the same
				// string is stored as the tag and used as the load URL.
				String imageUrl = SparkUtil.getUniformScaleUrl(postResources.image,640) 
				+ "|watermark/1/image/aHR0cDovL3B1YmxpYy54eHh4eGJicy5jb20vaW1hZ2VzL3dhdGVybWFyay5wbmc=";

				viewHolder.iv_image_item.setTag(imageUrl);
				viewHolder.iv_image_item.setIsAnimation(true);
				viewHolder.iv_image_item.setErrorImageResId(R.drawable.default_post_32);
				// While loading, the default image is an animation resource, and
				// setIsAnimation(true) on the view goes with that.
				viewHolder.iv_image_item.setDefaultImageResId(R.anim.progress_rotate_anim);
				viewHolder.iv_image_item.setImageUrl(imageUrl, mImageLoader);
				
				viewHolder.iv_image_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,ShowBigImageActivity.class);
						// Sends the whole image list as JSON together with this image's index.
						// indexOf relies on ImageModel's equals and yields -1 if the image is not
						// in mImageList.
						intent.putExtra("list", JsonUtil.toJson(mImageList));
						intent.putExtra("position", mImageList.indexOf(postResources.image));
						mContext.startActivity(intent);
					}
				});
				break;

			// Unknown types leave a recycled row's visibility and content exactly as they were.
			default:
				break;
		}

		return convertView;
	}
	
	/**
	 * Caches every view lookup for one row so rebinding a recycled row skips findViewById; it is
	 * stored as the row view's tag.
	 */
	private class ViewHolder{
		public FilterImageView iv_image_item;
		public TextView tv_text_describe;
		public TextView tv_post_text;
		public FilterImageView iv_video_item;
		public ImageButton iv_play;
		public TextView tv_out_link_title;
		public FilterImageView iv_out_link_img;
		public LinearLayout ll_out_link_content;
		public TextView tv_out_link_describe;
		public RelativeLayout rl_post_video;
		public View top_15;
		public View top_20;
		public LinearLayout ll_praise_people;
		public SparkGridView gv_praise;
		public TextView praise_text;
		public ImageView praise_image;
		public RelativeLayout praise_line;
		public TextView has_praise;
		public TextView no_praise_tips;
		public LinearLayout ll_admin_oper;
		public SparkListView lv_operation;
		public LinearLayout ll_admin_comment;
		public SparkListView lv_admin_comment;
	}
	
	/**
	 * Sets the topic used by the praise row; it takes effect the next time that row is bound.
	 */
	public void setTopicItem(TopicListItem topicItem){
		this.mTopicItem = topicItem;
	}

}
