/*
 * Lays out video buckets in two columns, each cell showing the bucket name, its video count and a
 * cover frame taken from the bucket's first video. The cover size is fixed once, in the
 * constructor, from the screen width. Each bind starts a fresh VideoLoadAsync on the shared pool.
 * A null list counts as empty.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovo.spark.R;
import com.branovo.spark.model.VideoBucket;
import com.branovo.spark.util.MediaAsync;
import com.branovo.spark.util.VideoLoadAsync;

import java.util.List;

/**
 * 视频文件夹列表(两列), 封面为第一个视频的缩略图, 点击由列表处理
 */
public class VideoFolderAdapter extends BaseAdapter {

	private Context mContext;
	private List<VideoBucket> mList;
	private int mWidth, mHeight;

	public VideoFolderAdapter(Context context, List<VideoBucket> list) {
		mContext = context;
		mList = list;
		// 两列, 封面按 720x375 的比例
		mWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
		// Example: on a screen 1080 pixels wide, mWidth is 540 and mHeight is 540 * 375 / 720 =
		// 281 after integer division.
		mHeight = mWidth * 375 / 720;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_viedo_bucket, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.findViewById(R.id.isselected).setVisibility(View.GONE);
			// Width follows the column while height is pinned to mHeight, so every cover cell has
			// the same height. CENTER_CROP fills that cell without distortion.
			ViewGroup.LayoutParams params = holder.image.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = mHeight;
			holder.image.setLayoutParams(params);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoBucket bucket = mList.get(position);
		// Each bucket must hold at least one video, since the first one's url becomes the cover.
		String path = bucket.videoList.get(0).url;
		// Set on every bind because this image view may be reused for another bucket.
		holder.image.setTag(path);
		// Runs on the pool executor, so several covers decode in parallel instead of one after
		// another.
		new VideoLoadAsync(mContext, holder.image, false, mWidth, mHeight)
				.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, path);
		holder.name.setText(bucket.bucketName);
		// Uses count when it is positive and the list length otherwise. queryVideos raises count
		// once per added video, so the two agree for the buckets it builds.
		holder.count.setText(String.valueOf(bucket.count > 0 ? bucket.count : bucket.videoList.size()));
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name, count;
	}
}
