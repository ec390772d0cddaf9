/*
 * Shows a user's media as grid cells in one of two modes chosen at construction: photos, which is
 * the default, or videos with a play button. The first inflation sizes the cells from the screen
 * width and stores that size in fields. Every later getView call uses those fields for the layout
 * height and the requested image size. In photo mode a tap opens a full-size viewer with all
 * photos of the list as JSON plus the tapped position. In video mode the play button opens a
 * player with the HD and SD URLs and the image's dimensions.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.branovo.spark.R;
import com.branovo.spark.activity.ShowBigImageActivity;
import com.branovo.spark.activity.VideoPlayerActivity;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.UserPhoto;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserPhoto> mList;
    private ImageLoader mImageLoader;

    private int mImageWidth;
    private int mImageHight;
    /**
     * True selects photo mode and false selects video mode; only the three-argument constructor
     * changes it.
     */
    private boolean mShowImg = true;


    public UserPhotoGridAdapter(Context context, List<UserPhoto> list) {
        mContext = context;
        mList = list;
        mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
    }

    public UserPhotoGridAdapter(Context context, List<UserPhoto> list, boolean bShowImg) {
        this(context, list);
        mShowImg = bShowImg;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final UserPhoto photo = mList.get(position);

        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.auto_image, null);
            holder = new ViewHolder();

            holder.imageView = (FilterImageView) convertView.findViewById(R.id.iv_auto_play);
            holder.ivPlay = (ImageButton) convertView.findViewById(R.id.iv_play);

            // Sizing runs only on inflation, but the result goes into shared fields that all
            // positions use, including recycled views.
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            // 显示图片
            if (mShowImg) {
                holder.ivPlay.setVisibility(View.GONE);
                // Example on a 1080 px screen: width (1080 - 100) / 3 = 326 and height (326 / 3) *
                // 2 = 108 * 2 = 216, because the division truncates before the doubling.
                mImageWidth = (screenWidth - 100) / 3;
                mImageHight = (mImageWidth/3)*2;
            } else {
                holder.ivPlay.setVisibility(View.VISIBLE);
                // The same 1080 px screen gives width (1080 - 100) / 2 = 490 and height (490 / 3)
                // * 2 = 326; the play button is stretched to that height so it covers the whole
                // thumbnail.
                mImageWidth = (screenWidth - 100) / 2;
                mImageHight = (mImageWidth/3)*2;

                ViewGroup.LayoutParams params = holder.ivPlay.getLayoutParams();
                params.height = mImageHight;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.ivPlay.setLayoutParams(params);
            }

            // Both modes fill the cell's width and fix the image height, so the rows in the grid
            // stay even.
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.height = mImageHight;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.imageView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String photoUrl = SparkUtil.getFixedSizeUrl(photo.image, mImageWidth, mImageHight);
        if (mShowImg) {
            // A source at least as large as the cell on both sides is cropped to fill it, while a
            // smaller one is fitted whole and centered; video thumbnails are always cropped.
            if (photo.image.width >= mImageWidth && photo.image.height >= mImageHight) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } else {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        holder.imageView.setTag(photoUrl);
        // Only an error drawable is set, so no placeholder is given for the loading phase.
        holder.imageView.setErrorImageResId(R.drawable.default_post_32);
        holder.imageView.setImageUrl(photoUrl, mImageLoader);

        // The listener is rebound on every call, so a recycled cell acts on the photo at its
        // current position.
        if (!mShowImg) {
            holder.ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    intent.putExtra("HIGH_VIDEO_URL", photo.videourl.hd);
                    intent.putExtra("NORMAL_VIDEO_URL", photo.videourl.sd);
                    intent.putExtra("VIDEO_WIDTH", photo.image.width);
                    intent.putExtra("VIDEO_HEIGHT", photo.image.height);
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShowBigImageActivity.class);

                    List<ImageModel> list = new ArrayList<>();
                    // Collects the image of every item, not just the tapped one, so the viewer can
                    // page through the whole list starting at position.
                    for (UserPhoto photo : mList) {
                        list.add(photo.image);
                    }
                    String jsonList = JsonUtil.toJson(list);

                    intent.putExtra("list", jsonList);
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        public FilterImageView imageView;
        public ImageButton ivPlay;
    }
}
