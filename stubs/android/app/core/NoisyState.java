// Stand-in for media3's noisy-audio switch as NoisyAudioReceiver reads it.
package app.core;

public final class NoisyState {
   public boolean enabled;

   public NoisyState(boolean enabled) {
      this.enabled = enabled;
   }
}
