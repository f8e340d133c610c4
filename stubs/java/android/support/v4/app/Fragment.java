/* Stand-in for the support library's Fragment: a plain object that FragmentManager places in the activity
 * inside a platform fragment (Host), which hands its lifecycle calls and activity results on to it. */
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
	Host host;

	public final FragmentActivity getActivity() {
		return host == null ? null : (FragmentActivity) host.getActivity();
	}

	public void startActivity(Intent intent) {
		// When unattached, this throws NullPointerException, while the support Fragment throws
		// IllegalStateException.
		host.startActivity(intent);
	}

	/** The result comes back to this fragment's onActivityResult. */
	public void startActivityForResult(Intent intent, int requestCode) {
		host.startActivityForResult(intent, requestCode);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/**
	 * An override may skip super here, while the support Fragment then throws
	 * SuperNotCalledException.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroyView() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	/** The platform fragment that carries a support Fragment. When the platform recreates it, it makes a
	 * new instance of the class named in its arguments. */
	public static class Host extends android.app.Fragment {
		static final String CLASS = "support.fragment.class";
		private Fragment fragment;

		public Host() {
		}

		Host(Fragment fragment) {
			Bundle args = new Bundle();
			args.putString(CLASS, fragment.getClass().getName());
			setArguments(args);
			attach(fragment);
		}

		private void attach(Fragment f) {
			fragment = f;
			f.host = this;
		}

		Fragment fragment() {
			if (fragment == null) {
				try {
					attach((Fragment) Class.forName(getArguments().getString(CLASS)).getConstructor().newInstance());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return fragment().onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onResume() {
			super.onResume();
			fragment().onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
			fragment().onPause();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			fragment().onDestroyView();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			fragment().onDestroy();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			fragment().onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			fragment().onConfigurationChanged(newConfig);
		}
	}
}
