/*
 * Shows the fixed merchant agreement layout under a title bar. Nothing is loaded, and Back
 * finishes the screen.
 */
package com.fentetor.tiaoshishop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class UserAgreementActivity extends Activity{
	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;
	private TitleBarView titleBarView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useragreement);
		// Injection must come before initTitlebar, which passes the injected title_bar to
		// TitleBarView.
		ViewUtils.inject(UserAgreementActivity.this);
		initTitlebar();
	}
	private void initTitlebar() {
		titleBarView = new TitleBarView(UserAgreementActivity.this, title_bar, "挑食商户协议");
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		UserAgreementActivity.this.finish();
	}
	
}
