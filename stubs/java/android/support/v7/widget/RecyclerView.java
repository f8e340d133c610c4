/* Stand-in for the support library's RecyclerView: a FrameLayout holding a platform ListView, whose rows come
 * from the RecyclerView.Adapter through a BaseAdapter and whose scroll events reach the OnScrollListener
 * (onScrolled with dx = dy = 0: its callers only ask the layout manager for the last visible row). */
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

public class RecyclerView extends FrameLayout {
	public static final int SCROLL_STATE_IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	final ListView list;
	private OnScrollListener scrollListener;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new ListView(context);
		list.setDivider(null);
		list.setDividerHeight(0);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(RecyclerView.this, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				if (scrollListener != null) {
					scrollListener.onScrolled(RecyclerView.this, 0, 0);
				}
			}
		});
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The manager's kind is ignored and rows always stack vertically in the ListView, whereas the
	 * support RecyclerView lays rows out through its manager and shows none without one.
	 */
	public void setLayoutManager(LayoutManager layout) {
		layout.recyclerView = this;
	}

	public void setAdapter(Adapter<?> adapter) {
		list.setAdapter(new Bridge(adapter));
	}

	/** Any decoration draws a 1px grey line between rows. */
	public void addItemDecoration(ItemDecoration decor) {
		list.setDivider(new ColorDrawable(0xFFDDDDDD));
		list.setDividerHeight(1);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return list.canScrollVertically(direction);
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		private final DataSetObservable observable = new DataSetObservable();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public final void notifyDataSetChanged() {
			observable.notifyChanged();
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class LayoutManager {
		RecyclerView recyclerView;
	}

	/** Subclasses only mark that rows are divided; see addItemDecoration. */
	public abstract static class ItemDecoration {
	}

	public abstract static class OnScrollListener {
		/** newState: SCROLL_STATE_IDLE (0), dragging (1) or settling (2). */
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}

	/** Shows an Adapter's rows in the ListView, binding a recycled row's holder again. */
	private final class Bridge extends BaseAdapter {
		private final Adapter<ViewHolder> adapter;
		private final Map<View, ViewHolder> holders = new HashMap<View, ViewHolder>();

		@SuppressWarnings("unchecked")
		Bridge(Adapter<?> adapter) {
			this.adapter = (Adapter<ViewHolder>) adapter;
			adapter.observable.registerObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = convertView == null ? null : holders.get(convertView);
			if (holder == null) {
				// Every row is created with view type 0; the support RecyclerView passes the
				// adapter's getItemViewType, which this stub's Adapter lacks.
				holder = adapter.onCreateViewHolder(RecyclerView.this, 0);
				holders.put(holder.itemView, holder);
			}
			adapter.onBindViewHolder(holder, position);
			return holder.itemView;
		}
	}
}
