// Stand-in for media3's ExoPlayer implementation: a device that decodes nothing. It reads the whole media body
// through the item's data-source chain on a background thread, and then plays for 1 ms per byte of the body
// (a 5000-byte body lasts 5 s), its position following SystemClock.elapsedRealtime() while playing.
// Listener events are delivered on the main looper.
package androidx.media3.exoplayer;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.source.MediaSource;
import app.core.NoisyAudioReceiver;
import app.core.NoisyState;
import app.core.PlayerCore;
import app.core.PlayerRef;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

final class ExoPlayerImpl implements ExoPlayer {
    private static final long TIME_UNSET = -9223372036854775807L;
    private static final int TRACK_TYPE_TEXT = 3;

    /**
     * Events always go through the main looper here, while media3 uses the application looper,
     * which is the building thread's looper when it has one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final ArrayDeque<Consumer<Listener>> events = new ArrayDeque<>();
    private final Runnable endCheck = this::checkEnd;
    private boolean flushing;

    private MediaSource source;
    /** Bumped by every new load and by stop / clear, so a stale load is dropped. */
    private volatile int loadId;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private long durationMs = TIME_UNSET;
    private long positionMs;
    /** While playing: the clock time at which the position was positionMs. */
    private long clockStartMs;
    private boolean playing;
    private List<TrackGroup> trackGroups = new ArrayList<>();
    private Tracks tracks = Tracks.EMPTY;
    private TrackSelectionParameters parameters = TrackSelectionParameters.DEFAULT;

    ExoPlayerImpl(ExoPlayer.Builder builder) {
        // The receiver is registered once, at build, and pauses through the app's own classes,
        // while media3 registers its own receiver only while play-when-ready is set.
        if (builder.handleAudioBecomingNoisy) {
            NoisyAudioReceiver receiver =
                    new NoisyAudioReceiver(new NoisyState(true), handler, new PlayerRef(new PlayerCore(this)));
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            if (Build.VERSION.SDK_INT >= 33) {
                builder.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                builder.context.registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void setMediaSource(MediaSource mediaSource) {
        // No onTimelineChanged or onMediaItemTransition event is queued, unlike media3, which
        // reports the new playlist.
        source = mediaSource;
        loadId++;
        positionMs = 0;
        clockStartMs = SystemClock.elapsedRealtime();
        durationMs = TIME_UNSET;
        setTracks(new ArrayList<>());
        if (state != STATE_IDLE) {
            startLoad();
        }
        update();
    }

    @Override
    public void prepare() {
        if (state != STATE_IDLE) {
            return;
        }
        if (source == null) {
            setState(STATE_ENDED);
        } else {
            startLoad();
        }
        update();
    }

    @Override
    public void stop() {
        loadId++;
        setState(STATE_IDLE);
        update();
    }

    @Override
    public void clearMediaItems() {
        loadId++;
        source = null;
        positionMs = 0;
        clockStartMs = SystemClock.elapsedRealtime();
        durationMs = TIME_UNSET;
        setTracks(new ArrayList<>());
        if (state != STATE_IDLE) {
            setState(STATE_ENDED);
        }
        update();
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            events.add(l -> l.onPlayWhenReadyChanged(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST));
        }
        update();
    }

    /** Nothing suppresses playback: the device takes no audio focus from others. */
    @Override
    public int getPlaybackSuppressionReason() {
        return 0;
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        // No onRepeatModeChanged event is sent, unlike media3.
        this.repeatMode = repeatMode;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setVolume(float volume) {
        // The value is clamped to 0..1 as media3 does, but no onVolumeChanged event follows.
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = playing ? positionMs + SystemClock.elapsedRealtime() - clockStartMs : positionMs;
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** The body's length is known once it has been read, and then any position can be reached. */
    @Override
    public boolean isCurrentMediaItemSeekable() {
        return durationMs != TIME_UNSET;
    }

    @Override
    public void seekTo(long positionMs) {
        if (source == null) {
            return;
        }
        // No onPositionDiscontinuity is sent, and the state does not pass through BUFFERING, as it
        // would in media3.
        this.positionMs = durationMs == TIME_UNSET ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        clockStartMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        }
        update();
    }

    @Override
    public Tracks getCurrentTracks() {
        return tracks;
    }

    @Override
    public TrackSelectionParameters getTrackSelectionParameters() {
        return parameters;
    }

    @Override
    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        this.parameters = parameters;
        setTracks(trackGroups);
        update();
    }

    /** Reads the body on a background thread; BUFFERING until then, READY or an error after. */
    private void startLoad() {
        int id = ++loadId;
        MediaSource loading = source;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            long bytes = 0;
            Exception failure = null;
            try {
                DataSource dataSource = loading.dataSourceFactory.createDataSource();
                try {
                    dataSource.open(loading.getMediaItem().uri);
                    byte[] buffer = new byte[16 * 1024];
                    for (int read; id == loadId && (read = dataSource.read(buffer, 0, buffer.length)) != -1; ) {
                        bytes += read;
                    }
                } finally {
                    dataSource.close();
                }
            } catch (Exception e) {
                failure = e;
            }
            long length = bytes;
            Exception error = failure;
            handler.post(() -> {
                if (id == loadId) {
                    loaded(loading.getMediaItem(), length, error);
                }
            });
        }, "ExoPlayer:Loader").start();
    }

