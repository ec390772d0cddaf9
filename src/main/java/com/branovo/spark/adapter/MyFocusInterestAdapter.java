/*
 * Binds each topic in the list to a row with a cover image, an essence mark, the title, up to two
 * interest tags, the comment count and the author's avatar and name. Tapping the row or the cover
 * opens the post detail screen with the topic's id, and tapping the avatar or the name opens the
 * author's page. Views are looked up once per inflated row and kept in a ViewHolder. Each bind of
 * a non-null item overwrites the texts, images and listeners from one TopicListItem.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.branovo.spark.R;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;
import com.branovo.spark.view.roundimageview.RoundedImageView;

import java.util.List;

public class MyFocusInterestAdapter extends BaseAdapter {

	private Context mContext;

	private List<TopicListItem> mList;

	private ImageLoader mImageLoader;

	private int mWidth;

	private int mHeight;

	public MyFocusInterestAdapter(Context context, List<TopicListItem> list) {
		mContext = context;
		mList = list;

		// One image loader, taken from VolleyUtil when the adapter is built, serves every cover
		// and avatar.
		mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();

		// Both sides come from the same dimension, so the cover is requested as a square of mWidth
		// by mHeight pixels.
		mWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.default_193PX);

		mHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.default_193PX);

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

		// 缓存得到的对象
		ViewHolder holder;

		if (convertView == null) {
			// 一个item一个holder，定义一个ViewHolder里面有按钮，有文字，有图片，如下
			holder = new ViewHolder();
			// 分配布局
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myfocus_interest_item, null);
			holder.parent = (RelativeLayout) convertView
					.findViewById(R.id.parent);
			holder.image = (FilterImageView) convertView.findViewById(R.id.image);
			holder.image_essence = (ImageView) convertView.findViewById(R.id.image_essence);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.interest_text1 = (TextView) convertView
					.findViewById(R.id.interest_text1);
			holder.interest_text2 = (TextView) convertView
					.findViewById(R.id.interest_text2);
			holder.comment_text = (TextView) convertView
					.findViewById(R.id.comment_text);
			holder.user_image = (RoundedImageView) convertView
					.findViewById(R.id.user_image);
			holder.username_text = (TextView) convertView
					.findViewById(R.id.username_text);

			// 缓存数据
			convertView.setTag(holder);
		} else {
			// 得到缓存过holder
			holder = (ViewHolder) convertView.getTag();
		}
		final TopicListItem item = mList.get(position);
		// A null item skips all binding, so a recycled row keeps the content and listeners of the
		// topic it showed before.
		if(item != null){
			if(item.image != null){
                String imgUrl = SparkUtil.getFixedSizeUrl(item.image, mWidth, mHeight);

                // Example: with a 200-pixel slot, a 400 by 300 image is cropped to fill it, while
                // a 150 by 300 image fits whole inside it.
                if(item.image.width > mWidth && item.image.height > mHeight){
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else{
                    holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                holder.image.setTag(imgUrl);
                // The text-only placeholder shows while the cover loads and stays if the load
                // fails.
                holder.image.setDefaultImageResId(R.drawable.only_txt_193_129);
                holder.image.setErrorImageResId(R.drawable.only_txt_193_129);
                holder.image.setImageUrl(imgUrl, mImageLoader);

                holder.image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 跳转至详情
                        Intent intent = new Intent(mContext,FinalPagePostActivity.class);
                        intent.putExtra("threadid", item.id);
                        mContext.startActivity(intent);
                    }
                });
            }else{
                // Without a cover image, a null URL clears the view and the listener is removed,
                // so a recycled row cannot open the topic it showed earlier.
                holder.image.setImageUrl(null, mImageLoader);
                holder.image.setOnClickListener(null);
                holder.image.setClickable(false);
            }
			// The whole row opens the same detail screen as the cover.
			holder.parent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // 跳转至详情
                    Intent intent = new Intent(mContext,FinalPagePostActivity.class);
                    intent.putExtra("threadid", item.id);
                    mContext.startActivity(intent);
				}

			});

			// Only 0 hides the essence mark, and any other value shows it.
			if(item.isessence == 0){
				holder.image_essence.setVisibility(View.GONE);
			}else{
				holder.image_essence.setVisibility(View.VISIBLE);
			}
			holder.title.setText(item.title);
			
			// The first interest always goes into the first text, and the second shows only when
			// there is one. With no interests, the first text is cleared and the second hidden.
			if(item.interest != null && item.interest.list!=null && item.interest.list.size()>0){
				holder.interest_text1.setText(item.interest.list.get(0).name);
				if(item.interest.list.size()>1){
					holder.interest_text2.setVisibility(View.VISIBLE);
					holder.interest_text2.setText(item.interest.list.get(1).name);
				}else{
					holder.interest_text2.setVisibility(View.GONE);
				}
			}else{
				holder.interest_text1.setText("");
				holder.interest_text2.setVisibility(View.GONE);
			}
			
			// Concatenating with an empty string turns the count into text, because
			// TextView.setText with an int reads it as a string resource id.
			holder.comment_text.setText(item.commentcount+"");
			// item.user is dereferenced without a check here and below, so each non-null item
			// needs a user.
			String url = SparkUtil.getFixedSizeUrl(item.user.image,
					mContext.getResources().getDimensionPixelOffset(
							R.dimen.default_35PX),
					mContext.getResources().getDimensionPixelOffset(
							R.dimen.default_35PX));

			holder.user_image.setTag(url);
			// The avatar is requested at default_35PX on each side, with the default head as the
			// placeholder and as the image on failure.
			holder.user_image.setDefaultImageResId(R.drawable.default_head);
			holder.user_image.setErrorImageResId(R.drawable.default_head);
			holder.user_image.setImageUrl(url, mImageLoader);
			// The avatar and the name both start the author's page with the same userid and name
			// extras.
			holder.user_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,OtherPageActivity.class);
					intent.putExtra("userid", item.user.id);
					intent.putExtra("name", item.user.name);
					mContext.startActivity(intent);
				}
			});

			holder.username_text.setText(item.user.name);

			holder.username_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext,OtherPageActivity.class);
					intent.putExtra("userid", item.user.id);
					intent.putExtra("name", item.user.name);
					mContext.startActivity(intent);
				}
			});
		}


		return convertView;
	}

	public class ViewHolder {

		// 一个item一个holder，定义一个ViewHolder里面有按钮，有文字，有图片，如下
		public RelativeLayout parent;
		public FilterImageView image;
		public ImageView image_essence;
		public TextView title;
		public TextView interest_text1;
		public TextView interest_text2;
		public TextView username_text;
		public TextView comment_text;
		public RoundedImageView user_image;
	}
}
