package com.fentetor.tiaoshishop.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The item decoration the RecyclerView screens add; it adds nothing of its own.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

	public static class Builder {

		public Builder(Context context) {
		}

		/**
		 * The context is ignored; every build gives an empty decoration.
		 */
		public HorizontalDividerItemDecoration build() {
			return new HorizontalDividerItemDecoration();
		}
	}
}
