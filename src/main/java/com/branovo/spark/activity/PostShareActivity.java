/*
 * Shows the share layout as a full-width panel anchored to the bottom of the screen. The cancel
 * button is the only click that is handled, and it closes the activity.
 */
package com.branovo.spark.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.branovo.spark.R;

public class PostShareActivity extends Activity implements View.OnClickListener {
	private Button mBtCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window mWindow = getWindow();
		// The window is positioned and sized before setContentView, so the layout is shown at the
		// bottom and only as tall as its content.
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setContentView(R.layout.post_share_activity);
		initView();
	}
	

	private void initView() {
		mBtCancel = (Button) findViewById(R.id.bt_cancel);
		mBtCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			finish();
			break;
		default:
			break;
		}
	}

}
