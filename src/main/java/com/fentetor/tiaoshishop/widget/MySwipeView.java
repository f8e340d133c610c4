package com.fentetor.tiaoshishop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A list row that slides left to reveal its delete button. The first child is the row content,
 * laid out over the full width; the second child is the button, laid out to its right. Dragging
 * left past half the button's width opens the row; a tap on an open row, or a touch on another
 * row of the list, closes it. As the row takes the touches, a tap on a closed row is passed on to
 * the list as its item click.
 */
public class MySwipeView extends FrameLayout {

	private final int touchSlop;
	private ListView listView;
	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;

	public MySwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPtrListView(PullToRefreshListView ptrListView) {
		listView = ptrListView.getRefreshableView();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void quickClose() {
		scrollTo(0, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		// The content fills the row. The button starts just past the right edge, so scrolling
		// right by its width reveals it.
		getChildAt(0).layout(0, 0, width, height);
		View button = getChildAt(1);
		button.layout(width, 0, width + button.getMeasuredWidth(), height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// Every new touch closes the other open rows. Returning false lets the children still
			// get the down event.
			closeOthers();
			return false;
		}
		// Once a horizontal move passes the slop, the row takes the gesture from its children.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (dragging || startDrag(ev)) {
				// Moving the finger left raises scrollX. The value is clamped to 0 through the
				// button's width, so the row never overshoots.
				int x = (int) (getScrollX() + lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, buttonWidth())), 0);
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// With a 120 px button, releasing at 61 snaps the row open and releasing at 60
				// snaps it shut.
				scrollTo(getScrollX() > buttonWidth() / 2 ? buttonWidth() : 0, 0);
			} else if (getScrollX() > 0) {
				quickClose();
			} else {
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollTo(getScrollX() > buttonWidth() / 2 ? buttonWidth() : 0, 0);
			break;
		}
		// Always returns true, so the row keeps the whole gesture; this is why the item click is
		// raised by hand.
		return true;
	}

	/** A tap on a closed row is an item click of the list, at the row's position in the list. */
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		int position = listView == null ? ListView.INVALID_POSITION : listView.getPositionForView(this);
		if (position == ListView.INVALID_POSITION) {
			return handled;
		}
		// The list's child index is the position minus the first visible position.
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		return listView.performItemClick(row, position, listView.getItemIdAtPosition(position)) || handled;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		// Only a move that is wider than it is tall and past the slop starts a drag, so vertical
		// scrolling stays with the list.
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			dragging = true;
			lastX = ev.getX();
			// Keeps the list from taking the gesture back for the rest of the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	private int buttonWidth() {
		return getChildAt(1).getWidth();
	}

	/** Closes the other open rows of the list. */
	private void closeOthers() {
		if (listView == null) {
			return;
		}
		for (int i = 0; i < listView.getChildCount(); i++) {
			// Rows are found by this view's id, so every swipe row in the list needs the same id.
			View row = listView.getChildAt(i).findViewById(getId());
			if (row != this && row instanceof MySwipeView) {
				((MySwipeView) row).quickClose();
			}
		}
	}
}
