/*
 * Shows the user agreement as a web page: initView sets up the title bar and WebView, then
 * onCreate configures the WebView and loads a fixed address.
 */
package com.branovo.spark.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.branovo.spark.R;

public class UserProtocolActivity extends SparkBaseActivity{
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Zoom is off, JavaScript, script-opened windows and DOM storage are on, and the default
		// cache mode applies.
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		mWebView.loadUrl("http://m.forum.example/user/protocol");
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.web_activity);
	}

	@Override
	public void initView() {
		mWebView = (WebView)findViewById(R.id.webView);
		
		initTitleBar("用户协议", null);	
	}
	
}
