/*
 * Shows the about screen. setView supplies the layout, and initView sets the title, makes the
 * contact text open an email compose screen, and fills the version label.
 */
package com.branovo.spark.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.util.SparkUtil;

public class AboutUsActivity extends SparkBaseActivity
{
	private TextView contact_text, version_text;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setView()
	{
		setAbContentView(R.layout.about_us_activity);
	}

	@Override
	public void initView()
	{
		initTitleBar(R.string.about_us, null);
		// Opens only apps that handle the mailto scheme, because ACTION_SENDTO is given a mailto
		// URI. Without such an app a toast says so.
		contact_text = (TextView) findViewById(R.id.button1);
		version_text = (TextView) findViewById(R.id.version_text);
		contact_text.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:support@mail.example"));
				data.putExtra(Intent.EXTRA_SUBJECT, "");
				data.putExtra(Intent.EXTRA_TEXT, "");
				try
				{
					AboutUsActivity.this.startActivity(data);
				}
				catch (ActivityNotFoundException e)
				{
					AbToastUtil.showToast(AboutUsActivity.this, "没有可以发送邮件的应用");
				}
			}
		});
		// getVersion is called once for the check and again for the text. When it returns null,
		// the label keeps whatever text the layout gives it.
		if (SparkUtil.getVersion(this) != null)
		{
			version_text.setText("版本："+SparkUtil.getVersion(this));
		}
	}
}
