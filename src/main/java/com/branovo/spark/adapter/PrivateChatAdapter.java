/*
 * Shows one conversation. Each row contains both a received and a sent layout, and only one is
 * shown, chosen by ismysend. Received messages show the sender's avatar and open the sender's
 * profile on tap. Sent messages use the message's own image, or the logged-in user's when it is
 * absent. setHead does the square avatar loading for both sides.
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
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.MessageItem;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.List;

/**
 * 与一个用户的私信对话: 收到的在 from 一侧, 自己发的在 to 一侧
 */
public class PrivateChatAdapter extends BaseAdapter {

	private Context mContext;
	private List<MessageItem> mList;
	private ImageLoader mImageLoader;
	private int mImageWidth;

	public PrivateChatAdapter(Context context, List<MessageItem> list) {
		mContext = context;
		mList = list;
		mImageLoader = VolleyUtil.getInstance(context).getImageLoader();
		mImageWidth = context.getResources().getDimensionPixelSize(R.dimen.default_110PX);
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.private_chat_item, null);
			holder = new ViewHolder();
			holder.from = convertView.findViewById(R.id.from);
			holder.to = convertView.findViewById(R.id.to);
			holder.time = (TextView) convertView.findViewById(R.id.textview2);
			// Both sides use the same child ids, image and content, so each is looked up inside
			// from and to separately.
			holder.fromImage = (FilterImageView) holder.from.findViewById(R.id.image);
			holder.fromContent = (TextView) holder.from.findViewById(R.id.content);
			holder.toImage = (FilterImageView) holder.to.findViewById(R.id.image);
			holder.toContent = (TextView) holder.to.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageItem item = mList.get(position);
		holder.time.setText(item.time);
		// Only 1 counts as sent by the user; any other value is shown as received.
		if (item.ismysend == 1) {
			// Both visibilities are set on every bind because a recycled row may last have shown
			// the other side.
			holder.from.setVisibility(View.GONE);
			holder.to.setVisibility(View.VISIBLE);
			// 本地刚发出的私信没有自己的头像, 用登录用户的
			ImageModel image = item.my.image != null ? item.my.image
					: SparkApplication.getInstance().getLoginUser(mContext).image;
			setHead(holder.toImage, image);
			holder.toContent.setText(item.content);
		} else {
			holder.to.setVisibility(View.GONE);
			holder.from.setVisibility(View.VISIBLE);
			setHead(holder.fromImage, item.user.image);
			// A new listener is set on every bind and captures this item, replacing the one a
			// recycled row had.
			holder.fromImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OtherPageActivity.class);
					intent.putExtra("userid", item.user.id);
					intent.putExtra("name", item.user.name);
					mContext.startActivity(intent);
				}
			});
			holder.fromContent.setText(item.content);
		}
		return convertView;
	}

	private void setHead(FilterImageView view, ImageModel image) {
		view.setErrorImageResId(R.drawable.default_head);
		view.setDefaultImageResId(R.drawable.default_head);
		// Passing the same size for width and height asks for a square avatar.
		view.setImageUrl(SparkUtil.getFixedSizeUrl(image, mImageWidth, mImageWidth), mImageLoader);
	}

	class ViewHolder {
		View from, to;
		TextView time, fromContent, toContent;
		FilterImageView fromImage, toImage;
	}
}
