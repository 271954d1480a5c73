/*
 * Shows one page in a WebView with JavaScript on, taking the title and URL from the Intent extras.
 * Link clicks stay inside the view, and back steps through its history. Subclasses such as
 * ArticleListActivity fill the extras before calling onCreate.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melretia.damei.R;

/**
 * 网页：extras "title" 标题，"url" 地址
 */
public class WebActivity extends MyActivity {
	private WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setTitle(getIntent().getStringExtra("title"));
		setTitleLeftImg(R.drawable.nav_back_white);

		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open here, not in the browser.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loadUrl marks the click as handled, so the page is loaded
				// once, by this call.
				return true;
			}
		});
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the pages opened here before it leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
