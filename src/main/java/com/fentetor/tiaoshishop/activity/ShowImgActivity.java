/*
 * Fills one full-screen ImageView from the URL in the "images" extra, loading it through the
 * application-wide BitmapUtils that the list adapters also use. Nothing else is kept, so every
 * launch reads the extra again.
 */
package com.fentetor.tiaoshishop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;

/**
 * Shows the image at the "images" URL full screen; a tap closes it.
 */
public class ShowImgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_img);
		ImageView imageView = (ImageView) findViewById(R.id.show_img);
		TiaoshiSPApplication.getGlobalBitmapUtils().display(imageView, getIntent().getStringExtra("images"));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing returns to whichever screen started this one.
				finish();
			}
		});
	}
}
