/*
 * Shows the editable blocks of a post (text, image, video, and a placeholder for missing media
 * files) as rows of a drag-sort list, and writes the user's edits back into the caller's PostEdit
 * list. getView picks which widgets are visible from each item's type and flags. It shows a
 * read-only TextView, or an EditText when the item's isRequestFocus is set. MyOnClickListener and
 * EditIconOnClickListener change those flags and the adapter-wide index, so the next bind shows
 * the new state. MyTextWatcher reads the row's current position from the EditText tag, so a
 * recycled row writes into the item it now shows. Image and video thumbnails come from a shared
 * LRU cache, or are loaded on a thread pool with a default bitmap shown until then.
 */
package com.branovo.spark.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.util.AppUtil;
import com.spark.util.ImageUtil;
import com.branovo.spark.R;
import com.branovo.spark.activity.VideoPlayerActivity;
import com.branovo.spark.model.PostEdit;
import com.branovo.spark.util.AsyncImageLoad;
import com.branovo.spark.util.AsyncVideoLoad;
import com.branovo.spark.util.BitmapLruCache;
import com.branovo.spark.util.FileUtils;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.DragSortListView;

import java.util.List;

/**
 * 发帖编辑区Adapter
 */
public class PostInitAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read resources, build dialogs, start the video player and show the
     * soft keyboard.
     */
    private Context mContext;
    /**
     * Held by reference, not copied, so text edits, flag changes and the hidden filler rows added
     * in MyOnClickListener are all visible to the caller.
     */
    private List<PostEdit> mList;
    /**
     * Full width with a fixed height of mViewHight; video thumbnails use it so every video row has
     * the same box size.
     */
    private LinearLayout.LayoutParams mParams;
    /**
     * Shared thumbnail cache obtained from VolleyUtil, keyed by the media file path (srcUrl).
     */
    private BitmapLruCache mBitmapLruCache;
    /**
     * Default bitmap decoded once and passed to every async loader.
     */
    private Bitmap mBitmap;
    /**
     * Position of the row the user last tapped for editing, or -1 for none. That row shows its
     * drag and remove icons only while its showIcon is true; every other row always shows them.
     */
    public int index = -1;
    /**
     * Screen width in pixels, recomputed each time a new row is inflated.
     */
    private int mWidth;
    /**
     * Screen width minus two default_20PX margins; this is the target width handed to the image
     * and video loaders.
     */
    private int mShowWidth;
    /**
     * Video box height at a 375:720 ratio of screen width, e.g. 720 px gives 375 and 1080 px gives
     * 405000 / 720 = 562 after integer division.
     */
    private int mViewHight;
    /**
     * Full width with wrap-content height, so images keep their own aspect ratio instead of the
     * fixed video height.
     */
    private LinearLayout.LayoutParams mParamsImage;
    /**
     * Scrolled with setSelection by MyOnClickListener on the one manufacturer it checks by name.
     */
    private DragSortListView mDragSortListView;

    /**
     * Decodes the placeholder bitmap once here, rather than once per row.
     */
    public PostInitAdapter(Context context, List<PostEdit> list, DragSortListView dragSortListView) {
        mContext = context;
        mList = list;
        mBitmap = ImageUtil.readBitMap(context, R.drawable.default_post_32);
        mBitmapLruCache = VolleyUtil.getInstance(mContext).getmBitmapLruCache();
        mDragSortListView = dragSortListView;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The id is the position, so ids follow list order and do not stay with an item when rows are
     * reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a row in three stages: it inflates the view or reuses a recycled one, points the
     * EditText tags at this position, then sets visibility and content by postEdit.type (1 text, 2
     * image, 3 video, 4 missing file). Types 2 and 3 first check that srcUrl exists on disk. If it
     * does not, they render the type 4 layout and change the model's type to 4.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PostEdit postEdit = mList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // Sizes and layout params are computed only when a new row is inflated; recycled rows
            // use whatever values the last inflation left.
            mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            mViewHight = mWidth * 375 / 720;
            mShowWidth = mWidth - mContext.getResources().getDimensionPixelSize(R.dimen.default_20PX) * 2;

            // Inflated without a parent, so the list applies its own layout params to the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.post_edit_item, null);
            // 设置大小
            mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mViewHight);
            mParamsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            holder = new ViewHolder();
            holder.et_text = (EditText) convertView.findViewById(R.id.et_text);
            holder.iv_post = (ImageView) convertView.findViewById(R.id.iv_post);
            holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
            holder.iv_mark = (ImageView) convertView.findViewById(R.id.iv_mark);
            holder.et_describe = (EditText) convertView.findViewById(R.id.et_describe);
            holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            holder.drag_handle = (ImageView) convertView.findViewById(R.id.drag_handle);
            holder.click_remove = (ImageView) convertView.findViewById(R.id.click_remove);
            holder.tv_out_link_title = (TextView) convertView.findViewById(R.id.tv_out_link_title);
            holder.ll_out_link_content = (LinearLayout) convertView.findViewById(R.id.ll_out_link_content);
            holder.iv_out_link_img = (ImageView) convertView.findViewById(R.id.iv_out_link_img);
            holder.tv_out_link_describe = (TextView) convertView.findViewById(R.id.tv_out_link_describe);
            // Each new row gets its two watchers once. They look up the position from these tags
            // on every change instead of capturing it, because the same row is later rebound to
            // other positions.
            holder.et_text.setTag(position);
            holder.et_text.addTextChangedListener(new MyTextWatcher(holder, 1));
            holder.et_describe.setTag(position);
            holder.et_describe.addTextChangedListener(new MyTextWatcher(holder, 2));
            holder.coverView = convertView.findViewById(R.id.coverView);
            holder.tv_cover = (TextView) convertView.findViewById(R.id.tv_cover);
            holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
            holder.rl_post_item = (RelativeLayout) convertView.findViewById(R.id.rl_post_item);
            holder.tv_hint_del = (TextView) convertView.findViewById(R.id.tv_hint_del);
            convertView.setTag(holder);
        } else {
            // On a recycled row, the tags are updated before any setText below, so the watcher
            // that fires during setText writes into the item now shown, not the row's previous
            // item.
            holder = (ViewHolder) convertView.getTag();
            holder.et_describe.setTag(position);
            holder.et_text.setTag(position);
        }
        // Resets visibility first, because a recycled row may have been made invisible by an
        // isRemove item earlier.
        holder.rl_post_item.setVisibility(View.VISIBLE);
        switch (postEdit.type) {
        // 文字
        case 1:

            holder.iv_post.setVisibility(View.GONE);
            holder.iv_edit.setVisibility(View.GONE);
            holder.iv_mark.setVisibility(View.GONE);
            holder.et_describe.setVisibility(View.GONE);
            holder.tv_describe.setVisibility(View.GONE);
            holder.iv_play.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.GONE);
            holder.tv_hint_del.setVisibility(View.GONE);
            holder.ll_out_link_content.setVisibility(View.GONE);

            // content must not be null; length() is called on it in both branches.
            String strContent = postEdit.content;
            holder.et_text.clearFocus();
            // Unfocused text is shown in the read-only tv_cover. A tap on it (listener below) sets
            // isRequestFocus, and from then on this branch shows et_text instead.
            if (!postEdit.isRequestFocus) {
                holder.tv_cover.setVisibility(View.VISIBLE);
                holder.et_text.setVisibility(View.GONE);
                if (strContent.length() > 0) {
                    holder.tv_cover.setText(strContent);
                } else {
                    holder.tv_cover.setText("");
                }
            } else {
                holder.et_text.setVisibility(View.VISIBLE);
                holder.et_text.setCursorVisible(true);
                holder.et_text.setCursorVisible(true);
                holder.tv_cover.setVisibility(View.GONE);
                holder.et_text.setFocusable(true);
                holder.et_text.setFocusableInTouchMode(true);
                // Focus is requested before setText. setText fires the watcher added at inflation,
                // which stores the same text back and sets isEdit, unless the text is empty.
                holder.et_text.requestFocus();
                if (strContent.length() > 0) {
                    holder.et_text.setText(strContent);
                } else {
                    holder.et_text.setText("");
                }
            }
            // A new listener is built on every bind, replacing the one from the row's previous
            // item.
            holder.tv_cover.setOnClickListener(new MyOnClickListener(postEdit, position, holder.tv_cover, holder.et_text));
            // Only the tapped row hides or shows its icons based on showIcon; for every other row
            // the cursor is hidden and the icons are forced visible.
            if (index != -1 && index == position) {
                if (postEdit.showIcon) {
                    holder.drag_handle.setVisibility(View.VISIBLE);
                    holder.click_remove.setVisibility(View.VISIBLE);
                } else {
                    holder.drag_handle.setVisibility(View.INVISIBLE);
                    holder.click_remove.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.et_text.setCursorVisible(false);
                holder.drag_handle.setVisibility(View.VISIBLE);
                holder.click_remove.setVisibility(View.VISIBLE);
            }
            // Hidden filler rows appended by MyOnClickListener are laid out but invisible, so they
            // take space below the last item.
            if (postEdit.isRemove) {
                holder.rl_post_item.setVisibility(View.INVISIBLE);
            }
            break;
        // 图片
        case 2:
            // A media file that is gone from disk turns the row into the deletion hint. Setting
            // type to 4 makes later binds go straight to case 4 without checking the file again.
            if (!FileUtils.isFileExists(postEdit.srcUrl)) {
                holder.et_text.setVisibility(View.GONE);
                holder.tv_cover.setVisibility(View.GONE);
                holder.tv_hint_del.setVisibility(View.VISIBLE);
                holder.iv_post.setVisibility(View.GONE);
                holder.iv_edit.setVisibility(View.GONE);
                holder.iv_mark.setVisibility(View.GONE);
                holder.et_describe.setVisibility(View.GONE);
                holder.tv_describe.setVisibility(View.GONE);
                holder.iv_play.setVisibility(View.GONE);
                holder.ll_out_link_content.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);
                holder.drag_handle.setVisibility(View.INVISIBLE);
                postEdit.type = 4;
            } else {
                holder.et_text.setVisibility(View.GONE);
                holder.tv_cover.setVisibility(View.GONE);
                holder.tv_hint_del.setVisibility(View.GONE);
                holder.iv_post.setVisibility(View.VISIBLE);
                holder.iv_edit.setVisibility(View.VISIBLE);
                holder.iv_mark.setVisibility(View.GONE);
                holder.et_describe.setVisibility(View.GONE);
                holder.iv_play.setVisibility(View.GONE);
                holder.ll_out_link_content.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);

                // description must not be null, for the same length() call as in the text case.
                String strDescribe = postEdit.description;
                // The image keeps wrap-content height; only video rows use the fixed mParams.
                holder.iv_post.setLayoutParams(mParamsImage);
                holder.et_describe.clearFocus();
                // showDescribe is switched by EditIconOnClickListener; within it, isRequestFocus
                // chooses between a read-only tv_describe and a focused et_describe.
                if (postEdit.showDescribe) {
                    // 文本描述状态
                    if (!postEdit.isRequestFocus) {
                        holder.tv_describe.setVisibility(View.VISIBLE);
                        holder.et_describe.setVisibility(View.GONE);
                        if (strDescribe.length() > 0) {
                            holder.tv_describe.setText(strDescribe);
                        } else {
                            holder.tv_describe.setText("");
                        }
                        holder.iv_edit.setVisibility(View.VISIBLE);
                    }// 聚焦编辑状态
                    else {
                        holder.et_describe.setVisibility(View.VISIBLE);
                        holder.tv_describe.setVisibility(View.GONE);
                        holder.et_describe.setCursorVisible(true);
                        holder.et_describe.setFocusable(true);
                        holder.et_describe.setFocusableInTouchMode(true);
                        holder.et_describe.requestFocus();
                        if (strDescribe.length() > 0) {
                            holder.et_describe.setText(strDescribe);
                        } else {
                            holder.et_describe.setText("");
                        }
                        holder.iv_edit.setVisibility(View.GONE);
                    }
                    // While a description is shown the icon is the delete icon, otherwise the
                    // add/edit icon; EditIconOnClickListener switches it the same way without
                    // rebinding.
                    holder.iv_edit.setImageResource(R.drawable.edit_post_del);
                } else {
                    holder.et_describe.setVisibility(View.GONE);
                    holder.tv_describe.setVisibility(View.GONE);
                    holder.iv_edit.setImageResource(R.drawable.edit_post);
                }
                holder.tv_describe.setOnClickListener(new MyOnClickListener(postEdit, position, holder.tv_describe, holder.et_describe));
                if (index != -1 && index == position) {
                    if (postEdit.showIcon) {
                        holder.drag_handle.setVisibility(View.VISIBLE);
                        holder.click_remove.setVisibility(View.VISIBLE);
                    } else {
                        holder.drag_handle.setVisibility(View.INVISIBLE);
                        holder.click_remove.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.et_describe.setCursorVisible(false);
                    holder.drag_handle.setVisibility(View.VISIBLE);
                    holder.click_remove.setVisibility(View.VISIBLE);
                }
                // EditIconOnClickListener compares this tag with its own position and ignores the
                // click if they differ.
                holder.iv_edit.setTag(position);
                holder.iv_edit.setOnClickListener(new EditIconOnClickListener(holder.iv_edit, holder.et_describe, position));

                holder.iv_post.setTag(postEdit.srcUrl);
                // 从缓存区获取图片
                Bitmap bm = mBitmapLruCache.get(postEdit.srcUrl);
                // 缓存区有此图片
                if (bm != null) {
                    holder.iv_post.setImageBitmap(bm);
                }
                // 缓存区无此图片
                else {
                    // 异步获取图片
                    AsyncImageLoad aImageLoad = new AsyncImageLoad(mBitmap, mShowWidth, mBitmapLruCache, holder.iv_post);
                    // Runs on the shared thread pool so several thumbnails load in parallel,
                    // instead of on AsyncTask's default serial executor.
                    aImageLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postEdit.srcUrl);
                }
            }
            break;
        // 视频
        case 3:
            if (!FileUtils.isFileExists(postEdit.srcUrl)) {
                holder.et_text.setVisibility(View.GONE);
                holder.tv_cover.setVisibility(View.GONE);
                holder.tv_hint_del.setVisibility(View.VISIBLE);
                holder.iv_post.setVisibility(View.GONE);
                holder.iv_edit.setVisibility(View.GONE);
                holder.iv_mark.setVisibility(View.GONE);
                holder.et_describe.setVisibility(View.GONE);
                holder.tv_describe.setVisibility(View.GONE);
                holder.iv_play.setVisibility(View.GONE);
                holder.ll_out_link_content.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);
                holder.drag_handle.setVisibility(View.INVISIBLE);
                postEdit.type = 4;
            } else {
                holder.et_text.setVisibility(View.GONE);
                holder.tv_cover.setVisibility(View.GONE);
                holder.tv_hint_del.setVisibility(View.GONE);
                holder.iv_post.setVisibility(View.VISIBLE);
                holder.iv_edit.setVisibility(View.VISIBLE);
                holder.iv_mark.setVisibility(View.GONE);
                holder.et_describe.setVisibility(View.GONE);
                // Video rows add the play icon and hide every external-link view.
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.tv_out_link_title.setVisibility(View.GONE);
                holder.ll_out_link_content.setVisibility(View.GONE);
                holder.iv_out_link_img.setVisibility(View.GONE);
                holder.tv_out_link_describe.setVisibility(View.GONE);
                holder.iv_edit.setTag(position);
                holder.iv_edit.setOnClickListener(new EditIconOnClickListener(holder.iv_edit, holder.et_describe, position));
                // Fixed-height box, e.g. 375 px tall on a 720 px wide screen, with the thumbnail
                // cropped to fill it.
                holder.iv_post.setLayoutParams(mParams);
                // 是否显示描述
                String strDescribe = postEdit.description;
                if (postEdit.showDescribe) {
                    // 文本状态
                    if (!postEdit.isRequestFocus) {
                        holder.tv_describe.setVisibility(View.VISIBLE);
                        holder.et_describe.setVisibility(View.GONE);
                        if (strDescribe.length() > 0) {
                            holder.tv_describe.setText(strDescribe);
                        } else {
                            holder.tv_describe.setText("");
                        }
                        holder.iv_edit.setVisibility(View.VISIBLE);
                    }// 聚焦状态
                    else {
                        holder.et_describe.setVisibility(View.VISIBLE);
                        holder.tv_describe.setVisibility(View.GONE);
                        holder.et_describe.setFocusable(true);
                        holder.et_describe.setCursorVisible(true);
                        holder.et_describe.setFocusableInTouchMode(true);
                        holder.et_describe.requestFocus();
                        if (strDescribe.length() > 0) {
                            holder.et_describe.setText(strDescribe);
                        } else {
                            holder.et_describe.setText("");
                        }
                        holder.iv_edit.setVisibility(View.GONE);
                    }
                    holder.iv_edit.setImageResource(R.drawable.edit_post_del);
                } else {
                    holder.et_describe.setVisibility(View.GONE);
                    holder.tv_describe.setVisibility(View.GONE);
                    holder.iv_edit.setImageResource(R.drawable.edit_post);
                }
                holder.tv_describe.setOnClickListener(new MyOnClickListener(postEdit, position, holder.tv_describe, holder.et_describe));
                if (index != -1 && index == position) {
                    if (postEdit.showIcon) {
                        holder.drag_handle.setVisibility(View.VISIBLE);
                        holder.click_remove.setVisibility(View.VISIBLE);
                    } else {
                        holder.drag_handle.setVisibility(View.INVISIBLE);
                        holder.click_remove.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.et_describe.setCursorVisible(false);
                    holder.drag_handle.setVisibility(View.VISIBLE);
                    holder.click_remove.setVisibility(View.VISIBLE);
                }
                // Copied into a final local so the play-button listener below can use it after
                // getView returns.
                final String strPath = postEdit.srcUrl;
                holder.iv_post.setTag(strPath);
                holder.iv_post.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Bitmap bm = mBitmapLruCache.get(postEdit.srcUrl);
                if (bm != null) {
                    holder.iv_post.setImageBitmap(bm);
                } else {
                    // 异步获取图片
                    AsyncVideoLoad videoLoad = new AsyncVideoLoad(mBitmap, mShowWidth, mViewHight, mBitmapLruCache, holder.iv_post);
                    videoLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postEdit.srcUrl);
                }
                // Opens VideoPlayerActivity with the item's local video size and file path as
                // extras.
                holder.iv_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                        intent.putExtra("VIDEO_WIDTH", postEdit.localVideoWidth);
                        intent.putExtra("VIDEO_HEIGHT", postEdit.localVideoHight);
                        intent.putExtra("LOCAL_VIDEO_URL", strPath);
                        mContext.startActivity(intent);
                    }
                });
            }
            break;
        // Placeholder for a missing media file: only the deletion hint shows, and the drag handle
        // is hidden while keeping its space.
        case 4:
            holder.et_text.setVisibility(View.GONE);
            holder.tv_cover.setVisibility(View.GONE);
            holder.tv_hint_del.setVisibility(View.VISIBLE);
            holder.iv_post.setVisibility(View.GONE);
            holder.iv_edit.setVisibility(View.GONE);
            holder.iv_mark.setVisibility(View.GONE);
            holder.et_describe.setVisibility(View.GONE);
            holder.tv_describe.setVisibility(View.GONE);
            holder.iv_play.setVisibility(View.GONE);
            holder.ll_out_link_content.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.GONE);
            holder.drag_handle.setVisibility(View.INVISIBLE);
            break;
        }
        return convertView;
    }

    /**
     * One holder per inflated row, stored in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView tv_cover;
        public View coverView;
        public EditText et_text;
        public ImageView iv_mark;
        public ImageView click_remove;
        public TextView tv_hint_del;
        public ImageView drag_handle;
        public EditText et_describe;
        public ImageView iv_post;
        public ImageView iv_edit;
        // 视频播放图标
        public ImageView iv_play;
        // 隐藏的图片描述显示区
        public TextView tv_describe;
        /** 链接标题*/
        public TextView tv_out_link_title;
        /** 链接详情主体内容布局*/
        public LinearLayout ll_out_link_content;
        /** 链接详情主体内容图标*/
        public ImageView iv_out_link_img;
        /** 链接详情主体内容描述*/
        public TextView tv_out_link_describe;
        /** 帖子内容布局*/
        public RelativeLayout rl_post_item;
    }

    /**
     * Type 1 writes into the item's content, any other type into its description. The item
     * position is read from the matching EditText tag on each change, so mPos is only scratch
     * state.
     */
    class MyTextWatcher implements TextWatcher {
        private ViewHolder mHolder;
        private int mType;
        private int mPos;

        public MyTextWatcher(ViewHolder holder, int type) {
            mHolder = holder;
            mType = type;
        }

        @Override
        public void onTextChanged(CharSequence str, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence str, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable str) {
            // Empty text is ignored, so clearing a field leaves the last non-empty value in the
            // model. Descriptions are instead cleared directly by EditIconOnClickListener.
            if (str != null && !"".equals(str.toString())) {
                if (mType == 1) {
                    // The tag holds a boxed Integer, so toString followed by parseInt gives back
                    // the position set in getView.
                    mPos = Integer.parseInt(mHolder.et_text.getTag().toString());
                    // Only text edits set isEdit; description edits leave it as it was.
                    mList.get(mPos).isEdit = true;
                    mList.get(mPos).content = str.toString();
                } else {
                    mPos = Integer.parseInt(mHolder.et_describe.getTag().toString());
                    mList.get(mPos).description = str.toString();
                }
            }
        }
    }

    /**
     * Handles a tap on a read-only text (tv_cover or tv_describe). It marks the item as focused
     * and editable, swaps the TextView for the EditText, makes this row the selected index, and
     * then opens the soft keyboard.
     */
    class MyOnClickListener implements View.OnClickListener {
        private PostEdit mPostEdit;
        private int mPosition;
        private TextView mTextView;
        private EditText mEditText;

        public MyOnClickListener(PostEdit postEdit, int position, TextView textView, EditText editText) {
            mPostEdit = postEdit;
            mPosition = position;
            mTextView = textView;
            mEditText = editText;
        }

        public void onClick(View v) {
            // index was just set, so the -1 check always passes. As long as the list is unchanged
            // since binding, mList.get(index) is mPostEdit, and its showIcon ends up true.
            index = mPosition;
            mPostEdit.showIcon = false;
            if (index != -1) {
                mList.get(index).showIcon = true;
            }
            // Makes the next getView show this item's EditText with focus, not the TextView.
            mPostEdit.isRequestFocus = true;
            mEditText.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
            // On the one manufacturer checked here, focus is not requested directly. Instead the
            // list may get a hidden filler row and is scrolled to the tapped row, or to the row
            // after it.
            if (Build.MANUFACTURER.equals("smartisan")) {
                int size = mList.size();
                // If the last row is tapped and it is the only row, or it is an image, an
                // invisible empty text row is appended. For example, with size 1 and index 0 the
                // list grows to 2. size keeps the old count for the checks below.
                if ((size - 1) == index) {
                    if (size == 1) {
                        PostEdit p = new PostEdit(1, "");
                        p.isRemove = true;
                        mList.add(p);
                    } else if (size > 1 && mPostEdit.type == 2) {
                        PostEdit p = new PostEdit(1, "");
                        p.isRemove = true;
                        mList.add(p);
                    }
                }
                // A text row scrolls to itself. If the row above it is an image or video, a later
                // setSelection moves one row further down.
                if (mPostEdit.type == 1) {
                    mDragSortListView.setSelection(index);
                }
                if (size > 1 && mPostEdit.type == 1 && mPosition >= 1) {
                    PostEdit postEdit = mList.get(mPosition - 1);
                    if (postEdit.type == 2 || postEdit.type == 3) {
                        try {
                            mDragSortListView.setSelection(index + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // An image or video row scrolls to the row after it, which may be the filler
                // appended above.
                if ((mPostEdit.type == 2 || mPostEdit.type == 3) && index < mList.size()) {
                    mDragSortListView.setSelection(index + 1);
                }
            } else {
                // On other devices the EditText takes focus directly.
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
            }
            // The keyboard is opened in both branches.
            AppUtil.showSoftInput(mContext);
        }
    }

    // 图片编辑的点击事件
    class EditIconOnClickListener implements View.OnClickListener {
        private EditText mEditText;
        private ImageView mEditIcon;
        private int mPos;

        public EditIconOnClickListener(ImageView imageView, EditText editText, int position) {
            mEditText = editText;
            mPos = position;
            mEditIcon = imageView;
        }

        public void onClick(View v) {
            // The tag is reset on each bind, so a click from a listener whose row was rebound to
            // another position is ignored.
            if (Integer.parseInt(mEditIcon.getTag().toString().trim()) == mPos) {
                // A description is already shown, so this click removes it.
                if (mList.get(mPos).showDescribe) {
                    if (mEditText.getText().toString().trim().length() > 0) {
                        // On confirmation, the text, showDescribe, isEdit and description are all
                        // cleared and the list refreshes again.
                        new AlertDialog.Builder(mContext).setMessage("您确定要删除描述吗?").setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mEditText.setText("");
                                mEditText.setVisibility(View.GONE);
                                mList.get(mPos).showDescribe = false;
                                mList.get(mPos).isEdit = false;
                                mList.get(mPos).description = "";
                                mEditIcon.setImageResource(R.drawable.edit_post);
                                notifyDataSetChanged();
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        // Blank or whitespace-only description: hidden with no dialog, and the
                        // stored description is left as it is.
                        mEditText.setVisibility(View.GONE);
                        mList.get(mPos).showDescribe = false;
                        mEditIcon.setImageResource(R.drawable.edit_post);
                    }
                    // Runs right after the dialog is shown, before the user answers, so the list
                    // refreshes whichever button is chosen.
                    notifyDataSetChanged();
                } else {
                    // Showing the description makes this row the selected index and marks it for
                    // focus. Views are changed directly; no notifyDataSetChanged is called here.
                    index = mPos;
                    mEditText.setVisibility(View.VISIBLE);
                    mList.get(mPos).showDescribe = true;
                    mList.get(mPos).isRequestFocus = true;
                    mEditIcon.setImageResource(R.drawable.edit_post_del);
                    // The same manufacturer check as in MyOnClickListener skips direct focus on
                    // that device.
                    if (!Build.MANUFACTURER.equals("smartisan")) {
                        mEditText.setFocusable(true);
                        mEditText.setFocusableInTouchMode(true);
                        mEditText.requestFocus();
                    }
                    AppUtil.showSoftInput(mContext);
                }
            }
        }
    }
}
