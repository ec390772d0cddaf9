/*
 * Feeds a ListView with rows saying that a user praised a post, where each PraiseItem's nested
 * topicItem supplies the poster's name, time, title, description and avatar. getView inflates the
 * row layout once per recycled view and caches its children in a ViewHolder stored as the view
 * tag. It then binds the item at the position. Tapping the post area opens FinalPagePostActivity
 * with the topic id, and tapping the avatar opens OtherPageActivity with the user's id and name.
 * The adapter reads the caller's list directly, so the caller changes that list and then notifies
 * the adapter.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.branovo.spark.R;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.model.PraiseItem;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.ArrayList;
import java.util.List;

public class PraiseAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * The constructor overwrites this with the list it is given, holding it by reference rather
	 * than copying it.
	 */
	private List<PraiseItem> mList = new ArrayList<PraiseItem>();
	private ImageLoader mImageLoader;
	private Resources mResources;
	/**
	 * Avatar edge in pixels, read once from a dimension resource and used as both width and height
	 * of the requested image.
	 */
	private int mImageWidth;

	public PraiseAdapter(Context con,List<PraiseItem> list) {
		mContext = con;
		mList = list;
		mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
		mResources = mContext.getResources();
		mImageWidth = mResources.getDimensionPixelSize(R.dimen.default_110PX);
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
		// Row ids are positions, so they shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_praise_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.imageView = (FilterImageView) convertView.findViewById(R.id.imageView);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.post_title = (TextView) convertView.findViewById(R.id.post_title);
			holder.post_summary = (TextView) convertView.findViewById(R.id.post_summary);
			holder.textView3 = (TextView) convertView.findViewById(R.id.textView3);
			holder.rl_post = (RelativeLayout) convertView.findViewById(R.id.rl_post);
			holder.topdivider = convertView.findViewById(R.id.topdivider);
			// Keeping the holder on the view's tag lets a recycled row skip the findViewById
			// lookups.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listeners below can capture it. Each bind installs fresh
		// listeners, so a recycled row opens the post and user of the item it now shows.
		final PraiseItem item = mList.get(position);
		if (item != null) {
			holder.name.setText(item.topicItem.user.name);
			holder.time.setText(item.topicItem.time);
			holder.post_title.setText(item.topicItem.title);
			holder.post_summary.setText(item.topicItem.description);
			// A fixed caption, the same on every bound row.
			holder.textView3.setText("赞了这个帖子");
			// Requests an avatar URL sized as a square of mImageWidth pixels on each side.
			String userLogo = SparkUtil.getFixedSizeUrl(item.topicItem.user.image, mImageWidth, mImageWidth);
			holder.imageView.setTag(userLogo);
			holder.imageView.setErrorImageResId(R.drawable.default_head);
			holder.imageView.setDefaultImageResId(R.drawable.default_head);
			holder.imageView.setImageUrl(userLogo, mImageLoader);
			//==========每个item设置监听器
			holder.rl_post.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,FinalPagePostActivity.class);
					intent.putExtra("threadid", item.topicItem.id);
					mContext.startActivity(intent);
				}
			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,OtherPageActivity.class);
					intent.putExtra("userid",item.topicItem.user.id);
					intent.putExtra("name",item.topicItem.user.name);
					mContext.startActivity(intent);
				}
			});
			
		}
		return convertView;
	}
	
	public class ViewHolder{
		public FilterImageView imageView;
		public TextView name;
		public TextView time;
		public TextView post_title;
		public TextView post_summary;
		public TextView textView3;
		public RelativeLayout rl_post;
		public View topdivider;
	}
}
