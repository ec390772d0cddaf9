/*
 * Binds topic posts to list rows showing a cover image, title, time, author, and click, comment
 * and praise counts. getView picks the cover: an edited image when it has a url, otherwise the
 * original. It chooses cropping by comparing the cover's size with a fixed target box and loads a
 * resized url through Volley's ImageLoader. Tapping the cover opens FinalPagePostActivity for that
 * post with a request code, and mShowHead decides whether the first row draws its top divider and
 * line.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.branovo.spark.R;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.fragment.UserPostFragment;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.List;

public class TopicListAdapter extends BaseAdapter {
    private Context mContext;
    private Resources mResources;
    private List<TopicListItem> mList;
    private boolean mShowHead = true;
    /** Imageloader对象 **/
    private ImageLoader mImageLoader;
    /** 图片宽 **/
    private int mImageWidth;
    /** 图片高 **/
    private int mImageHight;

    public TopicListAdapter(Context context, boolean showheader, List<TopicListItem> list) {
        this.mContext = context;
        this.mList = list;
        this.mShowHead = showheader;
        // The loader and the target box are read once here, so every row requests the same size
        // from SparkUtil.getFixedSizeUrl.
        mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
        mResources = context.getResources();
        mImageWidth = mResources.getDimensionPixelSize(R.dimen.default_240PX);
        mImageHight = mResources.getDimensionPixelSize(R.dimen.default_160PX);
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
        final TopicListItem item = mList.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.topic_list_item, null);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.topdivider = convertView.findViewById(R.id.topdivider);
            viewHolder.line = convertView.findViewById(R.id.line);
            viewHolder.iv_coverimage = (FilterImageView) convertView.findViewById(R.id.iv_coverimage);
            viewHolder.tv_post_title = (TextView) convertView.findViewById(R.id.tv_post_title);
            viewHolder.tv_creat_time = (TextView) convertView.findViewById(R.id.tv_creat_time);
            viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.tv_cilck_count = (TextView) convertView.findViewById(R.id.tv_cilck_count);
            viewHolder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
            viewHolder.tv_praise_count = (TextView) convertView.findViewById(R.id.tv_praise_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so every visibility is set in both branches. The top lines appear
        // only on the first row, and only when the header option is on.
        if (position == 0 && mShowHead) {
            viewHolder.topdivider.setVisibility(View.VISIBLE);
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topdivider.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.GONE);
        }
        // Only the last row drops its bottom divider.
        if (position == getCount() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        ImageModel imageModel = item.image;
        // The edited cover wins only if it exists and has a non-empty url; otherwise the original
        // image is used.
        if(item.editimage != null && item.editimage.url.length() > 0){
            imageModel = item.editimage;
        }

        // The cover is cropped only when the source is larger than the box in both directions. If
        // either side is equal or smaller, the whole image is fitted instead; for example, an
        // image wider than the box but shorter than it is fitted, not cropped.
        if (imageModel.width > mImageWidth && imageModel.height > mImageHight) {
            viewHolder.iv_coverimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            viewHolder.iv_coverimage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        String imgurl = SparkUtil.getFixedSizeUrl(imageModel, mImageWidth, mImageHight);
        // The tag holds the url requested for this row.
        viewHolder.iv_coverimage.setTag(imgurl);
        // only_txt is shown while the image loads and again if loading fails.
        viewHolder.iv_coverimage.setDefaultImageResId(R.drawable.only_txt);
        viewHolder.iv_coverimage.setErrorImageResId(R.drawable.only_txt);
        viewHolder.iv_coverimage.setImageUrl(imgurl, mImageLoader);
        viewHolder.iv_coverimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be a FragmentActivity for the cast below. That activity
                // receives the result under UserPostFragment.RESULTREFRESH.
                Intent intent = new Intent(mContext, FinalPagePostActivity.class);
                intent.putExtra("threadid", item.id);
                ((FragmentActivity) mContext).startActivityForResult(intent, UserPostFragment.RESULTREFRESH);
            }
        });
        viewHolder.tv_post_title.setText(item.title);
        viewHolder.tv_creat_time.setText(item.time);
        // The author's name is shown after a "作者:" prefix.
        viewHolder.tv_user_name.setText("作者:" + item.user.name);
        // Each count is joined with "" so setText receives a String; an int would be read as a
        // string resource id.
        viewHolder.tv_cilck_count.setText(item.cilckcount + "");
        viewHolder.tv_comment_count.setText(item.commentcount + "");
        viewHolder.tv_praise_count.setText(item.praisecount + "");
        return convertView;
    }

    class ViewHolder {
        View topdivider;
        FilterImageView iv_coverimage;
        TextView tv_post_title;
        TextView tv_creat_time;
        TextView tv_user_name;
        TextView tv_cilck_count;
        TextView tv_comment_count;
        TextView tv_praise_count;
        View divider;
        View line;
    }
}
