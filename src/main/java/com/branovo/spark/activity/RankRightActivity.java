/*
 * Shows a full-height panel on the right edge of the screen where the user picks a ranking range
 * and a ranking type, then hands both back to the caller. The caller passes the range and type
 * lists as serializable extras, along with the current range id and type position. Range items
 * fill up to five fixed buttons and type items fill a ListView. Tapping a button or a row only
 * updates the `range` or `type` field and its highlight. The close button logs an analytics event
 * and returns both values with RESULT_OK; a touch outside the window finishes without setting a
 * result.
 */
package com.branovo.spark.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.branovo.spark.R;
import com.branovo.spark.model.RankRangeItem;
import com.branovo.spark.model.RankTypeItem;
import com.branovo.spark.util.SparkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 排行第二级排序
 */
public class RankRightActivity extends Activity implements View.OnClickListener{
	private ListView listView;
	public static final int REQUEST_CODE = 111;
	private TextView hours_text,days_text,month_text,year_text,all_text,close;
	private List<RankTypeItem> mRankTypeList = new ArrayList<RankTypeItem>();
	private List<RankRangeItem> mRankRangeList = new ArrayList<RankRangeItem>();
	/**
	 * The five range buttons in a fixed order; index i belongs to mRankRangeList item i, which is
	 * how changeButtonColor maps a range id back to a button.
	 */
	private List<TextView> mButtonList = new ArrayList<TextView>();
	/**
	 * Row TextViews indexed by list position, filled by getView, so a row click can recolor rows
	 * without looking them up.
	 */
	private List<TextView> mTextList = new ArrayList<TextView>();
	private MyAdapter adapter;
	/**
	 * Top padding from the layout, put back on top and bottom whenever a button gets the border
	 * drawable, since setting a background drawable can replace the view's padding.
	 */
	private int padding = 0;
	/**
	 * Holds a range item id, not a button index; onCreate overwrites this initial value from the
	 * intent.
	 */
	private int range = 5;
	/**
	 * Holds a list position, not an item id; onCreate also overwrites this one.
	 */
	private int type = 1;
	/**
	 * Analytics parameters; only "name" is ever put, on a row click, so closing without a click
	 * sends an empty map.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranklist_select_activity);
		WindowManager.LayoutParams params=getWindow().getAttributes();
        // Full screen height, content width and right gravity make the activity sit as a side
        // panel; the outside-touch flag is what delivers ACTION_OUTSIDE to onTouchEvent.
        params.height= SparkUtil.getScreenHeight(this);  
        params.width=WindowManager.LayoutParams.WRAP_CONTENT;  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,  
        		WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);  
        getWindow().setAttributes(params);  
		getWindow().setGravity(Gravity.RIGHT);
		
		
		// Both lists must be supplied by the caller, because their sizes are read below without a
		// null check.
		mRankTypeList = (List<RankTypeItem>) getIntent().getSerializableExtra("RANKTYPELIST_KEY");
		mRankRangeList = (List<RankRangeItem>) getIntent().getSerializableExtra("RANK_RANGELIST_KEY");
		// A missing extra gives 0, which for range is matched against item ids, not indexes.
		range = getIntent().getIntExtra("RANGE_KEY", 0);
		type = getIntent().getIntExtra("TYPE_KEY", 0);
		adapter = new MyAdapter();
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		SparkUtil.getListViewHeight(listView);
		hours_text = (TextView) findViewById(R.id.hours_text);
		days_text = (TextView) findViewById(R.id.days_text);
		month_text = (TextView) findViewById(R.id.month_text);
		year_text = (TextView) findViewById(R.id.year_text);
		all_text = (TextView) findViewById(R.id.all_text);
		close = (TextView) findViewById(R.id.close);
		mButtonList.add(hours_text);
		mButtonList.add(days_text);
		mButtonList.add(month_text);
		mButtonList.add(year_text);
		mButtonList.add(all_text);
		// Only buttons with a matching range item get text and a listener. With three ranges,
		// buttons 0–2 are set up and buttons 3 and 4 keep their layout state.
		for(int i = 0;i < mButtonList.size();i++){
			if(i <= mRankRangeList.size()-1){
				mButtonList.get(i).setVisibility(View.VISIBLE);
				mButtonList.get(i).setText(mRankRangeList.get(i).name);
				final int index = i;
				mButtonList.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the item's id; changeButtonColor then finds the index whose id
						// matches.
						range = mRankRangeList.get(index).id;
						changeButtonColor(range);
						
					}
				});
			}
			
		}
		close.setOnClickListener(this);
		padding = hours_text.getPaddingTop();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The loop below relies on mTextList holding a TextView for every position, which
				// getView supplies as rows are bound; notifyDataSetChanged then rebinds rows with
				// the same colors.
				type = position;
				map.put("name", mRankTypeList.get(position).name);
				for (int i = 0;i < mRankTypeList.size();i++) {
					if(i==position){
						mTextList.get(i).setTextColor(getResources().getColor(R.color.title_background_color));
					}else{
						mTextList.get(i).setTextColor(getResources().getColor(R.color.block));						
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Applies the initial highlight once the views exist, and again each time the panel
		// resumes.
		changeButtonColor(range);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			MobclickAgent.onEvent(this, "Rank", map);
			Intent intent = new Intent();
			intent.putExtra("RANGE_KEY",range);
			intent.putExtra("TYPE_KEY",type);
	        setResult(RESULT_OK,intent);
	        finish();
			break;

		default:
			break;
		}
		
	}
	@SuppressLint("NewApi")
	private void changeButtonColor(int range) {
		// Highlights by id. With ids [1, 7, 30] and range 7, button 1 gets white text on the title
		// color and buttons 0 and 2 get the white border with the saved padding.
		for(int i = 0;i < mRankRangeList.size();i++){
			if(range == mRankRangeList.get(i).id){
				mButtonList.get(i).setTextColor(getResources().getColor(R.color.white));
				mButtonList.get(i).setBackgroundColor(getResources().getColor(R.color.title_background_color));
			}else{
				mButtonList.get(i).setTextColor(getResources().getColor(R.color.block));
				mButtonList.get(i).setBackground(getResources().getDrawable(R.drawable.bg_border_white));
				mButtonList.get(i).setPadding(0, padding, 0, padding);
			}
			
		}
		
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Finishing here discards any selection.
		if(MotionEvent.ACTION_OUTSIDE==action){
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Binds type names into freshly inflated rows, ignoring convertView, and records each row's
	 * TextView in mTextList by position.
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRankTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRankTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(RankRightActivity.this).inflate(R.layout.rank_type_item, null);
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(mRankTypeList.get(position).name);
			if(position==type){
				text.setTextColor(getResources().getColor(R.color.title_background_color));
			}else{
				text.setTextColor(getResources().getColor(R.color.block));
			}
			// Each redraw binds the row again, so its text replaces the one kept for that position
			if (position < mTextList.size()) {
				mTextList.set(position, text);
			} else {
				mTextList.add(position, text);
			}
			return view;
		}
		class ViewHolder{
			TextView text;
		}
	}
}
