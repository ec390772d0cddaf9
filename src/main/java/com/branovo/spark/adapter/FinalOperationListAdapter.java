/*
 * Binds a list of operation records to rows of one layout, showing one of three sections by record
 * type: a text line for types 1 to 3, an essence block for type 4, and a nested list of bonus
 * entries for type 5. getView reuses recycled rows through a ViewHolder kept in the view tag, so
 * each bind must set every view that its type shows. Row backgrounds alternate between two colour
 * resources whenever the record type differs from the previous row, with last_back_color carrying
 * that state from one getView call to the next. Tapping a topic, interest or user name starts the
 * matching activity with its id in the intent extras.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branovo.spark.R;
import com.branovo.spark.activity.InterestListActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.activity.TopicListActivity;
import com.branovo.spark.model.Essence;
import com.branovo.spark.model.OperationRecord;
import com.branovo.spark.view.SparkListView;

import java.util.List;

public class FinalOperationListAdapter extends BaseAdapter {

	private Context mContext;
	private List<OperationRecord> mList;
	
	/**
	 * Colour resource id of the most recently bound row; getView reads and updates it, and
	 * position 0 resets it.
	 */
	private int last_back_color = R.color.color_f4f8fd;
	/**
	 * blue and white are the two values changeColor toggles between; blue equals the starting
	 * value of last_back_color.
	 */
	private int blue_back_color = R.color.color_f4f8fd;
	private int white_back_color = R.color.white;
	
	public FinalOperationListAdapter(Context context, List<OperationRecord> list) {
		super();
		mContext = context;
		mList = list;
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

	/**
	 * Chooses the background from the stored colour state, then shows the section for the record's
	 * type and fills it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OperationRecord record = mList.get(position);
		final ViewHolder holder;
		// Inflate and look up views only for a new row; a recycled row gets its holder back from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.final_operation_item, null);
			holder = new ViewHolder();
			holder.backgroudView = (RelativeLayout) convertView.findViewById(R.id.backgroudView);
			holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.textView3 = (TextView) convertView.findViewById(R.id.textView3);
			holder.text_line = (RelativeLayout) convertView.findViewById(R.id.text_line);//文字布局
			
			holder.essence_line = (RelativeLayout) convertView.findViewById(R.id.essence_line);//精华评选布局
			holder.essence_admin_name= (TextView) convertView.findViewById(R.id.essence_admin_name);
			holder.essence_scroe = (TextView) convertView.findViewById(R.id.essence_scroe);
			holder.reason_text = (TextView) convertView.findViewById(R.id.reason_text);
			
			holder.bonus_listview = (SparkListView) convertView.findViewById(R.id.bonus_listview);//管理的操作布局
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Resetting here makes each pass through the list start from the same colour. Bound in
		// order, types 1,1,2,3 give f4f8fd, f4f8fd, white, f4f8fd, because only a change of type
		// flips the colour.
		if (position == 0) {//第一条记录的背景不变化
			holder.backgroudView.setBackgroundColor(mContext.getResources().getColor(R.color.color_f4f8fd));
			last_back_color = R.color.color_f4f8fd;
		} else {
			if (mList.get(position).type != mList.get(position -1).type) {//判断相邻记录类型的是否相等,是否换背景
				changeColor();
			}
			holder.backgroudView.setBackgroundColor(mContext.getResources().getColor(last_back_color));
		}
		switch (record.type) {//根据不同的记录显示不同的布局
		case 1://焦点图
			holder.text_line.setVisibility(View.VISIBLE);
			holder.essence_line.setVisibility(View.GONE);
			holder.bonus_listview.setVisibility(View.GONE);
			holder.textView1.setText("此帖被推荐到");
			holder.detail.setText("\"焦点图\"");
			// Drops any listener a recycled row kept from a topic or interest record, so the focus
			// label does nothing when tapped.
			holder.detail.setOnClickListener(null);
			holder.textView3.setVisibility(View.GONE);
			break;
		case 2://选题
			holder.text_line.setVisibility(View.VISIBLE);
			holder.essence_line.setVisibility(View.GONE);
			holder.bonus_listview.setVisibility(View.GONE);
			holder.textView1.setText("此帖入选");
			// Type 2 needs record.topic to be set; the name is shown in quotes and the id goes to
			// the topic list on tap.
			holder.detail.setText("\""+record.topic.name+"\"");
			holder.textView3.setText("选题");
			holder.textView3.setVisibility(View.VISIBLE);
			holder.detail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, TopicListActivity.class);
					intent.putExtra("topicid", record.topic.id);
					mContext.startActivity(intent);
				}
			});
			break;
		case 3://兴趣
			holder.text_line.setVisibility(View.VISIBLE);
			holder.essence_line.setVisibility(View.GONE);
			holder.bonus_listview.setVisibility(View.GONE);
			holder.textView1.setText("此帖分入");
			holder.detail.setText("\""+record.interest.name+"\"");
			holder.textView3.setText("兴趣");
			holder.textView3.setVisibility(View.VISIBLE);
			holder.detail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Both the interest id and its name are passed to the interest list screen.
					Intent intent = new Intent(mContext, InterestListActivity.class);intent.putExtra("interestid", record.interest.id);
					intent.putExtra("INTEREST_NAME", record.interest.name);
					mContext.startActivity(intent);
				}
			});
			break;
		case 4://精华评选
			holder.text_line.setVisibility(View.GONE);
			holder.essence_line.setVisibility(View.VISIBLE);
			holder.bonus_listview.setVisibility(View.GONE);
			// Type 4 reads record.essence and its user, so both must be non-null for this row to
			// bind.
			holder.essence_admin_name.setText(record.essence.user.name);
			holder.reason_text.setText("理由："+record.essence.description);
			// Points are shown as plus, number, then 分, so an integral of 5 gives +5分.
			holder.essence_scroe.setText("+"+record.essence.integral+"分");
			holder.essence_admin_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, OtherPageActivity.class);
					intent.putExtra("userid", record.essence.user.id);
					intent.putExtra("name", record.essence.user.name);
					mContext.startActivity(intent);
				}
			});
			break;
		case 5://管理的加分操作
			holder.text_line.setVisibility(View.GONE);
			holder.essence_line.setVisibility(View.GONE);
			holder.bonus_listview.setVisibility(View.VISIBLE);
			// A new BonusAdapter is built on every bind, over the record's integral list of
			// Essence entries.
			holder.bonus_listview.setAdapter(new BonusAdapter(record.integral));
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Flips last_back_color between the two colours; any other value is left unchanged.
	 */
	private void changeColor() {
		if (last_back_color == blue_back_color) {
			last_back_color = white_back_color;
		} else if (last_back_color == white_back_color) {
			last_back_color = blue_back_color;
		}
	}

	/**
	 * Holds a row's views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder{
		public RelativeLayout backgroudView;
		public TextView textView1;
		public TextView detail;
		public TextView textView3;
		public RelativeLayout text_line;
		
		public RelativeLayout essence_line;
		public TextView essence_admin_name;
		public TextView essence_scroe;
		public TextView reason_text;
		
		public SparkListView bonus_listview;
	};
	
	/**
	 * Lists the bonus entries of one type 5 record inside its row, using the outer adapter's
	 * context to inflate views and start activities.
	 */
	class BonusAdapter extends BaseAdapter {
		
		private List<Essence> mEssList;

		
		public BonusAdapter(List<Essence> list) {
			super();
			mEssList = list;
		}

		@Override
		public int getCount() {
			return mEssList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEssList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int mPosition, View convertView, ViewGroup parent) {
			BonusHolder holder;
			if (convertView == null){
				 holder = new BonusHolder();
				 convertView = LayoutInflater.from(mContext).inflate(R.layout.bonus_item, null);
				 holder.bonus_line = (LinearLayout) convertView.findViewById(R.id.bonus_line);
				 holder.sticktips = (TextView) convertView.findViewById(R.id.sticktips);
				 holder.bonus_admin_name = (TextView) convertView.findViewById(R.id.bonus_admin_name);
				 holder.admin_operation = (TextView) convertView.findViewById(R.id.admin_operation);
				 holder.admin_bonus_point = (TextView) convertView.findViewById(R.id.admin_bonus_point);
				 convertView.setTag(holder);
			 } else {
				 holder = (BonusHolder) convertView.getTag();
			 }
			final Essence ess =  mEssList.get(mPosition);
			// The tip label shows only above the first entry; it is set both ways because entry
			// views are recycled.
			if (mPosition == 0) {
				 holder.sticktips.setVisibility(View.VISIBLE);
			 } else {
				 holder.sticktips.setVisibility(View.GONE);
			 }
			 // Only the last entry gets 10 pixels of bottom padding; the others are reset to 0 for
			 // the same reason.
			 if (mPosition == mEssList.size() - 1) {
				 holder.bonus_line.setPadding(0, 0, 0, 10);
			 } else {
				 holder.bonus_line.setPadding(0, 0, 0, 0);
			 }
			 holder.bonus_admin_name.setText(ess.user.name);
			 // The description is wrapped in quotes after a full-width colon, and points follow
			 // the same +N分 form as essence rows.
			 holder.admin_operation.setText("：\""+ess.description+"\"");
			 holder.admin_bonus_point.setText("+"+ess.integral+"分");
			 holder.bonus_admin_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Opens the page of the user who gave this bonus, passing the id and name.
					 Intent intent = new Intent(mContext, OtherPageActivity.class);
						intent.putExtra("userid", ess.user.id);
						intent.putExtra("name", ess.user.name);
						mContext.startActivity(intent);
				}
			 });
			return convertView;
		}
		
	}
	
	/**
	 * View cache for one bonus entry, stored in that entry view's tag.
	 */
	class BonusHolder{
		public LinearLayout  bonus_line;
		public TextView sticktips;
		public TextView bonus_admin_name;
		public TextView admin_operation;
		public TextView admin_bonus_point;
	}
	
}
