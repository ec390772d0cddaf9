/*
 * Binds saved search history records to a list, one row per record, and appends an empty
 * SearchItem as a "clear history" footer whenever the list is non-empty. Each row's delete button
 * removes one record from SparkDB and from mList, and the footer removes every record from both.
 * Each change then calls notifyDataSetChanged so the list redraws from the same mList.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.db.SparkDB;
import com.branovo.spark.model.SearchItem;

import java.util.List;

public class SearchDefaultAdapter extends BaseAdapter {
	private Context mContext;
	private List<SearchItem> mList;
	private SparkDB mSparkDB;

	public SearchDefaultAdapter(Context context, List<SearchItem> list) {
		this.mContext = context;
		this.mList = list;
		// The footer is appended to the caller's own list object, so getCount includes it; an
		// empty history gets no footer and shows nothing.
		if (mList.size() > 0) {
			mList.add(new SearchItem());
		}
		mSparkDB = SparkApplication.getInstance().getSparkDB();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final SearchItem item = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_default_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.clearHistory = (TextView) convertView.findViewById(R.id.clearHistory);
			viewHolder.default_line = (RelativeLayout) convertView.findViewById(R.id.default_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The last row is the footer. A recycled view may switch between footer and record roles,
		// so both branches set the visibility of the clear text and the record line explicitly.
		if (position == mList.size() - 1 && position != 0) {
			viewHolder.clearHistory.setVisibility(View.VISIBLE);
			viewHolder.default_line.setVisibility(View.GONE);
			viewHolder.clearHistory.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Clearing the whole list, footer included, brings getCount to zero, so the
					// footer disappears along with the records.
					mList.clear();
					mSparkDB.deleteAllSerchRecord();
					notifyDataSetChanged();
				}
			});

		} else {
			viewHolder.clearHistory.setVisibility(View.GONE);
			viewHolder.default_line.setVisibility(View.VISIBLE);
			viewHolder.tv_content.setText(item.content);

			viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mSparkDB.delSearchRecond(item._id);
					// Removes by the position captured at bind time. The footer stays at the end,
					// and goes too once no entry is left above it.
					mList.remove(position);
					if (mList.size() == 1) mList.clear();
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView iv_del;
		public TextView tv_content, clearHistory;
		public RelativeLayout default_line;
	}

}
