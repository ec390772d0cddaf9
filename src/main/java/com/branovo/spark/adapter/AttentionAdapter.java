/*
 * Binds a list of posts to list rows, each showing the author's avatar and name, time, click
 * count, media, an optional outside link, a description and collect, comment and praise controls.
 * getView reuses an inflated row through a ViewHolder kept as the view's tag, then resets
 * visibilities and listeners for the item at that position so a recycled row opens the right post.
 * The media area depends on counts: more than one item goes into a grid capped at nine, one item
 * shows either a single photo or a video thumbnail, and zero hides the area. Praise and collect
 * send requests through the application's httpRequest and change the shared TopicListItem only
 * when the checked response carries code 1. Taps start the post, profile, comment, image viewer
 * and video player activities, or the browser.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.activity.PostCommentActivity;
import com.branovo.spark.activity.ShowBigImageActivity;
import com.branovo.spark.activity.VideoPlayerActivity;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.MediaItem;
import com.branovo.spark.model.OutsideVideo;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.UniversalModel;
import com.branovo.spark.model.User;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;
import com.branovo.spark.view.SparkGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is held by reference, so changes that clickPraise or the collect listener make to its
 * items show up the next time a row is bound.
 */
public class AttentionAdapter extends BaseAdapter {
	private Context mContext;
	private List<TopicListItem> mList;
	private ImageLoader mImageLoader;
	private Resources mResources;
	/**
	 * Replaced by a new grid adapter each time a row with more than one media item is bound, so it
	 * only ever refers to the last grid set up.
	 */
	private AttentionGridAdapter mAdapter;

