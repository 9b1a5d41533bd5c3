// Stand-in for androidx.recyclerview.widget.RecyclerView: a vertical list with one bound holder per item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a live row view for every item, unlike media3's RecyclerView, which lays out only visible
 * rows and recycles holders.
 */
public class RecyclerView extends LinearLayout {
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The list is always vertical, whatever the layout manager. */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    /** Item animations are not drawn. */
    public void setItemAnimator(ItemAnimator itemAnimator) {
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observer = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.observer = this;
        }
        rebuild();
    }

    /** One row per item, in order: rows of the same view type are bound again, others are created. */
    @SuppressWarnings("unchecked")
    void rebuild() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            int viewType = adapter.getItemViewType(position);
            ViewHolder holder = position < holders.size() ? holders.get(position) : null;
            if (holder == null || holder.viewType != viewType) {
                holder = adapter.onCreateViewHolder(this, viewType);
                holder.viewType = viewType;
                if (position < holders.size()) {
                    holders.set(position, holder);
                    removeViewAt(position);
                } else {
                    holders.add(holder);
                }
                addView(holder.itemView, position);
            }
            // Binds every position on each rebuild, even rows that already show the same data.
            adapter.onBindViewHolder(holder, position);
        }
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
            removeViewAt(holders.size());
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView observer;

        public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** -1 = no id. */
        public long getItemId(int position) {
            return -1L;
        }

        public void setHasStableIds(boolean hasStableIds) {
            if (hasObservers()) {
                throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
            }
        }

        /** True while a RecyclerView shows this adapter. */
        public final boolean hasObservers() {
            return observer != null;
        }

        public final void notifyDataSetChanged() {
            if (observer != null) {
                // Rebuilds and rebinds all rows at once, where the real adapter only schedules a
                // layout pass.
                observer.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int viewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
    }
}
