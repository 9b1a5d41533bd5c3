/*
 * Listens for the audio-becoming-noisy broadcast, such as a headset being unplugged, and clears
 * the player's play-when-ready flag, but only while the shared NoisyState is enabled.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;

public final class NoisyAudioReceiver extends BroadcastReceiver implements Runnable {
   public final NoisyState state;
   public final Handler handler;
   public final PlayerRef player;

   public NoisyAudioReceiver(NoisyState state, Handler handler, PlayerRef player) {
      super();
      this.state = state;
      this.handler = handler;
      this.player = player;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
         // Posting moves the player call onto the handler's thread, so the enabled flag is read
         // when run executes, not when the broadcast arrives.
         this.handler.post(this);
      }

   }

   @Override
   public final void run() {
      if (this.state.enabled) {
         this.player.player.setPlayWhenReadyInternal(-1, 3, false);
      }

   }
}
