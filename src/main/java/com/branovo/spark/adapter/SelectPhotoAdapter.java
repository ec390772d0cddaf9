/*
 * Shows a grid of album images, each with a check mark, and lets the user toggle selection by
 * tapping the thumbnail. Each toggle updates the item's isSelected flag, this adapter's
 * selectTotal, mMap of chosen paths, and the static PostInitActivity.mImageCount, which caps
 * selections at 30. Thumbnails come from a BitmapCache, and the optional TextCallback receives the
 * new selectTotal after each change.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.activity.PostInitActivity;
import com.branovo.spark.model.ImageItem;
import com.branovo.spark.util.BitmapCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示选择指定相册的图片adapter
 */
public class SelectPhotoAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageItem> mList;
    private int mWidth;
    private TextCallback textcallback = null;
    final String TAG = getClass().getSimpleName();
    /**
     * Keys and values are both the image path, so the map works as a set of chosen paths.
     */
    public Map<String, String> mMap = new HashMap<String, String>();
    private Handler mHandler;

    /**
     * Starts at zero for each adapter, while PostInitActivity.mImageCount is a static count that
     * this class neither resets nor initialises.
     */
    private int selectTotal = 0;

    /**
     * A loaded bitmap is applied only if the view's tag still equals the requested path. A
     * recycled view that has since been rebound to another image keeps that newer image.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };

    private BitmapCache cache;

    public interface TextCallback {
        public void onListen(int count);
    }

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    public SelectPhotoAdapter(Context mContext, List<ImageItem> mList, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mList = mList;
        cache = new BitmapCache();
        this.mHandler = mHandler;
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
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Cell height is a third of the screen width less 50 pixels. For example, a 1080-pixel
            // screen gives (1080 - 50) / 3 = 343 pixels by integer division.
            mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            convertView = View.inflate(mContext, R.layout.item_image_grid, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
            params.height = (mWidth - 50) / 3;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.iv.setLayoutParams(params);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ImageItem item = mList.get(position);
        // The tag must be set before displayBmp so the callback can compare it with the path it
        // finished loading.
        holder.iv.setTag(item.imagePath);
        cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath, callback);
        // 是否被选择
        if (item.isSelected) {
            holder.selected.setImageResource(R.drawable.cb_on);
        } else {
            holder.selected.setImageResource(R.drawable.cb_normal);
        }

        // The listener is replaced on every bind so it captures this position's item and holder
        // rather than those of the view's previous position.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = mList.get(position).imagePath;
                // Below the limit a tap toggles the item; at or above it a tap can only deselect.
                if (PostInitActivity.mImageCount < 30) {
                    item.isSelected = !item.isSelected;
                    if (item.isSelected) {
                        // 判断图片大小
                        if (item.size != null && item.size.length() > 0) {
                            try {
                                // 20971520 bytes is 20 × 1024 × 1024. The flag flipped above is
                                // flipped back, so an oversize image stays unselected and
                                // uncounted.
                                if (Integer.parseInt(item.size) > 20971520) {// 20M
                                    AbToastUtil.showToast(mContext, "此图过大,暂不能上传！");
                                    item.isSelected = !item.isSelected;
                                    return;
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                // An unparsable size is treated as zero, and the selection goes
                                // ahead.
                                item.size = "0";
                            }
                        }

                        holder.selected.setImageResource(R.drawable.cb_on);

                        selectTotal++;
                        PostInitActivity.mImageCount++;
                        if (textcallback != null) {
                            textcallback.onListen(selectTotal);
                        }
                        mMap.put(path, path);
                    } else if (!item.isSelected) {
                        // 删除
                        holder.selected.setImageResource(R.drawable.cb_normal);
                        selectTotal--;
                        PostInitActivity.mImageCount--;
                        if (textcallback != null) {
                            textcallback.onListen(selectTotal);
                        }
                        mMap.remove(path);
                    }
                } else if (PostInitActivity.mImageCount >= 30) {
                    // 取消选择
                    if (item.isSelected) {
                        item.isSelected = !item.isSelected;
                        holder.selected.setImageResource(R.drawable.cb_normal);
                        selectTotal--;
                        PostInitActivity.mImageCount--;
                        if (textcallback != null) {
                            textcallback.onListen(selectTotal);
                        }
                        mMap.remove(path);
                    } else {
                        // 提示消息
                        Message message = Message.obtain(mHandler, 0);
                        message.sendToTarget();
                    }
                }
            }
        });
        return convertView;
    }
}
