/* Stand-in for the support library's LinearLayoutManager: a vertical list (RecyclerView shows its rows in a
 * ListView); reports the last visible row. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public LinearLayoutManager(Context context) {
	}

	/** Adapter position of the last row on screen, or -1 when none is. */
	public int findLastVisibleItemPosition() {
		return recyclerView.list.getLastVisiblePosition();
	}
}
