/*
 * Lays out Interest tags as check boxes in wrapping rows inside a RelativeLayout, placing each by
 * its measured text width. Tags are collected with add and drawn on the first global layout. After
 * that, only drawTags or remove redraw them. In search mode each tag uses a second check box, with
 * the search key coloured by SparkUtil.changeSearchColor. Ticking a box writes the tag's isfollow
 * and tells the select listener.
 */
package com.branovo.spark.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.branovo.spark.R;
import com.branovo.spark.model.Interest;
import com.branovo.spark.util.SparkUtil;

import java.util.ArrayList;
import java.util.List;

public class SparkTagCloudView extends RelativeLayout {
	
	public interface OnTagDeleteListener {
		public abstract void onTagDeleted(Interest tag, int position);
	}
	
	public interface OnTagSelectListener {
		public abstract void onTagSelected(Interest tag, int position);
	}

	private List<Interest> mTags = new ArrayList<Interest>();
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewTreeObserver mViewTreeObserber;
	/**
	 * Set true on the first global layout; drawTags does nothing until then, so tags added earlier
	 * are drawn at that moment.
	 */
	private boolean mInitialized = false;
	private OnTagSelectListener mSelectListener;
	private Resources mResources;
	private String mSearchKey; // 搜索关键字

	private int mWidth;
	private int mHeight;
	private static final int LAYOUT_WIDTH_OFFSET = 5; // 留点余地，防止在边界处出现问题
	private static final int HEIGHT_WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private boolean mIsSearch = false;

	public SparkTagCloudView(final Context ctx, final AttributeSet attrs) {
		super(ctx, attrs);
		initialize(ctx, attrs, 0);
	}

	public SparkTagCloudView(final Context ctx, final AttributeSet attrs,
			final int defStyle) {
		super(ctx, attrs, defStyle);
		initialize(ctx, attrs, defStyle);
	}

	private void initialize(final Context ctx, final AttributeSet attrs,
			final int defStyle) {
		this.mContext = ctx;
		this.mResources = this.mContext.getResources();
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 监听
		this.mViewTreeObserber = getViewTreeObserver();
		// The listener stays registered and fires on every layout pass, but only the first one
		// draws.
		this.mViewTreeObserber
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						if (SparkTagCloudView.this.mInitialized == false) {
							SparkTagCloudView.this.mInitialized = true;
							drawTags();
						}
					}
				});
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		// Row wrapping compares against this width, so no tags wrap correctly until a size is
		// known.
		this.mWidth = w;
		this.mHeight = h;
	}

	public int width() {
		return this.mWidth;
	}

	public int height() {
		return this.mHeight;
	}

	public void add(final Interest tag) {
		this.mTags.add(tag);
	}
	
	public void setSearchKey(final String searchKey, final int width) {
		this.mSearchKey = searchKey;
		this.mIsSearch = true;
		// The passed width is used only while no size has been laid out, so a real layout size
		// wins.
		if (mWidth == 0) {
			this.mWidth = width;
		}
	}

	public void drawTags() {
		if (this.mInitialized) {
			removeAllViews();

			// Running width of the current row, starting from the horizontal padding.
			float layoutWidth = getPaddingLeft() + getPaddingRight();

			// nxt is the id given to the view being added, starting at 1. pre is the id of the
			// first view in the current row; ALIGN_TOP uses it, and RIGHT_OF uses the previous
			// view, nxt - 1.
			int nxt = 1, pre;
			pre = 1;

			int i = 0;
			for (final Interest tag : this.mTags) {
				final int position = i;
				View v = mInflater.inflate(R.layout.interest_tag_item, null);
				v.setId(nxt);

				// 显示兴趣item
				CheckBox checkBox = null;
				if (mIsSearch) {
					(v.findViewById(R.id.cb_tag)).setVisibility(View.GONE);
					checkBox = (CheckBox) v.findViewById(R.id.cb_tag_search);
					checkBox.setVisibility(View.VISIBLE);
					SparkUtil.changeSearchColor(checkBox, mSearchKey, tag.name,
							mResources.getColor(R.color.block), mResources
									.getColor(R.color.red));
				} else {
					checkBox = (CheckBox) v.findViewById(R.id.cb_tag);
					checkBox.setText(tag.name);
				}
				// Checking happens before the listener is set, so the initial state does not fire
				// onTagSelected.
				if (tag.isfollow == 1) {
					checkBox.setChecked(true);
				}
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Without a listener, isfollow is left unchanged even though the box
						// toggles.
						if (mSelectListener != null) {
							if (isChecked) {
								tag.isfollow = 1;
							} else {
								tag.isfollow = 0;
							}
							mSelectListener.onTagSelected(tag, position);
						}
					}
				});

				// The estimated width is the text width plus twice default_21PX, since the real
				// width is not measured before layout.
				float viewWidth = checkBox.getPaint().measureText(tag.name)
						+ mResources.getDimensionPixelSize(R.dimen.default_21PX) * 2;

				final LayoutParams lay = new LayoutParams(
						LayoutParams.WRAP_CONTENT, HEIGHT_WC);
				lay.setMargins(0, 0, 0, 0);

				// The tag wraps when the row width so far, plus this tag, plus the 5 px slack and the
				// 10 px gap it would take on this row, reaches mWidth.
				if (mWidth <= layoutWidth + viewWidth + LAYOUT_WIDTH_OFFSET + (nxt > 1 ? mResources.getDimensionPixelSize(R.dimen.default_10PX) : 0)) { // 不处于同一行
					// With mWidth 300, no padding and a 10 px gap: a 100 px tag fits (105), and a
					// 150 px tag fits (265), bringing the row to 260. A 50 px tag gives 325, which
					// wraps it below view 1 and restarts the row at 50.
					lay.addRule(RelativeLayout.BELOW, pre); // 设置在下方
					if (mIsSearch) {
						lay.topMargin = mResources.getDimensionPixelSize(R.dimen.default_10PX);
					} else {
						lay.topMargin = mResources.getDimensionPixelSize(R.dimen.default_20PX);
					}
					// Later tags in the new row align their tops to this one.
					pre = nxt;

					layoutWidth = getPaddingLeft() + getPaddingRight();

				} else { // 处于同一行
					lay.addRule(RelativeLayout.ALIGN_TOP, pre); // 在同一行
					lay.addRule(RelativeLayout.RIGHT_OF, nxt - 1); // 靠着前一个
					if (nxt > 1) {
						lay.leftMargin = mResources.getDimensionPixelSize(R.dimen.default_10PX);
						layoutWidth += mResources.getDimensionPixelSize(R.dimen.default_10PX);
					}
				}

				layoutWidth += viewWidth;
				this.addView(v, lay);

				nxt++;
				i++;
			}

		}
	}

	/**
	 * Returns the live list, so changes to it affect the next drawTags.
	 */
	public List<Interest> getTags() {
		return this.mTags;
	}

	public void remove(int position) {
		// position is the list index; an out-of-range value throws from List.remove before any
		// redraw.
		this.mTags.remove(position);
		drawTags();
	}

	public void removeAll() {
		// No redraw follows, so the old views stay on screen until drawTags is called.
		this.mTags.clear();
	}

	public void setOnTagSelectListener(final OnTagSelectListener selectListener) {
		this.mSelectListener = selectListener;
	}
}
