/* Stand-in for the support library's ListPopupWindow: the platform android.widget.ListPopupWindow. */
package android.support.v7.widget;

import android.content.Context;

public class ListPopupWindow extends android.widget.ListPopupWindow {
	public ListPopupWindow(Context context) {
		super(context);
	}
}
