/*
 * Lists interests and marks each one whose id is a key in a caller-supplied map as selected. Taps
 * change that map in place, so the caller reads the selection from it. When mMaxSize is not 1, a
 * tap removes a selected interest, or adds one unless the map already holds mMaxSize entries, in
 * which case a toast is shown. When mMaxSize is 1, a tap on an unselected interest replaces the
 * whole selection, redraws every row and calls the optional callback.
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
import android.widget.Toast;

import com.branovo.spark.R;
import com.branovo.spark.model.Interest;

import java.util.List;
import java.util.Map;

public class InterstListAdapter extends BaseAdapter {
	
	private Context mContext;

	private List<Interest> mList;

	private SerchInterestCallBack mCallBack;

	private Map<Integer, Interest> map;
	
	/**
	 * A value of 1 switches to single choice, and any other value is the cap in multi choice.
	 */
	private int mMaxSize = 2;//默认最多选择2个兴趣

	public InterstListAdapter(Context con, List<Interest> list,
			Map<Integer, Interest> map) {
		mContext = con;
		mList = list;
		this.map = map;
	}
	
	public InterstListAdapter(Context con, List<Interest> list,
			Map<Integer, Interest> map,int size) {
		mContext = con;
		mList = list;
		this.map = map;
		this.mMaxSize = size;
	}

	public void setmCallBack(SerchInterestCallBack callBack) {
		mCallBack = callBack;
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

		// 缓存得到的对象
		ViewHolder holder;
		final Interest interest = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// 分配布局
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.interest_list_item, null);
			holder.parent = (RelativeLayout) convertView
					.findViewById(R.id.parent);

			holder.checked = (ImageView) convertView
					.findViewById(R.id.checked);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			// 缓存数据
			convertView.setTag(holder);
		} else {
			// 得到缓存过holder
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(interest.name);
		// The check mark and text color are rebuilt from the map on each bind, so a recycled row
		// never keeps another interest's state.
		if (map.containsKey(interest.id)) {
			holder.checked.setVisibility(View.VISIBLE);
			holder.text.setTextColor(mContext.getResources().getColor(R.color.selectext));
		} else {
			holder.checked.setVisibility(View.INVISIBLE);
			holder.text.setTextColor(mContext.getResources().getColor(R.color.block));
		}
		holder.parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//不是单选框
				if(mMaxSize!= 1){
					//如果不包含此兴趣查看this.mMaxSize的最大值，否则置为白色未选状态
					if (map.containsKey(mList.get(position).id)) {
						holder.checked.setVisibility(View.INVISIBLE);
						holder.text.setTextColor(mContext.getResources().getColor(R.color.block));
						map.remove(Integer.valueOf(mList.get(position).id));
					} else if(map.size() == mMaxSize){
						Toast.makeText(mContext, "最多只能选择"+mMaxSize+"个兴趣", Toast.LENGTH_SHORT).show();
					}else  {
						holder.checked.setVisibility(View.VISIBLE);
						holder.text.setTextColor(mContext.getResources().getColor(R.color.selectext));
						map.put(mList.get(position).id, mList.get(position));
					}
				}else{//是单选框
					//如果不包含此兴趣选中，否则无反应
					if(!map.containsKey(mList.get(position).id)){
						map.clear();
						map.put(mList.get(position).id, mList.get(position));
						holder.checked.setVisibility(View.VISIBLE);
						holder.text.setTextColor(mContext.getResources().getColor(R.color.selectext));
						//刷新其他的文本最新状态
						notifyDataSetChanged();
						if(mCallBack != null){
							mCallBack.serchInterest();//搜索主题以兴趣
						}
					}
				}
			}
		});
		return convertView;
	}

	public List<Interest> getList() {
		return mList;
	}

	/**
	 * 界面控制
	 */
	public class ViewHolder {
		RelativeLayout parent;
		ImageView checked;
		TextView text;
	}

	/**
	 * 回调接口
	 */
	public interface SerchInterestCallBack{
		public void serchInterest();
	}
}
