/*
 * Lists admin comments on a post with avatar, name, time and text, reusing rows through a
 * ViewHolder kept in each row's tag. Avatars are requested at one square size taken from
 * default_110PX. Tapping the avatar or the name opens that commenter's profile.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.branovo.spark.R;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.model.CommentItem;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.List;

/**
 * 帖子详情的管理员点评列表
 */
public class AdminCommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommentItem> mList;
	private ImageLoader mImageLoader;
	private int mImageWidth;

	public AdminCommentAdapter(Context context, List<CommentItem> list) {
		mContext = context;
		mList = list;
		mImageLoader = VolleyUtil.getInstance(context).getImageLoader();
		// Used for both width and height, so every avatar URL asks for a square image.
		mImageWidth = context.getResources().getDimensionPixelSize(R.dimen.default_110PX);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return mList == null ? 0 : mList.size();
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
		// View lookups run only when a row is inflated; recycled rows get the holder back from
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.admin_comment_item, null);
			holder = new ViewHolder();
			holder.admin_head = (FilterImageView) convertView.findViewById(R.id.admin_head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommentItem item = mList.get(position);
		String url = SparkUtil.getFixedSizeUrl(item.user.image, mImageWidth, mImageWidth);
		// default_head is shown while loading and when loading fails.
		holder.admin_head.setErrorImageResId(R.drawable.default_head);
		holder.admin_head.setDefaultImageResId(R.drawable.default_head);
		holder.admin_head.setImageUrl(url, mImageLoader);
		holder.name.setText(item.user.name);
		holder.time.setText(item.time);
		holder.comment.setText(item.content);
		// 点头像或名字进入点评人主页
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OtherPageActivity.class);
				intent.putExtra("userid", item.user.id);
				intent.putExtra("name", item.user.name);
				mContext.startActivity(intent);
			}
		};
		holder.admin_head.setOnClickListener(listener);
		holder.name.setOnClickListener(listener);
		return convertView;
	}

	class ViewHolder {
		FilterImageView admin_head;
		TextView name, time, comment;
	}
}
