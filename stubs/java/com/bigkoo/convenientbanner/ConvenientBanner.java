/* Stand-in for ConvenientBanner: a FrameLayout showing one page at a time; the pages come from the holder
 * creator, and startTurning moves to the next page on a timer. */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Pages are switched by visibility and cannot be swiped, unlike ConvenientBanner, which holds them
 * in a ViewPager.
 */
public class ConvenientBanner extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (getChildCount() > 0) {
				showPage((current + 1) % getChildCount());
			}
			handler.postDelayed(this, interval);
		}
	};
	private int current;
	private long interval;

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Replaces the pages with one per item of data, each made by a new holder, and shows the first. */
	public <T> ConvenientBanner setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder<T>> creator,
			List<T> data) {
		removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			CBPageAdapter.Holder<T> holder = creator.createHolder();
			View page = holder.createView(getContext());
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			holder.UpdateUI(getContext(), i, data.get(i));
		}
		showPage(0);
		return this;
	}

	private void showPage(int index) {
		current = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
		}
	}

	public ConvenientBanner startTurning(long autoTurningTime) {
		interval = autoTurningTime;
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, interval);
		return this;
	}

	public void stopTurning() {
		handler.removeCallbacks(turn);
	}
}
