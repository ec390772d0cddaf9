/*
 * Returns a view's height, measuring it unconstrained when it has not been laid out yet.
 */
package com.spark.util;

import android.view.View;

/**
 * 视图工具.
 */
public class ViewUtil {

	/** 获取视图高度, 未布局时先测量 */
	public static int getViewHeight(View view) {
		if (view.getHeight() > 0) {
			return view.getHeight();
		}
		// UNSPECIFIED lets the view report its natural size; a view whose height depends on its
		// parent may measure differently here.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}
}
