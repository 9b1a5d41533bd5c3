package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.media.session.b_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.player.PlaylistItem;
import app.views.LayoutBinding;

import h2.Adapter;
import h2.ViewHolder;

import java.net.URI;
import java.util.List;
import java.util.Locale;

import tv.teleremote.ir.R;

import x2.a_2;
import x2.i_2;
import x2.j_2;
import x2.q_2;

/**
 * Rows come from items, and the row whose id equals selectedId is marked.
 */
public final class PlaylistAdapter extends Adapter {
    public final a_2 listener;
    public String selectedId;
    public List items;

    public PlaylistAdapter(a_2 listener) {
        this.listener = listener;
        items = q_2.h;
        // Enable stable IDs; only allowed before observers are registered
        if (a_3.a()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        this.b = true;
    }

    @Override
    public final void c(ViewHolder viewHolder, int listPosition) {
        PlaylistViewHolder holder = (PlaylistViewHolder) viewHolder;
        PlaylistItem item = (PlaylistItem) this.items.get(listPosition);
        LayoutBinding binding = holder.binding;
        // A null selectedId leaves every row unmarked. Item ids must not be null.
        boolean selected = item.id.equals(selectedId);
        View itemView = (LinearLayout) binding.root;
        itemView.setActivated(selected);
        TextView indexView = (TextView) binding.second;
        Context context = itemView.getContext();
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) {
            locale = b0.c_2.j(configuration.getLocales());
        } else {
            locale = configuration.locale;
        }
        // Numbering is 1-based and uses the digits of the primary configured locale.
        indexView.setText(String.format(locale, "%d", Integer.valueOf(listPosition + 1)));
        ((TextView) binding.fifth).setText(item.displayName());

        TextView subtitleView = (TextView) binding.fourth;
        String host = null;
        // A URL that fails to parse, or has no host, leaves host null.
        try {
            host = new URI(item.mediaUrl).getHost();
        } catch (Exception e) {}

        Number durationMs = item.durationMs;
        // The host and the formatted duration are joined with a middle dot.
        subtitleView.setText(i_2.Q(j_2.K(new String[]{host,
                durationMs != null ? DurationFormatter.formatDuration(durationMs.longValue()) : null}), " \u00b7 ", null, 62));

        TextView badgeView = (TextView) binding.first;
        badgeView.setVisibility(item.subtitle != null ? View.VISIBLE : View.GONE);
        ((ImageView) binding.third).setVisibility(selected ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind so a recycled row reports its current item.
        itemView.setOnClickListener(new DialogClickListener(1, this, item));
        itemView.setOnKeyListener(new DpadClickListener());
    }

    @Override
    public final ViewHolder d(ViewGroup viewGroup) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playlist, viewGroup, false);
        // i always holds the id being looked up, so the exception names the first view the layout
        // lacks.
        int i = R.id.badge_cc;
        TextView badge = (TextView) b_2.k(inflate, R.id.badge_cc);
        if (badge != null) {
            i = R.id.index;
            TextView indexView = (TextView) b_2.k(inflate, R.id.index);
            if (indexView != null) {
                i = R.id.now_playing;
                ImageView nowPlayingView = (ImageView) b_2.k(inflate, R.id.now_playing);
                if (nowPlayingView != null) {
                    i = R.id.subtitle;
                    TextView subtitleView = (TextView) b_2.k(inflate, R.id.subtitle);
                    if (subtitleView != null) {
                        i = R.id.title;
                        TextView titleView = (TextView) b_2.k(inflate, R.id.title);
                        if (titleView != null) {
                            LinearLayout root = (LinearLayout) inflate;
                            // The argument order fixes the fields used in c: first is the badge,
                            // second the index, third the now-playing icon, fourth the subtitle
                            // and fifth the title.
                            LayoutBinding binding = new LayoutBinding(root, badge, indexView, nowPlayingView, subtitleView, titleView, 4);
                            a.a_2.b(root);
                            return new PlaylistViewHolder(binding);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final int a() {
        return items.size();
    }

    @Override
    public final long b(int i) {
        // Two ids with equal hash codes get the same stable id.
        return ((PlaylistItem) items.get(i)).id.hashCode();
    }
}
