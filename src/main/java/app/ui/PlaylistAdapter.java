/*
 * Shows the playlist as rows in a RecyclerView with stable ids taken from each item's id.
 * onCreateViewHolder inflates a row, checks every required child view and wraps them in a
 * LayoutBinding. onBindViewHolder fills that binding from items at the given position. The row
 * whose id equals selectedId is activated and shows the now-playing icon. Each bound row gets a
 * click listener tied to its item and a DpadClickListener, so remote keys also click it.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.ListAdapterConfig;

import app.model.player.PlaylistItem;
import app.views.LayoutBinding;

import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.net.URI;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

import tv.teleremote.ir.R;

public final class PlaylistAdapter extends Adapter {
    public final ListAdapterConfig listener;
    /**
     * A null value or an unknown id selects no row, because item.id.equals returns false for it.
     */
    public String selectedId;
    /**
     * Starts as an empty list, so the count is 0 until a list is assigned.
     */
    public List<PlaylistItem> items;

    public PlaylistAdapter(ListAdapterConfig listener) {
        this.listener = listener;
        items = CollectionsKt.emptyList();
        // Enable stable IDs; only allowed before observers are registered
        if (hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        // Stable ids come from getItemId below.
        setHasStableIds(true);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, int listPosition) {
        PlaylistViewHolder holder = (PlaylistViewHolder) viewHolder;
        // listPosition must be inside items, or get throws IndexOutOfBoundsException.
        PlaylistItem item = this.items.get(listPosition);
        LayoutBinding binding = holder.binding;
        boolean selected = item.id.equals(selectedId);
        View itemView = binding.root;
        itemView.setActivated(selected);
        TextView indexView = (TextView) binding.second;
        Context context = itemView.getContext();
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        // From API 24 the first locale of the configuration is used. Older versions use the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        // Row numbers are 1-based. Position 0 shows "1", formatted with the device locale's
        // digits.
        indexView.setText(String.format(locale, "%d", Integer.valueOf(listPosition + 1)));
        ((TextView) binding.fifth).setText(item.displayName());

        TextView subtitleView = (TextView) binding.fourth;
        String host = null;
        try {
            // Any parse failure is swallowed and leaves host null. A URI without a host also gives
            // null.
            host = new URI(item.mediaUrl).getHost();
        } catch (Exception e) {}

        Long durationMs = item.durationMs;
        // Null parts are dropped before joining. A host and a duration give "host · duration", one
        // of them alone gives just that part, and neither gives an empty string.
        subtitleView.setText(CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{host,
                durationMs != null ? DurationFormatter.formatDuration(durationMs.longValue(), Locale.US) : null}), " \u00b7 ", "", "", -1, "...", null));

        TextView badgeView = (TextView) binding.first;
        // The badge shows only when the item has a subtitle.
        badgeView.setVisibility(item.subtitle != null ? View.VISIBLE : View.GONE);
        ((ImageView) binding.third).setVisibility(selected ? View.VISIBLE : View.GONE);
        // Fresh listeners are set on every bind, so a recycled row acts on its current item.
        itemView.setOnClickListener(new DialogClickListener(1, this, item));
        itemView.setOnKeyListener(new DpadClickListener());
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playlist, viewGroup, false);
        // missingId always holds the id being looked up, so the exception names the first view the layout
        // lacks.
        int missingId = R.id.badge_cc;
        TextView badge = (TextView) row.findViewById(R.id.badge_cc);
        if (badge != null) {
            missingId = R.id.index;
            TextView indexView = (TextView) row.findViewById(R.id.index);
            if (indexView != null) {
                missingId = R.id.now_playing;
                ImageView nowPlayingView = (ImageView) row.findViewById(R.id.now_playing);
                if (nowPlayingView != null) {
                    missingId = R.id.subtitle;
                    TextView subtitleView = (TextView) row.findViewById(R.id.subtitle);
                    if (subtitleView != null) {
                        missingId = R.id.title;
                        TextView titleView = (TextView) row.findViewById(R.id.title);
                        if (titleView != null) {
                            LinearLayout root = (LinearLayout) row;
                            // The argument order fixes the fields used in onBindViewHolder: first is the badge,
                            // second the index, third the now-playing icon, fourth the subtitle
                            // and fifth the title.
                            LayoutBinding binding = new LayoutBinding(root, badge, indexView, nowPlayingView, subtitleView, titleView, 4);
                            // Fonts are applied once per created row, not on each bind.
                            Typography.applyFonts(root);
                            return new PlaylistViewHolder(binding);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(row.getResources().getResourceName(missingId)));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The id string's hashCode widened to long. It depends only on the id, not on position, so
        // a row keeps its id when items are reordered.
        return items.get(position).id.hashCode();
    }
}
