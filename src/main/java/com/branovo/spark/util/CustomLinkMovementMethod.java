/*
 * Turns a tap on a ClickableSpan into its click without moving the text selection, and a link that
 * no app can handle does not crash the app.
 */
package com.branovo.spark.util;

import android.content.ActivityNotFoundException;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 链接点击：打开链接，不选中文字，无可处理的应用时不崩溃
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		Layout layout = widget.getLayout();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) && layout != null) {
			// Removing the padding and adding the scroll puts the touch into layout coordinates,
			// so the line and character found match what is drawn.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			// The zero-length range returns the spans that cover this one character offset.
			ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
			if (links.length > 0) {
				if (action == MotionEvent.ACTION_UP) {
					try {
						links[0].onClick(widget);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Returning true on both DOWN and UP consumes the gesture, so the base class never
				// sees it and never selects the link text.
				return true;
			}
		}
		// Touches outside a link, and other actions such as MOVE, keep the base behaviour.
		return super.onTouchEvent(widget, buffer, event);
	}
}
