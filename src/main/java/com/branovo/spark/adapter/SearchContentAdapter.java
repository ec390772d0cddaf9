/*
 * Lists topics found by a search, showing each topic's image, title and description.
 * SparkUtil.changeSearchColor recolors the search key in the title and description. Rows reuse
 * recycled views through a ViewHolder kept in the view tag, and tapping the image opens
 * FinalPagePostActivity with that topic's id. setSearchKey swaps the key used by later binds.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.branovo.spark.R;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.List;

public class SearchContentAdapter extends BaseAdapter {
	private Context mContext;
	private List<TopicListItem> mList;
	private String mSearchKey;
	private ImageLoader mImageLoader;
	private Resources mResources;
	/**
	 * Requested thumbnail width in pixels, read once from the default_210PX dimension.
	 */
	private int mImageWidth;
	/**
	 * Requested thumbnail height in pixels, read once from the default_140PX dimension.
	 */
	private int mImageHight;

	public SearchContentAdapter(Context context, String searchKey, List<TopicListItem> list) {
		mContext = context;
		mList = list;
		mSearchKey = searchKey;
		mImageWidth = mContext.getResources().getDimensionPixelSize(R.dimen.default_210PX);
		mImageHight = mContext.getResources().getDimensionPixelSize(R.dimen.default_140PX);
		mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
		// Kept so getView can look up the base and highlight colors on each bind.
		mResources = mContext.getResources();
	}

	/**
	 * Changes the key only for rows bound afterwards. Rows already on screen keep their old
	 * highlighting until the list binds them again, such as after notifyDataSetChanged.
	 */
	public void setSearchKey(String text) {
		mSearchKey = text;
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
		ViewHolder holder = null;
		// Declared final so the click listener created below can capture this row's topic.
		final TopicListItem item = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_content_item, null);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.iv_post_image = (FilterImageView) convertView.findViewById(R.id.iv_post_image);
			holder.tv_post_title = (TextView) convertView.findViewById(R.id.tv_post_title);
			holder.tv_post_description = (TextView) convertView.findViewById(R.id.tv_post_description);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The thumbnail URL is built from the topic image at the fixed width and height read in
		// the constructor.
		String imageUrl = SparkUtil.getFixedSizeUrl(item.image, mImageWidth, mImageHight);
		holder.iv_post_image.setTag(imageUrl);
		holder.iv_post_image.setErrorImageResId(R.drawable.default_post_32);
		holder.iv_post_image.setDefaultImageResId(R.drawable.default_post_32);
		holder.iv_post_image.setImageUrl(imageUrl, mImageLoader);
		// Re-attached on each bind so a recycled row opens the topic it now shows rather than the
		// one it held before.
		holder.iv_post_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,FinalPagePostActivity.class);
				intent.putExtra("threadid", item.id);
				mContext.startActivity(intent);
			}
		});
		// The title uses the block color as its base with key matches in red, and the description
		// below uses the search_text color as its base with the same red.
		SparkUtil.changeSearchColor(holder.tv_post_title,mSearchKey,item.title,mResources.getColor(R.color.block),mResources.getColor(R.color.red));
		SparkUtil.changeSearchColor(holder.tv_post_description,mSearchKey,item.description,mResources.getColor(R.color.search_text),mResources.getColor(R.color.red));
		return convertView;
	}

	class ViewHolder{
		View divider;
		FilterImageView iv_post_image;
		TextView tv_post_title;
		TextView tv_post_description;
	}
}
