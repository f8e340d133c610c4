/* Stand-in for ConvenientBanner's CBPageAdapter; only its nested Holder interface is used. */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.view.View;

public final class CBPageAdapter {
	private CBPageAdapter() {
	}

	/** Makes a page's view and fills it with the page's data. */
	public interface Holder<T> {
		View createView(Context context);

		void UpdateUI(Context context, int position, T data);
	}
}
