/*
 * Draws the player's time-dependent parts: position and duration text, a progress bar on a 0..1000
 * scale from the PlaybackController, the fading top and bottom bars, and the volume indicator.
 * FunctionAdapter's player branch writes ui, overlayHideAt and volumeHideAt and then calls render,
 * which only reads them. render compares the two deadlines with SystemClock.elapsedRealtime(), so
 * they must be in that clock's milliseconds.
 */
package app.ui;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Locale;

import androidx.media3.ui.SubtitleView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import app.databinding.PlayerScreenBinding;
import app.model.player.PlaybackState;
import app.model.ui.PlaybackController;
import app.model.ui.PlayerUiState;

public final class PlayerScreen {
    public final PlaybackController player;
    public final PlayerScreenBinding binding;
    public final SubtitleView subtitleView;
    public final Context context;
    public PlayerUiState ui;
    public long overlayHideAt;
    /**
     * null until the first render that gets past the ui check, then the last overlay visibility
     * applied.
     */
    public Boolean overlayVisible;
    public long volumeHideAt;

    public PlayerScreen(PlayerScreenBinding binding, PlaybackController player, SubtitleView subtitleView) {
        this.binding = binding;
        this.player = player;
        this.subtitleView = subtitleView;
        this.context = binding.root.getContext();
    }

    public final void render() {
        PlayerUiState ui = this.ui;
        // Before any state arrives, render changes nothing.
        if (ui == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long position = player.getPosition();
        Long durationMs = ui.durationMs;
        binding.position.setText(DurationFormatter.formatDuration(position, Locale.US));
        // A null duration shows "--:--" and leaves progress at 0.
        binding.duration.setText(durationMs != null ? DurationFormatter.formatDuration(durationMs.longValue(), Locale.US) : "--:--");
        ProgressBar progressBar = binding.progress;
        int progress = 0;
        if (durationMs != null && durationMs.longValue() > 0L) {
            // Example: position 30000 and duration 120000 give 250. A position beyond the duration
            // is capped at 1000. A zero duration keeps progress 0, which avoids dividing by it.
            progress = RangesKt.coerceAtMost((int) (position * 1000 / durationMs.longValue()), 1000);
        }
        progressBar.setProgress(progress);
        // The overlay stays visible unless playing and past the hide time
        boolean overlayShown = ui.state != PlaybackState.PLAYING || now < overlayHideAt;
        // overlayVisible starts as null, so the first render always applies. After that, animations start
        // only when visibility flips.
        if (!Intrinsics.areEqual(overlayVisible, overlayShown)) {
            overlayVisible = overlayShown;
            SubtitleView subtitleView = this.subtitleView;
            if (subtitleView != null) {
                // Subtitles sit higher, at 0.14 of the height, while the bars are shown, and at
                // 0.08 when hidden.
                subtitleView.setBottomPaddingFraction(overlayShown ? 0.14f : 0.08f);
            }
            float alpha = overlayShown ? 1.0f : 0.0f;
            binding.topBar.animate().alpha(alpha).setDuration(250L).start();
            binding.bottomBar.animate().alpha(alpha).setDuration(250L).start();
        }
        binding.volumeIndicator.setVisibility(now >= volumeHideAt ? View.GONE : View.VISIBLE);
    }
}
