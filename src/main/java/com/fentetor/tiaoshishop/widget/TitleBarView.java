package com.fentetor.tiaoshishop.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;

/**
 * Fills an included title_bar: the title text, and in the form with an activity a back button that
 * finishes it. nav_right starts hidden; screens that use it show it.
 */
public class TitleBarView {

	public ImageView nav_right;
	public View rl_right;

	public TitleBarView(View titleBar, String title) {
		((TextView) titleBar.findViewById(R.id.title_text)).setText(title);
		nav_right = (ImageView) titleBar.findViewById(R.id.nav_right);
		rl_right = titleBar.findViewById(R.id.rl_right);
	}

	public TitleBarView(final Activity activity, View titleBar, String title) {
		this(titleBar, title);
		View back = titleBar.findViewById(R.id.title_back);
		// Made visible only in this form; the other constructor leaves title_back as the layout
		// has it.
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
