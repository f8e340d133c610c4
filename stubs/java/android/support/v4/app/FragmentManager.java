/* Stand-in for the support library's FragmentManager: hands on to the activity's platform FragmentManager,
 * where each support Fragment lives inside a Fragment.Host. */
package android.support.v4.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
	private final Activity activity;

	FragmentManager(Activity activity) {
		this.activity = activity;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(activity.getFragmentManager().beginTransaction());
	}

	/** The added support fragments, in the order they were added. */
	public List<Fragment> getFragments() {
		List<Fragment> list = new ArrayList<Fragment>();
		for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
			if (f instanceof Fragment.Host) {
				list.add(((Fragment.Host) f).fragment());
			}
		}
		return list;
	}
}
