/*
 * Feeds a list of topic posts into a grid, one cell per post, showing a cover image, the author's
 * avatar and name, the post time, and click, comment and praise counts. Cell sizes are computed
 * once in the constructor from the screen width. getView reuses them both for the cover's height
 * and for the size requested through SparkUtil.getFixedSizeUrl. A cell is inflated only when no
 * recycled view is offered, and its child views are cached in a ViewHolder kept as the view's tag.
 * Tapping the cover opens the post by id, and tapping the avatar or the user info row opens the
 * author's page through OnClickIntent.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.branovo.spark.R;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.User;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.List;

public class TopicPostGridAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, and read on every call, so changes to it appear once the grid
     * is refreshed.
     */
    private List<TopicListItem> mList;
    private Context mContext;
    private ImageLoader mImageLoader;

    private Resources mResources;
    /**
     * Cover width and height in pixels, fixed at construction: three 20PX gaps are taken off the
     * screen width, and the rest is halved for the width or divided by three for the height.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    public TopicPostGridAdapter(Context context, List<TopicListItem> list) {
        mList = list;
        mContext = context;
        mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
        mResources = mContext.getResources();
        // Example: on a 1080 px screen where default_20PX resolves to 20 px, mWidth = (1080 - 60)
        // / 2 = 510, and the next line gives mHeight = (1080 - 60) / 3 = 340.
        mWidth = (mResources.getDisplayMetrics().widthPixels - mContext.getResources().getDimensionPixelSize(R.dimen.default_20PX) * 3) / 2;
        mHeight=(mResources.getDisplayMetrics().widthPixels-mContext.getResources().getDimensionPixelSize(R.dimen.default_20PX) * 3)/3;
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
        // The position doubles as the id, so ids follow list order rather than the posts
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh inflation looks up the child views and sets the cover height; a recycled
        // view keeps both from its first use and just reads its holder back from the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.topic_post_grid_item, null);
            holder = new ViewHolder();
            holder.parent= (LinearLayout) convertView.findViewById(R.id.parent);
            holder.coverimage = (FilterImageView) convertView.findViewById(R.id.coverimage);
            holder.user_logo = (FilterImageView) convertView.findViewById(R.id.user_logo);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.ll_user_info = (LinearLayout) convertView.findViewById(R.id.ll_user_info);

            holder.user_nickname = (TextView) convertView.findViewById(R.id.user_nickname);
            holder.createtime= (TextView) convertView.findViewById(R.id.createtime);
            holder.cilckcount = (TextView) convertView.findViewById(R.id.cilckcount);
            holder.commentcount = (TextView) convertView.findViewById(R.id.commentcount);
            holder.praisecount = (TextView) convertView.findViewById(R.id.praisecount);

                // The cover fills the cell's width but always takes mHeight, so every cover in the
                // grid has the same height whatever the source image's shape.
                ViewGroup.LayoutParams params = holder.coverimage.getLayoutParams();
                params.height = mHeight;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.coverimage.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TopicListItem item = mList.get(position);
        if (null != item) {
            // Even positions get the 20PX gap on the left and odd ones on the right. Both branches
            // set all four sides, so a recycled view never keeps the other side's padding.
            if (position%2 ==0){
                holder.parent.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.default_20PX), 0, 0, 0);
            }else {
                holder.parent.setPadding(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.default_20PX), 0);
            }
            // The edited image is preferred; when getFixedSizeUrl returns null for it, the
            // original image is tried, and the only_txt drawable shows while loading or on error.
            String photoUrl = SparkUtil.getFixedSizeUrl(item.editimage, mWidth, mHeight);
            if (photoUrl == null) {
                photoUrl = SparkUtil.getFixedSizeUrl(item.image, mWidth, mHeight);
            }
            holder.coverimage.setTag(photoUrl);
            holder.coverimage.setErrorImageResId(R.drawable.only_txt);
            holder.coverimage.setDefaultImageResId(R.drawable.only_txt);
            holder.coverimage.setImageUrl(photoUrl, mImageLoader);

            // The avatar is requested as a 48PX square, with default_head shown while loading or
            // on failure.
            String userLogoUrl = SparkUtil.getFixedSizeUrl(item.user.image, mResources.getDimensionPixelSize(R.dimen.default_48PX), mResources.getDimensionPixelSize(R.dimen.default_48PX));
            holder.user_logo.setTag(userLogoUrl);
            holder.user_logo.setErrorImageResId(R.drawable.default_head);
            holder.user_logo.setDefaultImageResId(R.drawable.default_head);
            holder.user_logo.setImageUrl(userLogoUrl, mImageLoader);

            // 跳转到用户页面
            holder.user_logo.setOnClickListener(new TopicPostGridAdapter.OnClickIntent(item.user));

            // 点击跳转详情
            holder.coverimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners are set anew on every getView, so a recycled cell always acts on
                    // its current item; a post id of zero is treated as no post and the tap does
                    // nothing.
                    if (item != null && item.id != 0) {
                        Intent intent = new Intent(mContext, FinalPagePostActivity.class);
                        intent.putExtra("threadid", item.id);
                        mContext.startActivity(intent);
                    }
                }
            });

            // 跳转到用户页面
            holder.ll_user_info.setOnClickListener(new OnClickIntent(item.user));

            holder.title.setText(item.title);
            holder.user_nickname.setText(item.user.name);
            holder.createtime.setText(item.time);
            // Counts are turned into strings first, because setText with a bare int would treat it
            // as a resource id.
            holder.cilckcount.setText(item.cilckcount+"");
            holder.commentcount.setText(item.commentcount+"");
            holder.praisecount.setText(item.praisecount+"");
        }
        return convertView;
    }

    /**
     * Holds the user captured at bind time and, on click, opens the user page with that user's id
     * and name as extras.
     */
    class OnClickIntent implements View.OnClickListener {

        private User mUser;

        public OnClickIntent(User user) {
            mUser = user;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, OtherPageActivity.class);
            intent.putExtra("userid", mUser.id);
            intent.putExtra("name", mUser.name);
            mContext.startActivity(intent);
        }
    }

    /**
     * Child views of one cell, cached in the cell's tag so recycled views skip the findViewById
     * lookups.
     */
    public class ViewHolder {
        public LinearLayout parent;
        public FilterImageView coverimage;
        public FilterImageView user_logo;
        public TextView title;
        public LinearLayout ll_user_info;
        public TextView user_nickname;
        public TextView createtime;
        public TextView cilckcount;
        public TextView commentcount;
        public TextView praisecount;
    }
}
