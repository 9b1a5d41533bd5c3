package app.ui;

import app.views.LayoutBinding;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * The item view passed to the base class is the binding's root, the row's LinearLayout.
 */
public final class PlaylistViewHolder extends ViewHolder {
    public final LayoutBinding binding;

    public PlaylistViewHolder(LayoutBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
