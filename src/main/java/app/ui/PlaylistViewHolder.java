package app.ui;

import android.widget.LinearLayout;

import app.views.LayoutBinding;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * The root passed to the base class must be the binding's LinearLayout.
 */
public final class PlaylistViewHolder extends ViewHolder {
    public final LayoutBinding binding;

    public PlaylistViewHolder(LayoutBinding binding) {
        super((LinearLayout) binding.root);
        this.binding = binding;
    }
}
