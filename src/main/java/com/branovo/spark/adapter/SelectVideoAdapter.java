/*
 * Shows a grid of videos with a thumbnail, an mm:ss duration and a check mark, and lets the user
 * toggle selection by tapping the thumbnail. A toggle flips MediaModel.status, adds or removes the
 * model in mMap keyed by its url, and moves the static PostInitActivity.mVideoCount, which caps
 * selections at 3. Thumbnails are loaded on each bind by VideoLoadAsync on the MediaAsync thread
 * pool.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.util.AbToastUtil;
import com.spark.util.DateUtil;
import com.branovo.spark.R;
import com.branovo.spark.activity.PostInitActivity;
import com.branovo.spark.model.MediaModel;
import com.branovo.spark.util.MediaAsync;
import com.branovo.spark.util.VideoLoadAsync;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示视频
 * 
 */
public class SelectVideoAdapter extends BaseAdapter {
    private Context mContext;
    private List<MediaModel> mList;
    private int mWidth, mHight;
    final String TAG = getClass().getSimpleName();
    /**
     * Maps each selected video's url to its model, so callers can collect the chosen videos.
     */
    public Map<String, MediaModel> mMap = new HashMap<String, MediaModel>();


    public SelectVideoAdapter(Context mContext, List<MediaModel> mList) {
        super();
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mList != null) {
            count = mList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        private ImageView iv;
        private ImageView selected;
        private TextView tv_time;
        private RelativeLayout rl_video_time;
    }

    public interface TextCallback {
        public void onListen(int count);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            // The height is derived in a 375:720 ratio, e.g. 1080 → 562, and it is not used in
            // this class.
            mHight = (mWidth * 375) / 720;
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_image_grid, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            holder.rl_video_time = (RelativeLayout) convertView.findViewById(R.id.rl_video_time);
            // The duration strip is made visible once per inflated view; recycled views keep it
            // visible.
            holder.rl_video_time.setVisibility(View.VISIBLE);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
            // Cell height is a third of the screen width less 50 pixels, the same formula used in
            // the photo grid.
            params.height = (mWidth - 50) / 3;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.iv.setLayoutParams(params);
            holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final MediaModel item = mList.get(position);
        String strPath = item.url.toString();
        // The tag records which video the view currently shows and is set before each new load
        // starts.
        holder.iv.setTag(strPath);
        // A new loader task is started on every bind, requesting a thumbnail a third of the screen
        // width on each side.
        new VideoLoadAsync(mContext, holder.iv, false, mWidth / 3, mWidth / 3)
                .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, strPath);
        // 是否被选择
        if (item.status) {
            holder.selected.setImageResource(R.drawable.cb_on);
        } else {
            holder.selected.setImageResource(R.drawable.cb_normal);
        }
        // The duration shown comes from item.time formatted with the pattern "mm:ss".
        holder.tv_time.setText(DateUtil.getStringByFormat(item.time, "mm:ss"));
        holder.iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaModel mediaModel = mList.get(position);
                String path = mediaModel.url;
                // Below 3 selected videos a tap toggles the item; at 3 or more it can only
                // deselect, and otherwise a max_video_select toast appears.
                if (PostInitActivity.mVideoCount < 3) {
                    item.status = !item.status;
                    if (item.status) {
                        // 判断视频大小
                        try {
                            // 1073741824 bytes is 1024³. An oversize video is flipped back to
                            // unselected and is not counted.
                            if (Long.parseLong(item.size) > 1073741824L) {// 1G
                                AbToastUtil.showToast(mContext, "此视频过大,暂不支持！");
                                item.status = !item.status;
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            item.size = "0";
                        }
                        holder.selected.setImageResource(R.drawable.cb_on);
                        PostInitActivity.mVideoCount++;
                        mMap.put(path, mediaModel);
                    } else if (!item.status) {
                        // 删除
                        holder.selected.setImageResource(R.drawable.cb_normal);
                        PostInitActivity.mVideoCount--;
                        mMap.remove(path);
                    }
                } else if (PostInitActivity.mVideoCount >= 3) {
                    // 取消选择
                    if (item.status) {
                        item.status = !item.status;
                        holder.selected.setImageResource(R.drawable.cb_normal);
                        PostInitActivity.mVideoCount--;
                        mMap.remove(path);
                    } else {
                        AbToastUtil.showToast(mContext, R.string.max_video_select);
                    }
                }
            }
        });
        return convertView;
    }
}
