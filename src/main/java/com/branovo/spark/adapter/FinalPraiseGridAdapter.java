/*
 * Shows the avatars of at most four users from a model's list in a grid, and tapping an avatar
 * opens that user's page. The constructor keeps either the model's list itself or, when it holds
 * more than four users, a subList view of its first four entries. getView binds one user per cell
 * through a recycled ViewHolder. addUser appends to that list and redraws, and when the list is a
 * subList view the add also reaches the model's list.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.branovo.spark.R;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.model.UniversalModel;
import com.branovo.spark.model.User;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.List;

public class FinalPraiseGridAdapter extends BaseAdapter {

	private Context mContext;

	private List<User> mList;
	
	private UniversalModel<User> mUniversalModel;

	private ImageLoader mImageLoader;

	private int mImageWidth;
	
	public FinalPraiseGridAdapter(Context context,int threadID,UniversalModel<User> universalModel) {
		mContext = context;
		this.mUniversalModel = universalModel;
		
		// Example: seven users keep indices 0 to 3, while three users or a null list are kept as
		// they are, so the grid can be empty.
		if(mUniversalModel.list != null && mUniversalModel.list.size() > 4)
		{
			mList = mUniversalModel.list.subList(0, 4);
		}else{
			mList = mUniversalModel.list;
		}

		mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();

		mImageWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.default_80PX);

	}
    /**
     * 赞一个
     * @param user 点赞的用户
     */
	public void addUser(User user){
		// With a null list nothing is added, yet the grid still redraws and getCount keeps
		// returning 0.
		if(user != null && mList != null)
			mList.add(user);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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

		// 缓存得到的对象
		ViewHolder holder;

		// 模型，有利于多条重用
		final User user = mList.get(position);

		if (convertView == null) {
			// 分配布局
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.final_praise_item, null);

			// 一个item一个holder，定义一个ViewHolder里面有按钮，有文字，有图片，如下
			holder = new ViewHolder();
			holder.imageView = (FilterImageView) convertView
					.findViewById(R.id.iv_heard);

			convertView.setTag(holder);
		} else {
			// 得到缓存过holder
			holder = (ViewHolder) convertView.getTag();
		}
		// The avatar is requested as a square, mImageWidth pixels on each side.
		String imgUrl = SparkUtil.getFixedSizeUrl(user.image, mImageWidth,
				mImageWidth);
		holder.imageView.setTag(imgUrl);
		// The default head image shows while loading and stays if the load fails.
		holder.imageView.setErrorImageResId(R.drawable.default_head);
		holder.imageView.setDefaultImageResId(R.drawable.default_head);
		holder.imageView.setImageUrl(imgUrl, mImageLoader);

		// The listener is set anew on every bind and captures this position's user, so a recycled
		// cell opens the right page.
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext,OtherPageActivity.class);
				intent.putExtra("userid", user.id);
				intent.putExtra("name", user.name);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		// 一个item一个holder，定义一个ViewHolder里面有按钮，有文字，有图片，如下
		public FilterImageView imageView;
	}
}