	public AttentionAdapter(Context context, List<TopicListItem> list) {
		mList = list;
		mContext = context;
		// One Volley ImageLoader, taken from the VolleyUtil singleton, loads every network image
		// in the rows.
		mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
		mResources = mContext.getResources();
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
		// The id is the row position, not the post id; the post id travels in intents as
		// "threadid".
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TopicListItem topicListItem = mList.get(position);
		ViewHolder holder;
		// Rows are inflated and their child views looked up only when there is no recycled view;
		// otherwise the holder from the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.attention_list_item, null);
			holder = new ViewHolder();
			holder.rl_parent = (RelativeLayout) convertView
					.findViewById(R.id.rl_parent);
			holder.iv_user_photo = (FilterImageView) convertView
					.findViewById(R.id.iv_user_photo);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_creat_time = (TextView) convertView
					.findViewById(R.id.tv_creat_time);
			holder.tv_click_num = (TextView) convertView
					.findViewById(R.id.tv_click_num);
			holder.tv_description = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.sparkGridView = (SparkGridView) convertView
					.findViewById(R.id.sg_image_grid);
			holder.btSeePost = (Button) convertView
					.findViewById(R.id.bt_see_post);
			holder.videView = (RelativeLayout) convertView
					.findViewById(R.id.videView);
			holder.singleVideoView = (RelativeLayout) convertView.findViewById(R.id.singleVideoView);
			holder.iv_video_image = (FilterImageView) convertView
					.findViewById(R.id.iv_video_image);
			holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
			holder.singleImage = (FilterImageView) convertView.findViewById(R.id.singleImage);
			
			//单张外链
			holder.single_linke_line = (RelativeLayout) convertView
					.findViewById(R.id.single_linke_line);
			holder.single_linke_image = (FilterImageView) convertView
					.findViewById(R.id.single_linke_image);
			holder.single_linke_text = (TextView) convertView
					.findViewById(R.id.single_linke_text);
			
			holder.ll_collect = (LinearLayout) convertView
					.findViewById(R.id.ll_collect);
			holder.cb_collect = (CheckBox) convertView
					.findViewById(R.id.cb_collect);

			holder.ll_comment = (LinearLayout) convertView
					.findViewById(R.id.ll_comment);
			holder.tv_comment_count = (TextView) convertView
					.findViewById(R.id.tv_comment_count);

			holder.ll_praise = (LinearLayout) convertView
					.findViewById(R.id.ll_praise);
			holder.tv_praise_count = (TextView) convertView
					.findViewById(R.id.tv_praise_count);

			// Storing the holder as the tag is what lets the else branch skip the findViewById
			// calls on later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners are attached again on each bind because they capture this position's
		// topicListItem; a listener left from an earlier bind would open that older post.
		holder.rl_parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						FinalPagePostActivity.class);
				intent.putExtra("threadid", topicListItem.id);
				mContext.startActivity(intent);
			}
		});

		User user = topicListItem.user;
		// The avatar URL asks for a square image of the default_80PX pixel size, via
		// getFixedSizeUrl.
		int dimen = mResources.getDimensionPixelSize(R.dimen.default_80PX);
		String strHeadImage = SparkUtil.getFixedSizeUrl(user.image, dimen,
				dimen);
		holder.iv_user_photo.setTag(strHeadImage);
		// Error and placeholder drawables are set before setImageUrl, so a missing or failing
		// avatar shows default_head.
		holder.iv_user_photo.setErrorImageResId(R.drawable.default_head);
		holder.iv_user_photo.setDefaultImageResId(R.drawable.default_head);
		holder.iv_user_photo.setImageUrl(strHeadImage, mImageLoader);
		// Both the avatar and the name open OtherPageActivity with the author's id and name.
		holder.iv_user_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						OtherPageActivity.class);
				intent.putExtra("userid", user.id);
				intent.putExtra("name", user.name);
				mContext.startActivity(intent);
			}
		});
		holder.tv_user_name.setText(user.name);
		holder.tv_user_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						OtherPageActivity.class);
				intent.putExtra("userid", user.id);
				intent.putExtra("name", user.name);
				mContext.startActivity(intent);
			}
		});
		holder.tv_creat_time.setText(topicListItem.time);
		// Concatenation turns the count into a String; passing an int to setText would be read as
		// a string resource id.
		holder.tv_click_num.setText(topicListItem.cilckcount + "");

		final UniversalModel<MediaItem> mediaModel = topicListItem.media;
		int mediaCount = mediaModel.count;
		// The layout is chosen from mediaModel.count, not from the list's size.
		if (mediaCount > 1) {
			holder.videView.setVisibility(View.VISIBLE);
			holder.singleImage.setVisibility(View.GONE);
			holder.singleVideoView.setVisibility(View.GONE);
			holder.sparkGridView.setVisibility(View.VISIBLE);
			List<MediaItem> list = new ArrayList<MediaItem>();
			// The grid shows at most nine items: a list of 12 gives its first 9, and a null list
			// gives an empty grid.
			if (mediaModel.list != null && mediaModel.list.size() <= 9) {
				list.addAll(mediaModel.list);
			} else if (mediaModel.list != null && mediaModel.list.size() > 9) {
				list.addAll(mediaModel.list.subList(0, 9));
			}
			mAdapter = new AttentionGridAdapter(mContext, list);

			holder.sparkGridView.setAdapter(mAdapter);
			holder.sparkGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 indexes the capped list, which matches the full mediaModel.list for the
					// first nine, so the full list can be passed to showBigImage with the same
					// index.
					MediaItem item = list.get(arg2);
					// Type 1 opens the image viewer; any other type goes to the video player with
					// the cover's size and the sd and hd URLs.
					if (item.type == 1) {
						AttentionAdapter.this
								.showBigImage(
										mediaModel.list,
										arg2);
					} else {
						Intent intent = new Intent(mContext,
								VideoPlayerActivity.class);
						intent.putExtra("VIDEO_WIDTH", item.image.width);
						intent.putExtra("VIDEO_HEIGHT", item.image.height);
						intent.putExtra("NORMAL_VIDEO_URL", item.videourl.sd);
						intent.putExtra("HIGH_VIDEO_URL", item.videourl.hd);
						mContext.startActivity(intent);
					}
				}
			});
		} else if (mediaCount == 1) {
			holder.videView.setVisibility(View.VISIBLE);
			holder.sparkGridView.setVisibility(View.GONE);
			// With one media item, photocount decides a single photo and videocount a video
			// thumbnail.
			if(mediaModel.photocount == 1){
				holder.singleImage.setVisibility(View.VISIBLE);
				holder.singleVideoView.setVisibility(View.GONE);
				int imageWidth = mResources
						.getDimensionPixelSize(R.dimen.default_440PX);

				int imageHeight = mResources
						.getDimensionPixelSize(R.dimen.default_390PX);
				// The single photo is scaled to fit within the default_440PX by default_390PX box,
				// unlike the fixed square sizes used for avatar and thumbnails.
				String photoUrl = SparkUtil.getAtMostScaleUrl(mediaModel.list
						.get(0).image, imageWidth, imageHeight);
				holder.singleImage.setTag(photoUrl);
				holder.singleImage.setErrorImageResId(R.drawable.default_post_11);
				holder.singleImage.setDefaultImageResId(R.drawable.default_post_11);
				holder.singleImage.setImageUrl(photoUrl,
						mImageLoader);
				
				holder.singleImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The item is read from the list when the tap happens, at index 0, the
						// only item in this branch.
						MediaItem item = mediaModel.list.get(0);
						if (item.type == 1) {
							AttentionAdapter.this
									.showBigImage(
											mediaModel.list,
											0);
						} else {
							Intent intent = new Intent(mContext,
									VideoPlayerActivity.class);
							intent.putExtra("VIDEO_WIDTH", item.image.width);
							intent.putExtra("VIDEO_HEIGHT", item.image.height);
							intent.putExtra("NORMAL_VIDEO_URL",
									item.videourl.sd);
							intent.putExtra("HIGH_VIDEO_URL", item.videourl.hd);
							mContext.startActivity(intent);
						}
					}
				});
			}else if(mediaModel.videocount == 1){
				holder.singleImage.setVisibility(View.GONE);
				holder.singleVideoView.setVisibility(View.VISIBLE);
				holder.iv_play.setVisibility(View.VISIBLE);
				int videoImageSize = mResources
						.getDimensionPixelSize(R.dimen.default_250PX);
				String strVideoImage = SparkUtil.getFixedSizeUrl(mediaModel.list
						.get(0).image, videoImageSize, videoImageSize);
				holder.iv_video_image.setTag(strVideoImage);
				holder.iv_video_image.setErrorImageResId(R.drawable.default_post_11);
				holder.iv_video_image.setDefaultImageResId(R.drawable.default_post_11);
				holder.iv_video_image.setImageUrl(strVideoImage, mImageLoader);
				holder.iv_play.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MediaItem item = mediaModel.list.get(0);
						// Only a type 2 item starts the player; a tap on an item of another type
						// does nothing.
						if (item.type == 2) {
							Intent intent = new Intent(mContext,
									VideoPlayerActivity.class);
							intent.putExtra("VIDEO_WIDTH", item.image.width);
							intent.putExtra("VIDEO_HEIGHT", item.image.height);
							intent.putExtra("NORMAL_VIDEO_URL",
									item.videourl.sd);
							intent.putExtra("HIGH_VIDEO_URL", item.videourl.hd);
							mContext.startActivity(intent);
						}
					}
				});
				
				// The thumbnail and the play icon start the same player.
				holder.iv_video_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MediaItem item = mediaModel.list.get(0);
						if (item.type == 2) {
							Intent intent = new Intent(mContext,
									VideoPlayerActivity.class);
							intent.putExtra("VIDEO_WIDTH", item.image.width);
							intent.putExtra("VIDEO_HEIGHT", item.image.height);
							intent.putExtra("NORMAL_VIDEO_URL",
									item.videourl.sd);
							intent.putExtra("HIGH_VIDEO_URL", item.videourl.hd);
							mContext.startActivity(intent);
						}
					}
				});
			}
		} else {
			// A count of zero or less hides the whole media container.
			holder.videView.setVisibility(View.GONE);
		}

		String strDescription = topicListItem.description;
		
		final UniversalModel<OutsideVideo> videoModel =
				 topicListItem.outsidevideo;
		int videoCount = videoModel.count;
		
		// The outside-link card appears only for exactly one outside video and no media: count 1
		// with mediaCount 2 hides it, as do counts above 1 or of 0.
		if (videoCount > 1) {
			holder.single_linke_line.setVisibility(View.GONE);
		}	else if(videoCount == 1 && mediaCount >= 1) {
			holder.single_linke_line.setVisibility(View.GONE);
		}	else if(videoCount == 1 && mediaCount == 0) {//有且仅一张外链图片
			holder.single_linke_line.setVisibility(View.VISIBLE);
			final OutsideVideo outsideVideo = videoModel.list.get(0);
			int linkImageSize = mResources.getDimensionPixelSize(R.dimen.default_170PX);
			String strVideoImage = SparkUtil.getFixedSizeUrl(outsideVideo.image,
					linkImageSize, linkImageSize);
			holder.single_linke_image.setTag(strVideoImage);
			holder.single_linke_image.setErrorImageResId(R.drawable.default_post_11);
			holder.single_linke_image.setDefaultImageResId(R.drawable.default_post_11);
			holder.single_linke_image.setImageUrl(strVideoImage, mImageLoader);
			holder.single_linke_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The link opens with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets this start from
					// a Context that may not be an Activity.
					Uri web = Uri.parse(outsideVideo.url);
					  Intent intent = new Intent(Intent.ACTION_VIEW,web);
					  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  mContext.startActivity(intent);
				}
			});
			String strDes = outsideVideo.description;
			// A null or empty description falls back to the single_linke_text string resource.
			if(strDes != null && strDes.length() > 0){
				holder.single_linke_text.setText(strDes);
			}else{
				holder.single_linke_text.setText(R.string.single_linke_text);
			}
			
			holder.single_linke_text.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri web = Uri.parse(outsideVideo.url);
					  Intent intent = new Intent(Intent.ACTION_VIEW,web);
					  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  mContext.startActivity(intent);
				}
			});
			
		}else {
			holder.single_linke_line.setVisibility(View.GONE);
		}
		
		List<OutsideVideo> outsideList = videoModel.list;
		// The description is styled against the full outside-video list whatever its count, so
		// links in the text get their colour even when the card is hidden.
		SparkUtil.changeOutLinkColor(holder.tv_description,
				strDescription, outsideList, mContext);
		

		// The button, the description and the whole row (rl_parent) all open FinalPagePostActivity
		// with the post id.
		holder.btSeePost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						FinalPagePostActivity.class);
				intent.putExtra("threadid", topicListItem.id);
				mContext.startActivity(intent);
			}
		});

		holder.tv_description.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						FinalPagePostActivity.class);
				intent.putExtra("threadid", topicListItem.id);
				mContext.startActivity(intent);
			}
		});

		// isfavorite 1 means checked; the post id goes into the checkbox tag so the collect
		// callback can tell whether the row still shows the same post.
		holder.cb_collect.setChecked(topicListItem.isfavorite == 1);
		holder.cb_collect.setTag(topicListItem.id);
		// A new listener per bind carries this row's checkbox and this position's item.
		holder.ll_collect.setOnClickListener(new OnclickListenerCollect(
				holder.cb_collect, topicListItem));

		holder.ll_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PostCommentActivity.class);
				intent.putExtra("threadid", topicListItem.id);
				mContext.startActivity(intent);
			}
		});

		holder.tv_comment_count.setText(topicListItem.commentcount + "");
		holder.tv_praise_count.setText(topicListItem.praisecount + "");

		holder.ll_praise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the item is already praised a toast is shown and no request is sent.
				if (topicListItem.ispraise == 1) {
					AbToastUtil.showToast(mContext, "此帖您已经赞过了！");
				} else {
					clickPraise(topicListItem);
				}
			}
		});
		return convertView;
	}

	/**
	 * An id of 0 is taken as missing, so no request is sent; otherwise the post id is sent to
	 * "thread/clickpraise/".
	 */
	private void clickPraise(final TopicListItem item) {
		if (item.id == 0) {
			AbToastUtil.showToast(mContext, "获取帖子id出错，请稍后重试");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("threadid", item.id);

		SparkApplication.getInstance().httpRequest("thread/clickpraise/",
				map, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onFinish() {
						
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(mContext, "点赞失败，请稍后重试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil
									.checkResponse(content);
							if (strResult != null) {
								JSONObject json = new JSONObject(strResult);
								int code = json.getInt("code");
								// Code 1 marks the item praised and adds one to its count locally;
								// -10 means already praised, and other codes, a null checked
								// response or bad JSON leave the item unchanged and show a failure
								// toast.
								if (code == 1) {
									item.ispraise = 1;
									item.praisecount = item.praisecount + 1;
									// No view reference is held here, so the new count reaches the
									// screen by redrawing the bound rows.
									notifyDataSetChanged();
								} else if(code == -10){
									AbToastUtil.showToast(mContext, "您已经赞过了");
								}else{
									AbToastUtil.showToast(mContext, "点赞失败，请稍后重试");
								}
							} else {
								AbToastUtil.showToast(mContext, "点赞失败，请稍后重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AbToastUtil.showToast(mContext, "点赞失败，请稍后重试");
						}
					}
				});
	}

	/**
	 * Builds the list of type 1 images and maps nIndex into it; with types [1,2,1,1] and nIndex 2,
	 * the list has three images and the video at 1 lowers position to 1, the second image, which
	 * is mediaList[2]. Items of other types are neither added nor counted.
	 */
	public void showBigImage(List<MediaItem> mediaList, int nIndex) {

		Intent intent = new Intent(mContext, ShowBigImageActivity.class);
		List<ImageModel> list = new ArrayList<ImageModel>();
		int position = nIndex;
		// Videos up to the clicked item shift its index in the image-only list
		for (int i = 0; i < mediaList.size(); i++) {
			MediaItem item = mediaList.get(i);
			if (item.type == 1) {
				list.add(item.image);
			} else if(item.type == 2){
				if(i <= nIndex){
					position--;
				}
			}
		}
		// The images go to the viewer as a JSON string under "list", together with the mapped
		// "position".
		String jsonList = JsonUtil.toJson(list);
		intent.putExtra("list", jsonList);
		intent.putExtra("position", position);
		mContext.startActivity(intent);
	}

	/**
	 * Toggles the post's favorite state: type 1 asks to add and 0 to remove, chosen from the
	 * item's state when the tap happens.
	 */
	class OnclickListenerCollect implements OnClickListener {
		private CheckBox mCheckBox;
		private TopicListItem mItem;

		public OnclickListenerCollect(CheckBox cb_collect, TopicListItem item) {
			mCheckBox = cb_collect;
			mItem = item;
		}

		@Override
		public void onClick(View v) {

			int nType = 1;
			if (mItem.isfavorite == 1) {
				nType = 0;
			}

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("threadid", mItem.id);
			map.put("type", nType);
			// A final copy of the requested type lets the anonymous callback set or restore the
			// item from the request, not from whatever the item holds by then.
			final int requestedType = nType;
			SparkApplication.getInstance().httpRequest("thread/favorite/", map,
					new AbStringHttpResponseListener() {

						@Override
						public void onStart() {
							
						}

						@Override
						public void onFinish() {
							
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							// A transport failure only shows a toast; the item and checkbox keep
							// their current state.
							AbToastUtil.showToast(mContext, "您收藏<"
									+ mItem.title + ">失败，请重试！");
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								String strResult = SparkUtil
										.checkResponse(content);
								if (strResult != null) {
									JSONObject json = new JSONObject(strResult);
									int code = json.getInt("code");
									if (code == 1) {
										// The item changes only after the server confirms with
										// code 1, and the checkbox is set only if its tag still
										// holds this post's id.
										mItem.isfavorite = requestedType;

										// The row may have been recycled for another thread
										if (mCheckBox.getTag().toString().trim().equals(mItem.id + "")) {
											mCheckBox.setChecked(requestedType == 1);
										}
									} else if (code == 0 || code == -1) {
										favoriteFailed();
									}
								} else {
									favoriteFailed();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								favoriteFailed();
							}
						}

						/**
						 * The item goes back to its old state, and so does the box while the row
						 * still shows this thread; a toast says the request failed.
						 */
						private void favoriteFailed() {
							mItem.isfavorite = (requestedType == 1) ? 0 : 1;
							if (mCheckBox.getTag().toString().trim().equals(mItem.id + "")) {
								mCheckBox.setChecked(requestedType != 1);
							}
							AbToastUtil.showToast(mContext, "您收藏<"
									+ mItem.title + ">失败，请重试！");
						}
					});
		}

	}
	
	/**
	 * Caches the child views of one row so that rebinding a recycled row needs no more lookups;
	 * all fields are filled once, when the row is inflated.
	 */
	private class ViewHolder {
		public RelativeLayout rl_parent;
		public FilterImageView iv_user_photo;
		public TextView tv_user_name;
		public TextView tv_creat_time;
		public TextView tv_click_num;
		public TextView tv_description;
		public SparkGridView sparkGridView;
		public Button btSeePost;
		public RelativeLayout videView;
		public RelativeLayout singleVideoView;
		private FilterImageView iv_video_image;
		private ImageView iv_play;
		public CheckBox cb_collect;
		public LinearLayout ll_collect;
		public LinearLayout ll_comment;
		public TextView tv_comment_count;
		public LinearLayout ll_praise;
		public TextView tv_praise_count;
		public RelativeLayout single_linke_line;
		public FilterImageView single_linke_image;
		public TextView single_linke_text;
		public FilterImageView singleImage;
		
	}
}
