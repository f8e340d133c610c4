/* Stand-in for the support library's FragmentActivity: a platform Activity with a support FragmentManager. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
	private FragmentManager fragmentManager;

	public FragmentManager getSupportFragmentManager() {
		if (fragmentManager == null) {
			fragmentManager = new FragmentManager(this);
		}
		return fragmentManager;
	}
}
