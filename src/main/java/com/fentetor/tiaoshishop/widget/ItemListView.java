package com.fentetor.tiaoshishop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView inside another list's row; its adapter sets its height to that of all its rows.
 */
public class ItemListView extends ListView {

	/**
	 * Only the XML constructor; it adds no behaviour to ListView.
	 */
	public ItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
