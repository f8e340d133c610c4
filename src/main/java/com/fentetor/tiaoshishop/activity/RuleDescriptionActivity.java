/*
 * Displays the web page whose address arrives in the "rush_url" extra, with a loading dialog shown
 * until a page finishes. initWebview enables JavaScript, file access and zoom, starts the load,
 * and then attaches two clients. The chrome client sets the window title from the load progress,
 * and the view client dismisses the dialog when a page finishes. Links stay inside the WebView,
 * and Back steps through its history before closing.
 */
package com.fentetor.tiaoshishop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.widget.ProgressHUD;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class RuleDescriptionActivity extends Activity{
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	private TitleBarView titleBarView;
	private ProgressHUD dialog;
	@ViewInject(R.id.webview)
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruledescriptionlayout);
		ViewUtils.inject(this);
		initTitlebar();
		// Created here, but shown in initWebview right after the load starts.
		dialog = ProgressHUD.show(RuleDescriptionActivity.this,"正在加载中",true,null);
		initWebview();
	}
	
	
	private void initTitlebar() {
		titleBarView = new TitleBarView(this,title_bar,"规则说明");
	}

	private void initWebview(){
		//启用支持javascript  
		webview.getSettings().setJavaScriptEnabled(true);  
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webview.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		// A missing extra gives null here. The load starts before the clients below are attached.
		webview.loadUrl(getIntent().getStringExtra("rush_url"));
		dialog.show();
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view,int newProgress){
				// Only full progress (100) marks loading as done; every smaller value sets the
				// loading title.
				if (newProgress == 100) {
					setTitle("加载完成");
				}else {
					setTitle("加载中.......");
				}
			}
		});
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("url",url);
				// Returning false lets the WebView load the link itself instead of handing it to
				// another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for each finished page, including pages reached from links, and dismisses
				// the dialog each time.
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back walks the WebView history first, and with no history left finishes the activity.
		// Other keys are left to the system.
		if (webview.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK){
			webview.goBack();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
}