    private void loaded(MediaItem item, long length, Exception failure) {
        if (failure != null) {
            PlaybackException error = new PlaybackException("Source error", failure, errorCode(failure));
            // Only onPlayerError is queued, while media3 also sends onPlayerErrorChanged with the
            // same error.
            events.add(l -> l.onPlayerError(error));
            setState(STATE_IDLE);
        } else {
            durationMs = length;
            // Only the item's side-loaded subtitles become track groups, while media3 would also
            // list the audio and video tracks found in the media.
            List<TrackGroup> groups = new ArrayList<>();
            for (MediaItem.SubtitleConfiguration subtitle : item.subtitleConfigurations) {
                groups.add(new TrackGroup(TRACK_TYPE_TEXT,
                        new Format(subtitle.id, subtitle.mimeType, subtitle.language, subtitle.selectionFlags)));
            }
            setTracks(groups);
            setState(STATE_READY);
        }
        update();
    }

    /** The error code media3 gives a failure of this kind. */
    private static int errorCode(Exception failure) {
        if (failure instanceof HttpDataSource.InvalidResponseCodeException) {
            // 416 = range not satisfiable: read position out of range; else bad HTTP status.
            return ((HttpDataSource.InvalidResponseCodeException) failure).responseCode == 416 ? 2008 : 2004;
        } else if (failure instanceof FileNotFoundException) {
            return 2005;
        } else if (failure instanceof SocketTimeoutException) {
            return 2002;
        } else if (failure instanceof UnknownServiceException) {
            // OkHttp refuses cleartext HTTP this way.
            return 2007;
        } else if (failure instanceof ConnectException || failure instanceof UnknownHostException) {
            return 2001;
        }
        return failure instanceof IOException ? 2000 : 1000;
    }

    /**
     * Text tracks the device shows are WebVTT and SubRip. One text track at most is selected: the one an
     * override names, else the first with the default flag, a preferred language, or "und" when allowed.
     */
    private void setTracks(List<TrackGroup> groups) {
        trackGroups = groups;
        boolean overridden = false;
        for (TrackGroup group : parameters.overrides.keySet()) {
            overridden |= group.type == TRACK_TYPE_TEXT;
        }
        boolean taken = parameters.disabledTrackTypes.contains(TRACK_TYPE_TEXT);
        List<Tracks.Group> result = new ArrayList<>();
        for (TrackGroup group : groups) {
            boolean[] supported = new boolean[group.length];
            boolean[] selected = new boolean[group.length];
            TrackSelectionOverride override = parameters.overrides.get(group);
            for (int i = 0; i < group.length; i++) {
                Format format = group.getFormat(i);
                supported[i] = "text/vtt".equals(format.sampleMimeType) || "application/x-subrip".equals(format.sampleMimeType);
                boolean wanted = overridden
                        ? override != null && override.trackIndices.contains(i)
                        : (format.selectionFlags & 1) != 0
                                || parameters.preferredTextLanguages.contains(format.language)
                                || (parameters.selectUndeterminedTextLanguage && "und".equals(format.language));
                selected[i] = supported[i] && wanted && !taken;
                // The first matching track wins, while media3 ranks all eligible text tracks by
                // language match, default flag and other traits and picks the best.
                taken |= selected[i];
            }
            result.add(new Tracks.Group(group, supported, selected));
        }
        Tracks updated = new Tracks(result);
        if (!updated.equals(tracks)) {
            tracks = updated;
            events.add(l -> l.onTracksChanged(updated));
        }
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            events.add(l -> l.onPlaybackStateChanged(state));
        }
    }

    /** Runs the clock while playing, schedules the end, and delivers the queued events in order. */
    private void update() {
        boolean nowPlaying = playWhenReady && state == STATE_READY && getPlaybackSuppressionReason() == 0;
        if (nowPlaying != playing) {
            positionMs = getCurrentPosition();
            clockStartMs = SystemClock.elapsedRealtime();
            playing = nowPlaying;
            events.add(l -> l.onIsPlayingChanged(nowPlaying));
        }
        handler.removeCallbacks(endCheck);
        if (playing) {
            handler.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
        if (flushing) {
            return;
        }
        flushing = true;
        try {
            for (Consumer<Listener> event; (event = events.poll()) != null; ) {
                for (Listener listener : listeners) {
                    event.accept(listener);
                }
            }
        } finally {
            flushing = false;
        }
    }

    /** At the end: repeat restarts the item, otherwise the player ends. */
    private void checkEnd() {
        if (playing && getCurrentPosition() >= durationMs) {
            // Restarting sends no onPositionDiscontinuity or onMediaItemTransition event, while
            // media3 sends both on a repeat.
            if (repeatMode != REPEAT_MODE_OFF) {
                positionMs = 0;
                clockStartMs = SystemClock.elapsedRealtime();
            } else {
                setState(STATE_ENDED);
            }
        }
        update();
    }
}
