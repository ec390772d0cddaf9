/*
 * ImageView that fetches its image by URL through a Volley ImageLoader, with a default image while
 * waiting and an error image on failure. setImageUrl stores the URL and loader and calls
 * loadImageIfNecessary, which onLayout repeats once the view has a size. A request is skipped when
 * the current container already targets the same URL, and replaced otherwise. The default image
 * can spin, as an Animatable or through an animated drawable level, and stopLoadingAnimation ends
 * that before another image is set. Detaching cancels the request and clears the image.
 */
package com.branovo.spark.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * 加载网络图片的ImageView (Volley ImageLoader), 带默认图和错误图
 */
public class FilterImageView extends ImageView {
	private String mUrl;
	private int mDefaultImageId;
	private int mErrorImageId;
	/** 默认图是否为旋转的加载动画 */
	private boolean mIsAnimation;
	private ImageLoader mImageLoader;
	private ImageContainer mImageContainer;
	private ValueAnimator mAnimator;

	public FilterImageView(Context context) {
		super(context);
	}

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 设置图片地址并加载 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// '|' (七牛处理参数的分隔符) 不是合法的 URI 字符, 按 RFC 3986 转义后再请求
		mUrl = url == null ? null : url.replace("|", "%7C");
		mImageLoader = imageLoader;
		loadImageIfNecessary(false);
	}

	/** 加载中显示的默认图 */
	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	/** 加载失败显示的图 */
	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
	}

	/** 默认图是否为旋转动画 */
	public void setIsAnimation(boolean isAnimation) {
		mIsAnimation = isAnimation;
	}

	/** 当前的图片请求 */
	public ImageContainer getmImageContainer() {
		return mImageContainer;
	}

	private void loadImageIfNecessary(final boolean isInLayoutPass) {
		int width = getWidth();
		int height = getHeight();
		LayoutParams lp = getLayoutParams();
		boolean wrapWidth = lp != null && lp.width == LayoutParams.WRAP_CONTENT;
		boolean wrapHeight = lp != null && lp.height == LayoutParams.WRAP_CONTENT;
		// With no size yet, loading waits for onLayout, unless both sides wrap content.
		if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
			return;
		}
		// An empty URL or a missing loader cancels any request and falls back to the default
		// image, or to none.
		if (TextUtils.isEmpty(mUrl) || mImageLoader == null) {
			if (mImageContainer != null) {
				mImageContainer.cancelRequest();
				mImageContainer = null;
			}
			setDefaultImageOrNull();
			return;
		}
		// The same URL returns early, so repeated layout passes do not restart the request.
		if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
			if (mImageContainer.getRequestUrl().equals(mUrl)) {
				return;
			}
			mImageContainer.cancelRequest();
			// The old image gives way to the default while the new URL loads.
			setDefaultImageOrNull();
		}
		// A wrap-content side is passed as 0, which tells Volley not to limit that dimension.
		// Otherwise the view's current size bounds the decoded bitmap.
		mImageContainer = mImageLoader.get(mUrl, new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopLoadingAnimation();
				if (mErrorImageId != 0) {
					setImageResource(mErrorImageId);
				}
			}

			@Override
			public void onResponse(final ImageContainer response, boolean isImmediate) {
				// 布局过程中不能直接设置图片, 推迟到下一帧
				if (isImmediate && isInLayoutPass) {
					post(new Runnable() {
						@Override
						public void run() {
							// Running again with isImmediate false skips the deferral and applies
							// the result normally.
							onResponse(response, false);
						}
					});
					return;
				}
				if (response.getBitmap() != null) {
					stopLoadingAnimation();
					setImageBitmap(response.getBitmap());
				} else if (mDefaultImageId != 0) {
					setDefaultImageOrNull();
				}
			}
		}, wrapWidth ? 0 : width, wrapHeight ? 0 : height, getScaleType());
	}

	private void setDefaultImageOrNull() {
		stopLoadingAnimation();
		if (mDefaultImageId == 0) {
			setImageBitmap(null);
			return;
		}
		setImageResource(mDefaultImageId);
		// Spins when flagged, or when the resource is of type anim.
		if (mIsAnimation || "anim".equals(getResources().getResourceTypeName(mDefaultImageId))) {
			Drawable drawable = getDrawable();
			if (drawable instanceof Animatable) {
				((Animatable) drawable).start();
			} else if (drawable != null) {
				// rotate drawable: 通过level转动
				mAnimator = ObjectAnimator.ofInt(drawable, "level", 0, 10000);
				// One full 0 to 10000 level sweep per second, repeated until stopLoadingAnimation
				// cancels it.
				mAnimator.setDuration(1000);
				mAnimator.setRepeatCount(ValueAnimator.INFINITE);
				mAnimator.start();
			}
		}
	}

	private void stopLoadingAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// Also stops an Animatable default started in setDefaultImageOrNull.
		if (getDrawable() instanceof Animatable) {
			((Animatable) getDrawable()).stop();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			stopLoadingAnimation();
			// Runs only when a request exists; a view with no request keeps its image.
			setImageBitmap(null);
			mImageContainer = null;
		}
		super.onDetachedFromWindow();
	}
}
