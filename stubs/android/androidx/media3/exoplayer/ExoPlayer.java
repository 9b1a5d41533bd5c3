// Stand-in for androidx.media3.exoplayer.ExoPlayer: the player the app builds (ExoPlayerImpl does the work).
package androidx.media3.exoplayer;

import android.content.Context;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.MediaSource;

public interface ExoPlayer extends Player {
    /** Replaces the playlist with this one source, to be played from its start. */
    void setMediaSource(MediaSource mediaSource);

    final class Builder {
        final Context context;
        boolean handleAudioBecomingNoisy;

        public Builder(Context context) {
            this.context = context;
        }

        /** The player plays no sound, so it takes no audio focus and reads no attributes. */
        public Builder setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
            return this;
        }

        /** With true the player pauses when the audio output becomes noisy (headphones unplugged). */
        public Builder setHandleAudioBecomingNoisy(boolean handleAudioBecomingNoisy) {
            this.handleAudioBecomingNoisy = handleAudioBecomingNoisy;
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayerImpl(this);
        }
    }
}
