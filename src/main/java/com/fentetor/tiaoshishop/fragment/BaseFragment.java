package com.fentetor.tiaoshishop.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the app's fragments: one reused Toast.
 */
public class BaseFragment extends Fragment {

	private Toast mToast;

	public void showToast(String msg) {
		// There is one Toast per fragment, so a new message replaces the shown text instead of
		// queueing behind it.
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
}
