/*
 * Lists comments addressed to the user, each with the commenter's avatar, name, time and text,
 * plus either the parent comment or the thread it responds to. Tapping the avatar opens that
 * user's page, and tapping the quoted comment or thread opens the thread detail. The reply button
 * drives an input box owned by the host screen. It shows the surrounding scroll view, focuses the
 * shared EditText, sets a reply hint with the commenter's name, reports the comment and thread ids
 * through ReplayCallBack, and opens the soft keyboard. The adapter itself sends nothing; the ids
 * go to the callback's implementer.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.spark.util.AppUtil;
import com.branovo.spark.R;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.model.CommentItem;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<CommentItem> mList;
	private ImageLoader mImageLoader;
	/**
	 * One EditText and ScrollView are shared by every row, so each reply tap retargets the same
	 * input box to the latest tapped comment.
	 */
	private EditText mEditText;
	private ScrollView mScrollView;
	/**
	 * May be null and may be set after construction; reply taps made before setCallBack still show
	 * the input but report no ids.
	 */
	private ReplayCallBack callBack;
	
	
	/** 当进行回复操作时的回调接口 */
	public interface ReplayCallBack{
		/**
		 * replayToId is the tapped comment's id, and threadId is the id of the thread it belongs
		 * to.
		 */
		void getCommentId(int replayToId,int threadId);
	}

	public void setCallBack(ReplayCallBack callBack) {
		this.callBack = callBack;
	}

	class ViewHolder{
		public FilterImageView imageView1;
		public TextView name;
		public TextView content;
		public TextView time;
		public RelativeLayout rl_comment_replay;
		public TextView replay_name;
		public TextView replay_time;
		public TextView replay_descript;
		public RelativeLayout rl_post;
		public TextView post_title;
		public TextView post_descript;
		public TextView tv_reply;
	}
	
	public CommentAdapter(Context mContext,List<CommentItem> mList,EditText mEditText,ScrollView scrollView) {
		this.mContext = mContext;
		this.mList = mList;
		this.mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
		this.mEditText = mEditText;
		this.mScrollView = scrollView;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_comment_item, null);
			holder =new ViewHolder();
			holder.imageView1 = (FilterImageView) convertView.findViewById(R.id.imageView1);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.rl_comment_replay = (RelativeLayout) convertView.findViewById(R.id.rl_comment_replay);
			holder.replay_name = (TextView) convertView.findViewById(R.id.replay_name);
			holder.replay_time = (TextView) convertView.findViewById(R.id.replay_time);
			holder.replay_descript = (TextView) convertView.findViewById(R.id.replay_descript);
			holder.rl_post = (RelativeLayout) convertView.findViewById(R.id.rl_post);
			holder.post_title = (TextView) convertView.findViewById(R.id.post_title);
			holder.post_descript = (TextView) convertView.findViewById(R.id.post_descript);
			holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		final CommentItem item=mList.get(position);
		/**  显示评论者的头像 */
		String imageUrl = SparkUtil.getFixedSizeUrl(item.user.image,
				mContext.getResources().getDimensionPixelSize(R.dimen.default_110PX),
				mContext.getResources().getDimensionPixelSize(R.dimen.default_110PX));
		// The avatar size is read from the 110 px design dimension on every bind and used for both
		// sides, so avatars are requested square.
		holder.imageView1.setTag(imageUrl);
		holder.imageView1.setErrorImageResId(R.drawable.default_head);
		holder.imageView1.setDefaultImageResId(R.drawable.default_head);
		holder.imageView1.setImageUrl(imageUrl, mImageLoader);
		
		/** 头像允许被点击 */
		holder.imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入该用户的个人中心，并传参  数据ID
				Intent intent=new Intent(mContext,OtherPageActivity.class);
				// Opens the commenter's profile, passing both the id and the name as extras.
				intent.putExtra("userid", item.user.id);
				intent.putExtra("name", item.user.name);
				mContext.startActivity(intent);
			}
		});
		holder.name.setText(item.user.name);
		/**  显示评论时间 */
		holder.time.setText("发表于："+item.time);
		/**  显示评论的内容 */
		holder.content.setText(item.content);
		
		/** 如果被评论的是回复 */
		if(item.iscomment==0){
			/** 如果被评论的是其他人的回复 */
			holder.rl_comment_replay.setVisibility(View.VISIBLE);
			// iscomment 0 means the comment answers another comment, so the parent's author, time
			// and text are shown and the thread block is hidden. iscomment 1 shows the thread's
			// title and description instead. Both blocks open the same thread detail.
			holder.rl_post.setVisibility(View.GONE);
			/** 显示回复的评论 */
			holder.replay_name.setText(item.parent.user.name);
			holder.replay_time.setText(item.parent.time);
			holder.replay_descript.setText(item.parent.content);
			/** 回复者的布局允许被点击 */
			holder.rl_comment_replay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//进入贴子详情
					Intent intent=new Intent(mContext, FinalPagePostActivity.class);
					intent.putExtra("threadid", item.thread.id);
					mContext.startActivity(intent);
				}
			});
		}else if(item.iscomment==1){
			/** 如果被评论的是贴子 */
			holder.rl_comment_replay.setVisibility(View.GONE);
			holder.rl_post.setVisibility(View.VISIBLE);
			holder.post_title.setText(item.thread.title);
			holder.post_descript.setText(item.thread.description);
			/** 贴子含有的布局允许被点击 */
			holder.rl_post.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//进入贴子详情
					Intent intent=new Intent(mContext, FinalPagePostActivity.class);
					intent.putExtra("threadid", item.thread.id);
					mContext.startActivity(intent);
				}
			});
		}
		holder.tv_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//显示键盘 并给EditText设置 Hint --" 回复：用户名 "
				mScrollView.setVisibility(View.VISIBLE);
				// The scroll view is made visible before focusing, since a hidden EditText cannot
				// take focus.
				mEditText.requestFocus();
				//设置		Hint--" 回复：用户名 "
				mEditText.setHint("回复：" + item.user.name);
				//回调传出被回复的评论ID和贴子ID
				if(callBack != null){
					// Reads item.thread.id, so thread must be present here even on iscomment 0
					// rows.
					callBack.getCommentId(item.id,item.thread.id);
				}
				//显示出键盘
				AppUtil.showSoftInput(mContext);
			}
		});
		
		return convertView;
	}

}
