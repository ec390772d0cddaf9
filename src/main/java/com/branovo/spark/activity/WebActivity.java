/*
 * Shows the page from the url extra in a WebView with JavaScript and DOM storage enabled, and
 * copies each page's title into the title bar.
 */
package com.branovo.spark.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branovo.spark.R;

/**
 * 在 WebView 中显示 extra "url" 的页面(举报页、焦点图链接), 标题取网页标题
 */
public class WebActivity extends SparkBaseActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mWebView must already be assigned by initView when super.onCreate returns, because it is
		// used right after.
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 页内链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The title starts empty from initView and then follows each page that loads.
				mAbTitleBar.setTitleText(title);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void setView() {
		setAbContentView(R.layout.web_activity);
	}

	@Override
	public void initView() {
		mWebView = (WebView) findViewById(R.id.webView);
		initTitleBar("", null);
	}
}
