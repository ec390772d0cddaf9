/*
 * Shows a right-aligned, full-height menu window listing topic items from the launching intent,
 * with a title picked by the FROM extra. The list comes from the TOPIC_RIGHT_LIST_KEY extra, gets
 * two extra rows appended and feeds RightMenuAdapter; tapping a row opens TopicListActivity only
 * when launched from the topic screen. A touch outside the window or the close button ends the
 * activity, and only the close button sets RESULT_OK for callers using the for-result helper.
 */
package com.branovo.spark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.branovo.spark.R;
import com.branovo.spark.adapter.RightMenuAdapter;
import com.branovo.spark.model.TopicRightItem;
import com.branovo.spark.util.SparkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 右滑样式modal activity
 */
public class RightMenuActivity extends Activity implements View.OnClickListener {

	public static final int REQUEST_CODE = 10;
	public static final String FROM_KEY = "FROM";
	public static final String FROM_ATTENTION = "FROM_ATTENTION";
	public static final String FROM_RANK = "FROM_RANK";
	public static final String FROM_TOPIC = "FROM_TOPIC";

	private List<TopicRightItem> mList;
	private RightMenuAdapter mMenuAdapter;
	private ListView mListView;
	private TextView mClose;
	private TextView right_menu_title;
	/**
	 * Launch source read from FROM_KEY; it drives both the title and whether row taps do anything,
	 * and it is null when no extra was sent, matching none of the constants.
	 */
	private String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.right_menu);

		// The attributes are changed before setAttributes and setGravity so the menu spans the
		// screen height, wraps its width and sits at the right edge.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// 高度设置为屏幕的高度
		params.height = SparkUtil.getScreenHeight(this);
		// 宽度设置为自适应
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// 接收窗口外的点击事件，用于关闭窗口
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.RIGHT);
		initView();
		from = getIntent().getStringExtra(FROM_KEY);
		// An unknown or missing source leaves the title as the layout sets it.
		if (FROM_ATTENTION.equals(from)) {
			right_menu_title.setText(getResources().getString(
					R.string.attention_type));
		} else if (FROM_RANK.equals(from)) {
			right_menu_title.setText(getResources().getString(
					R.string.rank_type));
		} else if (FROM_TOPIC.equals(from)) {
			right_menu_title.setText(getResources().getString(
					R.string.subject_classification));
		}
		initData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_right_menu);
		mClose = (TextView) findViewById(R.id.right_menu_title_close);
		right_menu_title = (TextView) findViewById(R.id.right_menu_title);
		mClose.setOnClickListener(this);
	}

	private void initData() {
		mList = (List<TopicRightItem>) getIntent().getSerializableExtra(
				"TOPIC_RIGHT_LIST_KEY");
		// The launch helpers pass no list, so the menu then has only the trailing rows.
		if (mList == null) {
			mList = new ArrayList<TopicRightItem>();
		}
		mMenuAdapter = new RightMenuAdapter(this, mList);
		// One item object is added twice, giving two trailing rows that share the same instance.
		TopicRightItem rightItem = new TopicRightItem();
		mList.add(rightItem);
		mList.add(rightItem);
		mListView.setAdapter(mMenuAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps do nothing unless the menu was opened from the topic screen.
				if (FROM_TOPIC.equals(from)) {
					TopicRightItem item = (TopicRightItem) mMenuAdapter
							.getItem(position);
					// Rows with a null id are skipped as well.
					if (item != null && item.id != null
							&& !"0".equals(item.id)) {// "0"的情况为占位项
						Intent intent = new Intent(RightMenuActivity.this,
								TopicListActivity.class);
						intent.putExtra("topicid", item.id);
						startActivity(intent);
						// The tapped topic's name is sent with the Topics analytics event.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("topic_name", item.name);
						MobclickAgent.onEvent(RightMenuActivity.this,
								"Topics", map);
					}
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// FLAG_WATCH_OUTSIDE_TOUCH set in onCreate is what delivers ACTION_OUTSIDE here; this path
		// finishes without setResult, so a for-result caller gets RESULT_CANCELED.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			result = true;
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_menu_title_close:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	public static void getRightMenuActivity(Context con, String from) {
		Intent intent = new Intent(con, RightMenuActivity.class);
		intent.putExtra(FROM_KEY, from);
		con.startActivity(intent);
	}

	/**
	 * Precondition: con must be an Activity, since the cast would otherwise throw
	 * ClassCastException.
	 */
	public static void getRightMenuActivityForResult(Context con, String from) {
		Intent intent = new Intent(con, RightMenuActivity.class);
		intent.putExtra(FROM_KEY, from);
		((Activity) con).startActivityForResult(intent, REQUEST_CODE);
	}
}
