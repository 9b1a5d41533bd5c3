/*
 * Gathers the player layout's views into final fields, filled once in the constructor. These are
 * the media3 PlayerView and SubtitleView, the text labels for title, counter, state, error, volume
 * and times, the indicator and bar panels, and a ProgressBar. Callers then update the screen
 * through these fields without searching the view tree.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import tv.teleremote.ir.R;

/** The views of layout/screen_player. */
public final class PlayerScreenBinding {
    public final View root;
    public final PlayerView playerView;
    public final SubtitleView subtitleView;
    public final TextView title;
    public final TextView counter;
    public final TextView stateLabel;
    public final TextView errorMessage;
    public final TextView errorCodeLabel;
    public final TextView volumeIndicator;
    public final TextView position;
    public final TextView duration;
    public final View subtitleBadge;
    public final View bufferingIndicator;
    public final View pausedIndicator;
    public final View errorPanel;
    public final View topBar;
    public final View bottomBar;
    public final ProgressBar progress;

    /**
     * Every lookup searches the root's subtree by id, and a view that the layout lacks leaves its
     * field null. Each result is cast to the field's declared type on assignment, so a view of
     * another class under that id throws ClassCastException here.
     */
    public PlayerScreenBinding(View root) {
        this.root = root;
        playerView = root.findViewById(R.id.player_view);
        subtitleView = root.findViewById(R.id.subtitle_view);
        title = root.findViewById(R.id.title);
        counter = root.findViewById(R.id.counter);
        stateLabel = root.findViewById(R.id.state_label);
        errorMessage = root.findViewById(R.id.error_message);
        errorCodeLabel = root.findViewById(R.id.error_code_label);
        volumeIndicator = root.findViewById(R.id.volume_indicator);
        position = root.findViewById(R.id.position);
        duration = root.findViewById(R.id.duration);
        subtitleBadge = root.findViewById(R.id.subtitle_badge);
        bufferingIndicator = root.findViewById(R.id.buffering_indicator);
        pausedIndicator = root.findViewById(R.id.paused_indicator);
        errorPanel = root.findViewById(R.id.error_panel);
        topBar = root.findViewById(R.id.top_bar);
        bottomBar = root.findViewById(R.id.bottom_bar);
        progress = root.findViewById(R.id.progress);
    }
}
