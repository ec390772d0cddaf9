/*
 * Lists the user's favorited threads and lets each one be removed from favorites on the server.
 * getView binds a thread's thumbnail, title, author, time and counts, and shows a top divider only
 * on the first row. Tapping the thumbnail opens the thread detail, and the cancel area asks for
 * confirmation first. After confirmation, removeData checks connectivity and posts the thread id
 * with type 0 to the favorite endpoint. On a success code it removes the item from the backing
 * list, refreshes the view and reports the remaining count through CallBack, so the host can
 * toggle its empty-list tip.
 */
package com.branovo.spark.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.util.AbWifiUtil;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectManageAdapter extends BaseAdapter {
	private Context mContext;
	private List<TopicListItem> mList;
	private ImageLoader mImageLoader;
	private int mImageWidth;
	private int mImageHight;
	/**
	 * Optional. removeData checks it for null before calling, so passing null only skips the tip
	 * update.
	 */
	private CallBack mCallBack;
	/** 请求参数 */
	private Map<String, Object> map;
	
	/**
	 * The list is kept by reference, so removals made after a successful cancel are also seen by
	 * whoever passed it in.
	 */
	public CollectManageAdapter(Context mContext, List<TopicListItem> mList,CallBack callBack) {
		this.mContext = mContext;
		this.mList = mList;
		this.mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
		map=new HashMap<String, Object>();
		Resources resources = mContext.getResources();
		// The thumbnail request size is read once here from the 210 and 140 px design dimensions,
		// giving every row the same 3:2 width-to-height ratio.
		mImageWidth = resources.getDimensionPixelSize(R.dimen.default_210PX);
		mImageHight = resources.getDimensionPixelSize(R.dimen.default_140PX);
		mCallBack = callBack;
	}

	class ViewHolder{
		public TextView title;//标题
		public FilterImageView imageView;//图片
		public TextView name;//名称
		public TextView time;//时间
		
		public TextView commentcount; //评论个数
		public TextView praisecount;//喜爱个数
		public TextView cilckcount;//点击个数
		public LinearLayout ll_cancel_collect;//取消收藏
		public View top_divider;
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
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collect_manage_item, null);
			holder = new ViewHolder();
			holder.ll_cancel_collect = (LinearLayout) convertView.findViewById(R.id.ll_cancel_collect);
			holder.top_divider = convertView.findViewById(R.id.top_divider);
			holder.imageView = (FilterImageView) convertView.findViewById(R.id.imageView);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.cilckcount = (TextView) convertView.findViewById(R.id.cilckcount);
			holder.commentcount = (TextView) convertView.findViewById(R.id.commentcount);
			holder.praisecount = (TextView) convertView.findViewById(R.id.praisecount);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//如果是在第一条，则需要显示顶部的分隔条
		if(position==0){
			// Rows are recycled, so the divider is set in both branches; otherwise a reused
			// first-row view would keep it visible further down the list.
			holder.top_divider.setVisibility(View.VISIBLE);
		}else{
			holder.top_divider.setVisibility(View.GONE);
		}
		final TopicListItem item = mList.get(position);
		
		//显示缩略图
		if(item!=null){
			// The image and text fields are rebound only when the item is non-null, while the
			// cancel listener below is attached either way.
			String imageUrl = SparkUtil.getFixedSizeUrl(item.image,mImageWidth,mImageHight);
			holder.imageView.setTag(imageUrl);
			holder.imageView.setErrorImageResId(R.drawable.default_post_32);
			holder.imageView.setDefaultImageResId(R.drawable.default_post_32);
			holder.imageView.setImageUrl(imageUrl, mImageLoader);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FinalPagePostActivity.class);
					intent.putExtra("threadid",item.id);
					mContext.startActivity(intent);
					
				}
			});

			holder.title.setText(item.title);
			holder.time.setText(item.time);
			holder.name.setText(item.user.name);
			holder.cilckcount.setText(item.cilckcount + "");
			holder.commentcount.setText(item.commentcount + "");
			holder.praisecount.setText(item.praisecount + "");
		}

		
		// A new listener is set on every bind, replacing the one left from whatever row this
		// recycled view showed before, and it captures this bind's item and position.
		holder.ll_cancel_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setMessage("您确定要取消收藏吗")                
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	removeData(item.id,position,item);
				        dialog.dismiss();
				    }
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				    }
				}).create().show();
			}
		});
		return convertView;
	}
	
	/**
	 * 从服务器端删除一条数据
	 */
	private void removeData(int id,final int position,final TopicListItem item){
		/** 没有网络 */
		if(!AbWifiUtil.isConnectivity(mContext)){
			// Without connectivity the request is not sent and the list is left unchanged.
			AbToastUtil.showToast(mContext, "未连接网络，无法完成操作");
			return;
		}
		// The shared request map is overwritten on each call, so only the latest threadid and type
		// are sent; this adapter always sends type 0.
		map.put("threadid",id);
		map.put("type",0 );
		SparkApplication.getInstance().httpRequest("thread/favorite/", map,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}
					@Override
					public void onFinish() {
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// A transport failure is passed to the application's code check as -1, and
						// the list is not changed.
						SparkApplication.getInstance().checkCode(-1);
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							String strResult = SparkUtil
									.checkResponse(content);
							// If checkResponse returns null, the list stays untouched and no
							// message is shown here.
							if (strResult != null) {
								JSONObject reply = new JSONObject(
										strResult);
								// Code 1 is success. The row is removed by its captured item,
								// and the callback gets the remaining count so it can show or hide
								// the empty-list tip.
								if (reply.getInt("code") == 1) {
									//首先从数据源删除数据，然后刷新视图
									mList.remove(item);
									notifyDataSetChanged();
									//回调--决定背景提示的显示与否
									if(mCallBack != null){
										mCallBack.isShowTips(mList.size(),item);
									}
								}else{
									AbToastUtil.showToast(mContext, "取消收藏失败,请稍后重试！");
								}
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON or lacks an int "code" lands here and
							// leaves the list unchanged.
							e.printStackTrace();
							AbToastUtil.showToast(mContext, "点赞失败，请稍后重试");
						}
					}
				});
	}
	
	/**
	 * isShowTips is called only after a successful cancel, with the list size already reduced by
	 * the removed item.
	 */
	public interface CallBack{
		/** 取消收藏成功后回调剩余条数和被取消的数据 */
		void isShowTips(int size,TopicListItem item);
	}

}
