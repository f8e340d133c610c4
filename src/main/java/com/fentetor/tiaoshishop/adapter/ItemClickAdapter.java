package com.fentetor.tiaoshishop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A RecyclerView adapter whose rows report taps and long presses to its OnItemClickLitener.
 */
public abstract class ItemClickAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
		mOnItemClickLitener = onItemClickLitener;
	}

	/** Sends the row's taps and long presses to the listener, with the row's position. */
	protected void listenTo(View row, final int position) {
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so one set after binding still gets the taps.
				if (mOnItemClickLitener != null) {
					mOnItemClickLitener.onItemClick(v, position);
				}
			}
		});
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnItemClickLitener != null) {
					mOnItemClickLitener.onItemLongClick(v, position);
				}
				// The long press is always consumed, even with no listener, so it never also fires
				// a tap.
				return true;
			}
		});
	}
}
