/* Stand-in for the support library's FragmentTransaction: a platform transaction on the fragments' hosts. */
package android.support.v4.app;

public class FragmentTransaction {
	private final android.app.FragmentTransaction transaction;

	FragmentTransaction(android.app.FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		// Unlike the support library, wraps the fragment in a platform Fragment.Host.
		transaction.add(containerViewId, new Fragment.Host(fragment));
		return this;
	}

	public FragmentTransaction hide(Fragment fragment) {
		transaction.hide(fragment.host);
		return this;
	}

	public FragmentTransaction show(Fragment fragment) {
		transaction.show(fragment.host);
		return this;
	}

	public int commit() {
		return transaction.commit();
	}
}
