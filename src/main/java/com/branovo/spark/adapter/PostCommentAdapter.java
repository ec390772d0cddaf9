/*
 * Feeds an expandable list where each group row shows a name and each child row shows one comment.
 * A comment row has the author's avatar, which opens OtherPageActivity, plus floor, time, like
 * count and, for replies, the quoted parent comment. Tapping reply focuses the caller's EditText,
 * sets its hint and reports the comment id through ReplayCallBack, so setCallBack must run before
 * any reply tap. Tapping the like area runs clickTopListener, which posts to "thread/commenttop/".
 * It updates the comment's top and istop, and writes the new count only if the count view's tag
 * still names that row.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.util.AppUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.model.CommentItem;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentAdapter extends BaseExpandableListAdapter {

	private Context mContext = null;
	/**
	 * Parallel to mChilds: mChilds.get(i) holds the comments of group mGroupName.get(i). mChilds
	 * needs at least as many entries as this list, or getChildrenCount throws.
	 */
	private List<String> mGroupName;
	private List<List<CommentItem>> mChilds;
	private LayoutInflater mInflater = null;
	private ImageLoader mImageLoader;
	/**
	 * The caller's input box, which reply taps focus and relabel; the adapter never reads its
	 * text.
	 */
	private EditText mEditText;
     
	/**
	 * Null until setCallBack is called, and the reply click dereferences it without a check.
	 */
	private ReplayCallBack callBack;
	public PostCommentAdapter(Context context,EditText editText, List<String> listGroupName,
			List<List<CommentItem>> listChild) {
		mContext = context;
		mGroupName = listGroupName;
		mChilds = listChild;
		mEditText = editText;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
	}
	
	public void  setCallBack(ReplayCallBack callBack){
		this.callBack = callBack;
	}

	@Override
	public int getGroupCount() {
		return mGroupName.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChilds.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupName.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChilds.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, for example 0 in every group, which matches hasStableIds
		// returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			// Group rows are inflated without a parent, so the root's layout params from the XML
			// are ignored.
			convertView = mInflater.inflate(R.layout.mine_group_item, null);
			holder = new GroupViewHolder();
			holder.mGroupName = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		String name = mGroupName.get(groupPosition);
		holder.mGroupName.setText(name);
		return convertView;
		
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.post_comment_child_item,
					null);
			holder = new ChildViewHolder();

			holder.imageView = (FilterImageView) convertView
					.findViewById(R.id.imageView);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.floor = (TextView) convertView.findViewById(R.id.floor);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.clicktop_line = (LinearLayout) convertView
					.findViewById(R.id.clicktop_line);
			holder.top_count = (TextView) convertView
					.findViewById(R.id.top_count);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.rl_comment_replay = (RelativeLayout) convertView
					.findViewById(R.id.rl_comment_replay);
			holder.original_comment_user_name = (TextView) convertView
					.findViewById(R.id.original_comment_user_name);
			holder.original_publish_time = (TextView) convertView
					.findViewById(R.id.original_publish_time);
			holder.original_floor = (TextView) convertView
					.findViewById(R.id.original_floor);
			holder.original_comment = (TextView) convertView
					.findViewById(R.id.original_comment);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		final CommentItem  item = mChilds.get(groupPosition).get(childPosition);

		if (item != null) {
			
			// Avatars are requested as squares of default_90PX.
			String imageUrl = SparkUtil.getFixedSizeUrl(item.user.image,mContext.getResources().getDimensionPixelSize(R.dimen.default_90PX),
					                                                    mContext.getResources().getDimensionPixelSize(R.dimen.default_90PX));
			holder.imageView.setTag(imageUrl);
			holder.imageView.setErrorImageResId(R.drawable.default_head);
			holder.imageView.setDefaultImageResId(R.drawable.default_head);
			holder.imageView.setImageUrl(imageUrl, mImageLoader);
			
			// A fresh listener per bind captures this row's item, so a recycled view opens the
			// right user's page.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,OtherPageActivity.class);
					intent.putExtra("userid",item.user.id);
					intent.putExtra("name", item.user.name);
					mContext.startActivity(intent);
				}
			});
			holder.name.setText(item.user.name);
			// For example, level 3 is shown as "[3楼]".
			holder.floor.setText("["+item.level+"楼]");
			holder.time.setText(item.time);
			// Concatenating with an empty string turns the count into a String; a number passed
			// straight to setText would be taken as a string resource id.
			holder.top_count.setText(item.top+"");
			holder.comment.setText(item.content);

			// Only 1 hides the quote box and only 0 fills it from item.parent; any other value
			// leaves the box as the recycled view last had it.
			if (item.iscomment == 1) {
				holder.rl_comment_replay.setVisibility(View.GONE);
			} else if (item.iscomment == 0) {
				
				holder.rl_comment_replay.setVisibility(View.VISIBLE);
				holder.original_comment_user_name.setText(item.parent.user.name);
				holder.original_publish_time.setText(item.parent.time);
				holder.original_floor.setText("发表在："+item.parent.level+"楼");
				holder.original_comment.setText(item.parent.content);
			}
			
			// The tag "group,child", for example "0,3", records which row this count view now
			// shows; clickTopListener compares against it before and after its request.
			String tag = groupPosition+","+childPosition;
			holder.top_count.setTag(tag);
			
			// The like listener is replaced on each bind so its stored positions and count view
			// always match the current row.
			holder.clicktop_line.setOnClickListener(new clickTopListener(groupPosition,childPosition,holder.top_count));
            
			holder.reply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mEditText.requestFocus();
					mEditText.setHint("回复："+item.user.name);
					// The id goes to the host so the reply it later sends can point at this
					// comment; the keyboard is shown after the box has focus.
					callBack.getCommentId(item.id);
					AppUtil.showSoftInput(mContext);
				}
			});
			
		}
		return convertView;
	}

	/**
	 * Implemented by the host to learn which comment a reply should target.
	 */
	public interface ReplayCallBack{
		public  void  getCommentId(int id);
	}
	// ViewHolder
	private class ChildViewHolder {
		public FilterImageView imageView;
		public TextView name;             //用户名
		public TextView floor;            //楼层
		public TextView time;            //发表时间     
		public LinearLayout clicktop_line;
		public TextView top_count;        //赞
		public TextView reply;        //回复
		public TextView comment;         //评论内容

		public RelativeLayout rl_comment_replay;  //该评论回复的原评论
		public TextView original_comment_user_name;
		public TextView original_publish_time;
		public TextView original_floor;
		public TextView original_comment;
	}

	// ViewHolder
	private class GroupViewHolder {
		private TextView mGroupName;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Holds a row's positions and its count view; it looks the comment up again by position
	 * instead of holding the item.
	 */
	private  class clickTopListener implements View.OnClickListener{
		
		
				private int mGroupPosition;
				private int mChildRenPosition;
				private TextView mTextView;
       public clickTopListener(int groupPosition,int childrenPosition,TextView textView) {
    	              this.mGroupPosition=groupPosition;
    	              this.mChildRenPosition=childrenPosition;
    	              this.mTextView=textView;
		}

		@Override
		public void onClick(View v) {
			 // Positions are resolved at click time, so the item is whatever the lists hold there
			 // now.
			 final CommentItem  item = mChilds.get(mGroupPosition).get(mChildRenPosition);
			  // An istop of 1 stops here with a toast and sends no request.
			  if(item.istop==1){
			      AbToastUtil.showToast(mContext, "你已经顶过该评论了");
			  }else{
				  final String tag =  mGroupPosition+","+mChildRenPosition;
				  // The request is sent only when the count view's tag still names this listener's
				  // row.
				  boolean showsThisRow = tag.equals(mTextView.getTag().toString().trim()); 
				 		if(showsThisRow){
							
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("commentid", item.id);
				             SparkApplication.getInstance().httpRequest("thread/commenttop/", param, new AbStringHttpResponseListener() {
								@Override
								public void onStart() {
								}
								@Override
								public void onFinish() {
								}
								@Override
								public void onFailure(int statusCode, String content, Throwable error) {
									AbToastUtil.showToast(mContext, "顶失败了。。请稍后重试");
								}
								@Override
								public void onSuccess(int statusCode, String content) {
									// The comment is fetched again by the same positions when the
									// response arrives.
									CommentItem item = mChilds.get(mGroupPosition).get(mChildRenPosition);
								   try {
									  // A null from checkResponse takes the failure branch at the
									  // end, which resets istop to 0.
									  String strResult = SparkUtil.checkResponse(content);
									  if(strResult!=null){
										  JSONObject jsonobject = new JSONObject(strResult);
										  // Code 1 counts the like; -9 means it was already
										  // counted, so istop becomes 1 without a count change;
										  // any other code resets istop to 0.
										  int code = jsonobject.getInt("code");
										  if(code==1){
											  // the view may have been recycled while the request was running
											  boolean stillShowsThisRow = tag.equals(mTextView.getTag().toString().trim());  
											  // Count and istop always change, but the view shows
											  // the count only if it still belongs to this row, e.g.
											  // top 7 becomes 8 and is shown as "8".
											  item.top++;
											  item.istop =1;
											  if(stillShowsThisRow){
												  mTextView.setText(item.top+"");
											  }
										  }else if(code==-9){
											  item.istop=1;
											  AbToastUtil.showToast(mContext, "你已经顶过该评论了");
										   }else{
                                              item.istop=0;
                                              
                                              AbToastUtil.showToast(mContext, "顶失败了。。请稍后重试");
										  }
										  
									   } else{
										         item.istop=0;
										         AbToastUtil.showToast(mContext, "顶失败了。。请稍后重试");
								          }
								   } catch (JSONException e) {
									      e.printStackTrace();
									      AbToastUtil.showToast(mContext, "顶失败了。。请稍后重试");
								   }
								}
						    });
						}
				  }
		}
		
	}

}
