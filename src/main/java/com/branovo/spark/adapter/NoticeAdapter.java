/*
 * Fills a list of notification rows, reusing recycled row views through a ViewHolder kept in each
 * view's tag. getView picks one of two layouts inside the same row by item.type. Type 1 shows the
 * sender's avatar, name and content, and a tap on the avatar opens NotifictionDetailActivity with
 * the message id. Types 2 to 6 hide those views and build one summary sentence around the thread
 * title, which goes into msg_summary through SparkUtil.changeColor. The list passed to the
 * constructor is kept as the adapter's data, not copied.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.branovo.spark.R;
import com.branovo.spark.activity.NotifictionDetailActivity;
import com.branovo.spark.model.NoticeItem;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	/**
	 * The empty ArrayList is always replaced in the constructor, so a null list passed in makes
	 * getCount throw on first use.
	 */
	private List<NoticeItem> mList = new ArrayList<>();
	private Context mContext;
	private ImageLoader mImageLoader;
	
	public NoticeAdapter(Context con,List<NoticeItem> list){
		mContext = con;
		mList = list;
		// One image loader is fetched here and shared by every row's avatar request.
		mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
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
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// Only a missing convertView is inflated; the child lookups are cached in the holder so
		// recycled rows skip findViewById.
		if(convertView==null){
		   viewHolder = new ViewHolder();
		   // Inflating with a null parent means layout params on the layout's root element are not
		   // applied.
		   convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_msg_item, null);
		   viewHolder.msg_summary =(TextView) convertView.findViewById(R.id.msg_summary);
		   viewHolder.msg_image =(FilterImageView) convertView.findViewById(R.id.msg_image);
		   viewHolder.focus_name =(TextView) convertView.findViewById(R.id.focus_name);
		   viewHolder.admin_name =(TextView) convertView.findViewById(R.id.admin_name);
		   viewHolder.time =(TextView) convertView.findViewById(R.id.time);
		   viewHolder.focus_summary =(TextView) convertView.findViewById(R.id.focus_summary);
		   viewHolder.admin_summary =(TextView) convertView.findViewById(R.id.admin_summary);
		   viewHolder.button =(ImageButton) convertView.findViewById(R.id.add_friend_button);
		   viewHolder.time_sys =(TextView) convertView.findViewById(R.id.time_sys);
		   
		   convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
	    final NoticeItem item = mList.get(position);
	    // A null entry returns the recycled view untouched, still showing whatever row it last
	    // displayed.
	    if(item!=null){
	    	// Both branches set every toggled view because rows are recycled; a row last used for
	    	// type 1 would otherwise keep its avatar visible for a type 2 entry.
	    	if(item.type==1){
	    		viewHolder.msg_image.setVisibility(View.VISIBLE);
	    	    viewHolder.admin_name.setVisibility(View.VISIBLE);
	    	    viewHolder.admin_summary.setVisibility(View.VISIBLE);
	    		
	    		viewHolder.msg_summary.setVisibility(View.GONE);
	    	}else{
	    		viewHolder.msg_image.setVisibility(View.GONE);
	    	    viewHolder.admin_name.setVisibility(View.GONE);
	    	    viewHolder.admin_summary.setVisibility(View.GONE);
	    		
	    		viewHolder.msg_summary.setVisibility(View.VISIBLE);
	    	}
		    
		    // The sentence starts with a fixed prefix and an opening quote. Each case 2 to 6 then
		    // appends the title, a closing quote and its own ending. Case 1 never reads it.
		    StringBuffer message = new StringBuffer();
		    message.append("您的帖子 \"");
	    	switch (item.type) {
			case 1://message
				// The avatar URL is requested as a square of default_110PX on both sides.
				String imageUrl = SparkUtil.getFixedSizeUrl(item.message.user.image,mContext.getResources().getDimensionPixelSize(R.dimen.default_110PX),
						                                                    mContext.getResources().getDimensionPixelSize(R.dimen.default_110PX));
				viewHolder.msg_image.setTag(imageUrl);
				// Placeholder and error images are set before setImageUrl so a recycled row never
				// flashes the previous avatar while loading or after a failed load.
				viewHolder.msg_image.setErrorImageResId(R.drawable.default_head);
                viewHolder.msg_image.setDefaultImageResId(R.drawable.default_head);
                viewHolder.msg_image.setImageUrl(imageUrl, mImageLoader);
                
                // A new listener is attached on each bind so it captures this row's item, not the
                // one the recycled view showed before.
                viewHolder.msg_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,NotifictionDetailActivity.class);
						intent.putExtra("messageid", item.message.id);
						mContext.startActivity(intent);
					}
				});
                
                viewHolder.admin_name.setText(item.message.user.name);
                viewHolder.admin_summary.setText(item.message.content);
			    
                // Type 1 shows its time in time; types 2 to 6 use time_sys instead, and each case
                // hides the other one.
                viewHolder.time.setVisibility(View.VISIBLE);
                viewHolder.time.setText(item.time);
                viewHolder.time_sys.setVisibility(View.GONE);
				break;
			case 2://recommended to the focus image
				message.append(item.thread.title)
			   .append(" \"")
			   .append("已被推荐到焦点图");
			    // msg_summary gets its text only through changeColor, which is given both the full
			    // sentence and the title it contains.
			    SparkUtil.changeColor(viewHolder.msg_summary, message.toString(), item.thread.title, mContext);
			    viewHolder.time.setVisibility(View.GONE);
			    viewHolder.time_sys.setVisibility(View.VISIBLE);
			    viewHolder.time_sys.setText(item.time);
				break;
			case 3://recommended to a topic
				message.append(item.thread.title)
				   .append(" ")
				   .append("\"")
				   .append("已经被推荐到：")
				   .append(item.topic.name)
				   .append("选题");
					 SparkUtil.changeColor(viewHolder.msg_summary, message.toString(), item.thread.title, mContext);
					 viewHolder.time.setVisibility(View.GONE);
			         viewHolder.time_sys.setVisibility(View.VISIBLE);
			         viewHolder.time_sys.setText(item.time);
				break;
			case 4://points added
				// The sentence names the user from item.integral, the points value and its reason,
				// in that order.
				message.append(item.thread.title)
			    .append(" ")
			    .append("\"")
			    .append("已经被")
			    .append(item.integral.user.name)
			    .append("加了")
			    .append(item.integral.integral)
			    .append("分。")
			    .append("理由：")
			    .append(item.integral.description);
			   SparkUtil.changeColor(viewHolder.msg_summary, message.toString(), item.thread.title, mContext);
			   viewHolder.time.setVisibility(View.GONE);
		       viewHolder.time_sys.setVisibility(View.VISIBLE);
		       viewHolder.time_sys.setText(item.time);
				break;
			case 5://set as featured post
				message.append(item.thread.title)
			   .append(" ")
			   .append("\"")
			   .append("已经被")
			   .append(item.integral.user.name)
			   .append("设为精华帖。")
			   .append("理由：")
			   .append(item.integral.description);
			  SparkUtil.changeColor(viewHolder.msg_summary, message.toString(), item.thread.title, mContext);
			  viewHolder.time.setVisibility(View.GONE);
		      viewHolder.time_sys.setVisibility(View.VISIBLE);
		      viewHolder.time_sys.setText(item.time);
				break;
			case 6://edit request result
			
			   message.append(item.thread.title)
			          .append(" ")
			          .append("\"")
			          .append("修改申请已");
			        // Only result 1 picks the first ending; any other value, including 0 or
			        // negative, picks the second.
			        if(item.editor.result==1){
			           message.append("通过。");
			        }else{
			        	message.append("被驳回。");
			        }
			        message.append("理由：")
			         .append(item.editor.description);
			   SparkUtil.changeColor(viewHolder.msg_summary, message.toString(), item.thread.title, mContext);
			   viewHolder.time.setVisibility(View.GONE);
		       viewHolder.time_sys.setVisibility(View.VISIBLE);
		       viewHolder.time_sys.setText(item.time);
				break;
			// Types outside 1 to 6 take the else branch above but set no text, so a recycled row
			// keeps its previous summary and time.
			default:
				break;
			}
	    }
		return convertView;
	}
	
	/**
	 * Caches the row's child views; it is created once per inflated row and read back from the tag
	 * on reuse.
	 */
	public class ViewHolder{
		public TextView msg_summary;
		public FilterImageView msg_image;
		
		public TextView focus_name;
		public TextView focus_summary;
		public TextView admin_name;
		public TextView admin_summary;
		
		public TextView time;
		public ImageButton button;
		public TextView time_sys;
	}

}
