/*
 * Lists conversations, one row for each other user, with the avatar, name, time and latest message
 * text. getItem returns null for positions outside the list instead of throwing. Tapping the
 * avatar opens that user's profile.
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
import com.branovo.spark.model.MessageItem;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.List;

/**
 * 私信列表: 每个对方一行, 显示最后一条私信
 */
public class PrivateLetterAdapter extends BaseAdapter {

	private Context mContext;
	private List<MessageItem> mList;
	private ImageLoader mImageLoader;
	private int mImageWidth;

	public PrivateLetterAdapter(Context context, List<MessageItem> list) {
		mContext = context;
		mList = list;
		mImageLoader = VolleyUtil.getInstance(context).getImageLoader();
		mImageWidth = context.getResources().getDimensionPixelSize(R.dimen.default_110PX);
	}

	@Override
	public int getCount() {
		// Counts messages only; any extra footer row lies outside this range.
		return mList.size();
	}

	/** 越界(加载更多的底部)时为 null */
	@Override
	public Object getItem(int position) {
		// With 20 messages, position 19 gives the last message and position 20 gives null.
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.private_letter_item, null);
			holder = new ViewHolder();
			holder.image = (FilterImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.summary = (TextView) convertView.findViewById(R.id.summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageItem item = mList.get(position);
		// The avatar is requested square, with default_110PX used for both sides.
		String url = SparkUtil.getFixedSizeUrl(item.user.image, mImageWidth, mImageWidth);
		holder.image.setErrorImageResId(R.drawable.default_head);
		holder.image.setDefaultImageResId(R.drawable.default_head);
		holder.image.setImageUrl(url, mImageLoader);
		// The listener is rebuilt on every bind so a recycled row opens the right user; only the
		// avatar gets one here, so row taps are left to the list.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OtherPageActivity.class);
				intent.putExtra("userid", item.user.id);
				intent.putExtra("name", item.user.name);
				mContext.startActivity(intent);
			}
		});
		holder.name.setText(item.user.name);
		holder.time.setText(item.time);
		holder.summary.setText(item.content);
		return convertView;
	}

	class ViewHolder {
		FilterImageView image;
		TextView name, time, summary;
	}
}
