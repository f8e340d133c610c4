package com.fentetor.tiaoshishop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.fragment.LoginFragment;

/**
 * Hosts the single fragment whose class is named in its intent (the login screen when started from
 * the launcher). The fragment reads its extras from this activity's intent.
 */
public class FCActivity extends FragmentActivity {

	private static final String EXTRA_FRAGMENT = "fc_fragment";

	/**
	 * Only the class name travels in the intent, so the fragment needs a public no-argument
	 * constructor for onCreate to build it.
	 */
	public static Intent getFCActivityIntent(Context context, Class<? extends Fragment> fragmentClass) {
		Intent intent = new Intent(context, FCActivity.class);
		intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fc);
		if (savedInstanceState != null) {
			return; // the fragment manager has restored the fragment
		}
		String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
		if (name == null) {
			name = LoginFragment.class.getName(); // started from the launcher
		}
		Fragment fragment;
		try {
			// A wrong name or a class that is not a buildable Fragment fails here, and the start
			// ends with a RuntimeException instead of an empty screen.
			fragment = (Fragment) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		getSupportFragmentManager().beginTransaction().add(R.id.fc_container, fragment).commit();
	}
}
