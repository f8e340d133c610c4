/*
 * Opens a page inside the app beneath a title bar reading 官方网站, with the address taken once from
 * the "url" extra in onCreate.
 */
package com.fentetor.tiaoshishop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.widget.TitleBarView;

/**
 * Shows the page at the "url" extra in a WebView.
 */
public class WebViewShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view_show);
		new TitleBarView(this, findViewById(R.id.title_bar), "官方网站");
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps links that are followed inside this WebView rather than
		// handing them to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
