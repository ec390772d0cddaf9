/*
 * Binds side menu entries to an icon, a label and a badge view. The badge shows when an entry's
 * isShow is set. The message entry (id 2) puts its count in the badge, and the draft entry (id 5)
 * uses a failure background. A saved send_post_fail flag can turn the draft badge on.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.util.AbSharedUtil;
import com.branovo.spark.R;
import com.branovo.spark.model.LeftMenuItem;

import java.util.List;

public class LeftMenuAdapter extends BaseAdapter {

	private List<LeftMenuItem> mList;
	private Context mContext;

	public LeftMenuAdapter(Context context, List<LeftMenuItem> list) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		LeftMenuItem mItem = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.left_menu_list_item, null);
			holder = new ViewHolder();
			holder.menu_icon = (ImageView) convertView
					.findViewById(R.id.iv_menu_icon);
			holder.menu_text = (TextView) convertView
					.findViewById(R.id.tv_menu_text);
			holder.menu_message = (TextView) convertView
					.findViewById(R.id.iv_menu_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.menu_icon.setImageResource(mItem.iconId);
		holder.menu_text.setText(mItem.text);
		
		//判断是否显示草稿箱
		if(mItem.id == 5){
			if(AbSharedUtil.getBoolean(mContext, "send_post_fail", false)){
				mList.get(4).isShow = true;
				holder.menu_message.setVisibility(View.VISIBLE);
				holder.menu_message.setBackgroundResource(R.drawable.drafts_fail);
			}else{
				holder.menu_message.setVisibility(View.INVISIBLE);
			}
		}
		
		if (mItem.isShow) {

			holder.menu_message.setVisibility(View.VISIBLE);
			
			if(mItem.id == 2)//消息
			{
				if (mItem.msgNum > 0) {
					// Example: 150 messages show 99+ in the smaller text style, 42 shows 42, and a
					// count of 0 or less leaves the text untouched.
					if(mItem.msgNum > 99){
					    holder.menu_message.setText("99+");
					    holder.menu_message.setTextAppearance(mContext, R.style.textsize_10);
					}else{
						holder.menu_message.setText(mItem.msgNum+"");
					}
				}
			}else if(mItem.id == 5)//草稿箱
			{
				holder.menu_message.setBackgroundResource(R.drawable.drafts_fail);
			}
		} else {
			// INVISIBLE hides the badge but keeps its space in the row layout.
			holder.menu_message.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView menu_icon;
		public TextView menu_text;
		public TextView menu_message;
	}
}
