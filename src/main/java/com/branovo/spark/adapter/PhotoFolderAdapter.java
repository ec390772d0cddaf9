/*
 * Lists photo albums, each with its first image as a square cover, its name and a count. Covers
 * load through BitmapCache. The image view's tag holds the requested path, so mCallback can drop
 * results that arrive after the row has been reused for another album.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovo.spark.R;
import com.branovo.spark.activity.PhotoFolderActivity;
import com.branovo.spark.model.ImageBucket;
import com.branovo.spark.model.ImageItem;
import com.branovo.spark.util.BitmapCache;

import java.util.List;

/**
 * 相册文件夹列表, 封面为第一张图片, 点击由列表处理
 */
public class PhotoFolderAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageBucket> mList;
	private int mWidth;
	/**
	 * One cache per adapter, shared by all rows.
	 */
	private BitmapCache mCache = new BitmapCache();

	/** 只在图片的 tag 仍是请求的路径时设置, 避免复用的格子显示旧图 */
	private BitmapCache.ImageCallback mCallback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				// Compares the result with the tag set in getView; if the row now shows another
				// album, the late bitmap is ignored.
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	public PhotoFolderAdapter(Context context, List<ImageBucket> list) {
		mContext = context;
		mList = list;
		mWidth = context.getResources().getDisplayMetrics().widthPixels;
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
			convertView = View.inflate(mContext, R.layout.item_image_bucket, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			// The shared layout's selection marker is hidden once, at inflation.
			convertView.findViewById(R.id.isselected).setVisibility(View.GONE);
			// 与选图格子一样的正方形
			ViewGroup.LayoutParams params = holder.image.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// A third of the screen width less 50 px, e.g. a 1 080 px screen gives (1 080 − 50) /
			// 3 = 343 px.
			params.height = (mWidth - 50) / 3;
			holder.image.setLayoutParams(params);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = mList.get(position);
		if (!bucket.imageList.isEmpty()) {
			ImageItem first = bucket.imageList.get(0);
			// The tag is set before the load starts so the callback has something to match.
			holder.image.setTag(first.imagePath);
			mCache.displayBmp(holder.image, first.thumbnailPath, first.imagePath, mCallback);
		} else {
			// Clearing the tag for an empty album stops a pending load for an earlier album from
			// replacing the placeholder.
			holder.image.setTag(null);
			holder.image.setImageBitmap(PhotoFolderActivity.placeholderBitmap);
		}
		holder.name.setText(bucket.bucketName);
		// Uses bucket.count when it is positive, otherwise the list size; e.g. count 0 with 12
		// loaded items shows 12.
		holder.count.setText(String.valueOf(bucket.count > 0 ? bucket.count : bucket.imageList.size()));
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name, count;
	}
}
