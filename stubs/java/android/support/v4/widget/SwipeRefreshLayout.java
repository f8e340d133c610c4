/* Stand-in for the support library's SwipeRefreshLayout: a FrameLayout around one scrolling child. Dragging
 * down past a threshold while the child is at its top calls onRefresh; while refreshing, a dot in the
 * scheme's colours is drawn at the top centre. */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int[] DEFAULT_COLORS = {0xFF33B5E5};
	private final int touchSlop;
	private final float threshold;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRefreshListener listener;
	private boolean refreshing;
	private int[] colors = DEFAULT_COLORS;
	private float downY;
	private boolean dragging;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = 64 * getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		invalidate();
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Colours (resource ids) of the refresh indicator. */
	public void setColorScheme(int... colorResIds) {
		int[] c = new int[colorResIds.length];
		for (int i = 0; i < c.length; i++) {
			c[i] = getResources().getColor(colorResIds[i], null);
		}
		colors = c.length > 0 ? c : DEFAULT_COLORS;
		invalidate();
	}

	private boolean childCanScrollUp() {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		return child != null && child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing || childCanScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop && !childCanScrollUp()) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging && ev.getY() - downY > threshold && !refreshing) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}

	/** Like the original with a child that does not nest scrolling: the child may not keep the pull from us. */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (refreshing) {
			float r = threshold / 4;
			paint.setColor(colors[(int) (getDrawingTime() / 250 % colors.length)]);
			canvas.drawCircle(getWidth() / 2f, r * 2, r, paint);
			if (colors.length > 1) {
				postInvalidateDelayed(250);
			}
		}
	}
}
