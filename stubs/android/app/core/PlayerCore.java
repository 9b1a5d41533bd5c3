// Stand-in for media3's player internals as TaskRunner and NoisyAudioReceiver use them: a Player and its state.
package app.core;

import android.view.Surface;

import androidx.media3.common.Player;
import androidx.media3.common.Tracks;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsCollector;
import media.Period;
import media.Timeline;

public final class PlayerCore {
   public final Player player;
   public final AnalyticsCollector analytics = new AnalyticsCollector();
   public final ListenerSet listeners = new ListenerSet();
   public final List<PeriodHolder> periodHolders = new ArrayList<>();
   public final Period periodBuffer = new Period();
   public MediaPeriodId playbackInfo = new MediaPeriodId(new Timeline(), null, 0L, 0L);
   public int pendingOps;
   public boolean hasPendingSeek;
   public int lastSeekPosition;
   public int pendingWindowIndex;
   public long pendingPositionMs;
   public Tracks currentTracks;

   public PlayerCore(Player player) {
      this.player = player;
   }

   /** Only playWhenReady reaches the player; the reasons are the caller's. */
   public void setPlayWhenReadyInternal(int suppressionReason, int changeReason, boolean playWhenReady) {
      this.player.setPlayWhenReady(playWhenReady);
   }

   /** info becomes the current playback info; the reasons and positions are the caller's. */
   public void updatePlaybackInfo(MediaPeriodId info, int timelineChangeReason, boolean positionChanged, int discontinuityReason, long discontinuityPositionUs, int transitionReason, boolean seekProcessed) {
      this.playbackInfo = info;
   }

   /** The stand-in player renders no video, so it keeps no surface. */
   public void setSurface(Surface surface) {
   }
}
