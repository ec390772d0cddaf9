/*
 * Gives a view pressed feedback: on touch down its background becomes the line color, and on
 * release or cancel the stored drawable is restored. Setting a background drawable can replace a
 * view's padding with the drawable's padding, so the saved dimension resources are reapplied
 * afterwards when they were supplied. Returning false means the listener never consumes the event,
 * so the view's own click handling still runs.
 */
package com.branovo.spark.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.branovo.spark.R;

/**
 * @Description: 切换背景图片监听器
 */
public class MyOnTouchListener implements View.OnTouchListener
{
    private Context mContext;

    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    private int drawable_id;

    /**
     * left, top, right and bottom are dimension resource ids, not pixels, and are resolved on
     * every release. drawable_ID is the background restored on release. The one-argument
     * constructor gives no padding ids (0), so the view keeps its padding.
     */
    public MyOnTouchListener(Context context, int drawable_ID, int left, int top, int right, int bottom)
    {
        mContext = context;

        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;

        drawable_id = drawable_ID;
    }

    /**
     * drawable_id and the padding ids stay 0, so release calls setBackgroundResource(0), which
     * removes the background, and the padding step is skipped.
     */
    @SuppressWarnings("deprecation")
    public MyOnTouchListener(Context context)
    {
        mContext = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(mContext.getResources().getColor(R.color.line));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundResource(drawable_id);
                // A zero left id is read as no padding supplied; otherwise all four ids are
                // resolved to pixels on each release.
                if (mLeft != 0)
                    v.setPadding(mContext.getResources().getDimensionPixelSize(mLeft), mContext.getResources().getDimensionPixelSize(mTop), mContext.getResources().getDimensionPixelSize(mRight), mContext.getResources().getDimensionPixelSize(mBottom));
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundResource(drawable_id);
                if (mLeft != 0)
                    v.setPadding(mContext.getResources().getDimensionPixelSize(mLeft), mContext.getResources().getDimensionPixelSize(mTop), mContext.getResources().getDimensionPixelSize(mRight), mContext.getResources().getDimensionPixelSize(mBottom));
                break;
        }
        // Not consuming the event lets the view still deliver clicks after the feedback.
        return false;
    }
}
