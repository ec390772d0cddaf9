/*
 * GridView with full-width header and footer rows. Each added view is wrapped in a FrameLayout
 * measured to the grid's inner width. setAdapter wraps the caller's adapter in WrapperAdapter,
 * which orders positions as header rows, then data items padded to a whole row, then footer rows.
 * Each header or footer takes mColumns positions: the first shows the container and the rest are
 * invisible placeholders of the same height. onMeasure keeps mColumns in step with getNumColumns
 * and refreshes the grid when it changes.
 */
package com.branovo.spark.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可添加整行头部和底部的GridView; 每个头部占 numColumns 个位置
 */
public class HeaderFooterGridView extends GridView {
	private final List<View> mHeaders = new ArrayList<View>();
	private final List<View> mFooters = new ArrayList<View>();
	private WrapperAdapter mAdapter;

	public HeaderFooterGridView(Context context) {
		super(context);
	}

	public HeaderFooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 添加头部 */
	public void addHeaderView(View v) {
		mHeaders.add(wrap(v));
		notifyWrapper();
	}

	/** 添加底部(已是底部时不再添加) */
	public void addFooterView(View v) {
		// Footers are stored as their wrapping containers. A view already added here has such a
		// container as its parent, so it is not wrapped twice.
		if (mFooters.contains(v.getParent())) {
			return;
		}
		mFooters.add(wrap(v));
		notifyWrapper();
	}

	/** 移除所有底部 */
	public void clearFooterViews() {
		for (View container : mFooters) {
			((ViewGroup) container).removeAllViews();
		}
		// Each container is emptied first, which detaches the footer views so they can be added
		// again later.
		mFooters.clear();
		notifyWrapper();
	}

	private View wrap(View v) {
		FrameLayout container = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// 宽度撑满整行
				int width = HeaderFooterGridView.this.getMeasuredWidth() - HeaderFooterGridView.this.getPaddingLeft()
						- HeaderFooterGridView.this.getPaddingRight();
				// EXACTLY with the grid's width minus its padding replaces whatever cell width the
				// grid offers, so the view spans the row.
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		container.addView(v);
		return container;
	}

	private void notifyWrapper() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter == null ? null : new WrapperAdapter(adapter);
		super.setAdapter(mAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is clamped to at least 1, so the position arithmetic never divides by
		// zero or a negative.
		if (mAdapter != null && mAdapter.mColumns != Math.max(1, getNumColumns())) {
			mAdapter.mColumns = Math.max(1, getNumColumns());
			mAdapter.notifyDataSetChanged();
		}
	}

	private class WrapperAdapter extends BaseAdapter {
		private final ListAdapter mInner;
		private int mColumns = Math.max(1, getNumColumns());

		WrapperAdapter(ListAdapter inner) {
			mInner = inner;
		}

		/** 数据项补齐到整行后的数量 */
		private int paddedCount() {
			// Rounds up to a whole row: 7 items in 3 columns gives (7+2)/3*3 = 9, leaving 2
			// placeholders.
			return (mInner.getCount() + mColumns - 1) / mColumns * mColumns;
		}

		/** 数据位置, 头部/底部/补位返回 -1 */
		private int innerPosition(int position) {
			// With 2 headers and 3 columns, data starts at position 6. Positions past the real
			// items, including row padding, give -1.
			int p = position - mHeaders.size() * mColumns;
			return p >= 0 && p < mInner.getCount() ? p : -1;
		}

		/** 头部或底部的容器, 其余返回 null */
		private View fixedView(int position) {
			if (position % mColumns != 0) {
				return null;
			}
			int row = position / mColumns;
			if (row < mHeaders.size()) {
				return mHeaders.get(row);
			}
			int offset = position - mHeaders.size() * mColumns - paddedCount();
			// With 2 headers, 3 columns and 7 items, offset is position - 6 - 9. Position 15 is
			// footer 0, position 18 is footer 1, and 16 or 17 are not row starts, so they give
			// null earlier.
			return offset >= 0 ? mFooters.get(offset / mColumns) : null;
		}

		@Override
		public int getCount() {
			// 2 headers, 1 footer, 3 columns and 7 items give 3*3 + 9 = 18 positions.
			return (mHeaders.size() + mFooters.size()) * mColumns + paddedCount();
		}

		@Override
		public Object getItem(int position) {
			int p = innerPosition(position);
			return p < 0 ? null : mInner.getItem(p);
		}

		@Override
		public long getItemId(int position) {
			int p = innerPosition(position);
			return p < 0 ? -1 : mInner.getItemId(p);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Headers, footers and placeholders are never enabled, so only data cells respond to
			// clicks.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int p = innerPosition(position);
			return p >= 0 && mInner.isEnabled(p);
		}

		@Override
		public int getViewTypeCount() {
			// The extra type, numbered mInner.getViewTypeCount(), is used only for placeholders,
			// so they never receive the inner adapter's views.
			return mInner.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			int p = innerPosition(position);
			if (p >= 0) {
				return mInner.getItemViewType(p);
			}
			// ITEM_VIEW_TYPE_HEADER_OR_FOOTER keeps the containers out of view recycling, so the
			// same container object is returned every time.
			return fixedView(position) != null ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mInner.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int p = innerPosition(position);
			if (p >= 0) {
				return mInner.getView(p, convertView, parent);
			}
			View fixed = fixedView(position);
			if (fixed != null) {
				return fixed;
			}
			// 头部/底部所在行的其余格子及末行补位: 不可见的占位
			if (convertView == null) {
				convertView = new View(parent.getContext());
				convertView.setVisibility(View.INVISIBLE);
			}
			View rowStart = fixedView(position - position % mColumns);
			// Placeholders next to a header or footer take its height so the row lines up. Padding
			// cells in the last data row get height 0.
			convertView.setMinimumHeight(rowStart == null ? 0 : rowStart.getHeight());
			return convertView;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			// Registering with the inner adapter too means its notifyDataSetChanged refreshes the
			// grid directly.
			mInner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			mInner.unregisterDataSetObserver(observer);
		}
	}
}
