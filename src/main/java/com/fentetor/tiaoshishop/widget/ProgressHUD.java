/*
 * Builds a loading dialog in code, with no layout file: a vertical, centred LinearLayout with a
 * ProgressBar over a TextView. The private constructor leaves show() as the only way to get one,
 * and it returns the dialog already shown so that the caller can dismiss it later.
 */
package com.fentetor.tiaoshishop.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: a spinning ProgressBar above a message.
 */
public class ProgressHUD extends Dialog {

	private ProgressHUD(Context context) {
		super(context);
	}

	/** Builds the dialog and shows it. */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// Must come before setContentView, since Android throws when a window feature is requested
		// after content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 20 dp in pixels: at density 2.0 this is 40 px.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(indeterminate);
		layout.addView(progressBar);
		TextView text = new TextView(context);
		text.setText(message);
		layout.addView(text);
		dialog.setContentView(layout);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
