/*
 * Drives one ExoPlayer, built on first use, through a playlist of remote media items and reports
 * what it is doing to the rest of the app. Loads run through loadItem, which fetches an optional
 * external subtitle, builds an OkHttp-backed, disk-cached media source and then suspends on a
 * pending selection until that is completed or times out. resume, skip and playlist changes all
 * end in loadItem. A generation counter and the pending deferred let a newer load or a stop
 * supersede an older one. State changes end in publishState, which derives one PlaybackState,
 * updates the UI flow, notifies the snapshot callback and keeps a one-second ticker running while
 * playing.
 */
package app.model.ui

import android.content.Context
import android.net.Uri

import androidx.media3.common.AudioAttributes
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

import java.io.File
import java.util.Locale

import okhttp3.OkHttpClient

import playback.PlaybackError

import app.model.player.ItemSelection
import app.model.player.PlaybackSnapshot
import app.model.player.PlaybackState
import app.model.player.Playlist
import app.model.player.PlaylistItem
import app.model.player.PlaylistSettings
import app.model.player.RepeatMode
import app.remote.FileRepository
import app.remote.StateAction
import tv.teleremote.ir.data.MediaCache
import tv.teleremote.ir.data.PlaybackStore

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * dataSourceFactory is an OkHttpClient shared by all loads, and items with auth get a client
 * derived from it. cacheHolder holds the one media cache, which loadItem creates lazily.
 * preferences supplies the volume, mute and subtitle flags read at construction.
 */
class PlaybackController(
    @JvmField val context: Context,
    @JvmField val dataSourceFactory: OkHttpClient,
    @JvmField val cacheHolder: MediaCache,
    @JvmField
    val preferences: PlaybackStore,
    scope: CoroutineScope,
    @JvmField val dataSourceHolder: FileRepository,
    @JvmField val userAgent: String,
) {
    @JvmField val scope: CoroutineScope = scope
    @JvmField var player: ExoPlayer? = null
    @JvmField var playlist: Playlist? = null
    @JvmField var playlistOrder: List<String> = emptyList()
    @JvmField var currentItem: PlaylistItem? = null
    /**
     * Starts true and is set true again by stopPlayback. While it holds, publishState reports
     * STOPPED and seekTo refuses. Only loadItem clears it.
     */
    @JvmField var notReady: Boolean = true
    /**
     * True only while loadItem waits on the subtitle fetch. publishState then shows BUFFERING, and
     * resume won't start a second load.
     */
    @JvmField var loading: Boolean = false
    @JvmField
    var error: PlaybackError? = null
    /**
     * Defaults are 100, false and true. Of these three, only volume is written back here, in
     * setVolume.
     */
    @JvmField var volume = preferences.sharedPreferences.getInt("volume", 100)
    @JvmField var muted = preferences.sharedPreferences.getBoolean("muted", false)
    @JvmField var subtitlesEnabled = preferences.sharedPreferences.getBoolean("subtitles", true)

    /**
     * Incremented by every loadItem and by stopPlayback. A load compares its captured value after
     * suspending, and a mismatch means it was superseded.
     */
    @JvmField var loadGeneration: Int = 0
    /**
     * The result a running loadItem waits on. Only completePending completes it and clears it.
     */
    @JvmField var pendingSelection: CompletableDeferred<ItemSelection>? = null
    /**
     * Starts false, so loads, resumes and skips are refused until it is set. setPlaylist also
     * needs it before it starts a fallback item.
     */
    @JvmField var inForeground: Boolean = false
    /**
     * The one-second republish loop, which runs only while publishState reports PLAYING.
     */
    @JvmField var republishJob: Job? = null

    /**
     * The last snapshot handed to callback. New snapshots are compared with it, ignoring position,
     * to drop repeats.
     */
    @JvmField var lastSnapshot: PlaybackSnapshot? = null
    @JvmField var callback: ((PlaybackSnapshot) -> Unit)? = null
    @JvmField var onSubtitleUnavailable: StateAction? = null
    @JvmField
    var settingsListener: ((PlaylistSettings) -> Unit)? = null

    /**
     * Built during construction, before any player or playlist exists. It therefore starts as IDLE
     * with position 0 of 0 items.
     */
    @JvmField val mutableState = MutableStateFlow(buildState(PlaybackState.IDLE))
    @JvmField val state: StateFlow<PlayerUiState> = mutableState

    /**
     * With no playlist, the DEFAULT settings apply to repeat, shuffle and the UI state.
     */
    val settings: PlaylistSettings get() = playlist?.settings ?: PlaylistSettings.DEFAULT

    @JvmField val playerListener = PlayerListener(this)

    /**
     * Collects the UI view of the controller. The derived state itself comes from publishState,
     * which is the only caller besides the initializer.
     */
    fun buildState(state: PlaybackState): PlayerUiState {
        val items = playlist?.items ?: emptyList()
        val current = currentItem
        return PlayerUiState(
            state,
            current,
            items.indexOfFirst { it.id == current?.id } + 1,
            items.size,
            current?.let { getDuration() },
            volume,
            muted,
            error?.code,
            // 3 = text track type
            subtitlesEnabled && player?.currentTracks?.isTypeSelected(3) == true,
            settings,
        )
    }

    /**
     * The player's duration wins only when it is known and non-negative. Otherwise the item's own
     * durationMs is used, which may also be null.
     */
    fun getDuration(): Long? {
        // -9223372036854775807 = unknown time
        val fromPlayer = player?.duration?.takeIf { it != -9223372036854775807L && it >= 0 }
        return fromPlayer ?: currentItem?.durationMs
    }

    /**
     * Creates the player once and returns the same instance afterwards.
     */
    fun getPlayer(): ExoPlayer {
        val existing = player
        if (existing != null) return existing
        val builder = ExoPlayer.Builder(context)
        // 3 = movie content; the player handles audio focus.
        val attributes = AudioAttributes.Builder().setContentType(3).build()
        builder.setAudioAttributes(attributes, true)
        builder.setHandleAudioBecomingNoisy(true)
        val createdPlayer = builder.build()
        createdPlayer.addListener(playerListener)
        // The field is assigned before the helpers run, because applyVolume and updateRepeatMode
        // read player and would do nothing while it is null.
        player = createdPlayer
        applyVolume()
        updateRepeatMode()
        applyTrackSettings(createdPlayer)
        return createdPlayer
    }

    fun updateRepeatMode() {
        // Only ONE maps to the player's repeat-one mode (1). Looping over all items is done by
        // skip, so every other setting uses REPEAT_MODE_OFF.
        player?.repeatMode = if (settings.repeat == RepeatMode.ONE) 1 else Player.REPEAT_MODE_OFF
    }

    /**
     * Text tracks are disabled outright when subtitles are off. Allowing undetermined-language
     * text lets the sideloaded subtitle, which is tagged "und", be chosen.
     */
    fun applyTrackSettings(playerImpl: ExoPlayer) {
        val builder = playerImpl.trackSelectionParameters.buildUpon()
        builder.setTrackTypeDisabled(3, !subtitlesEnabled)
        builder.setSelectUndeterminedTextLanguage(true)
        val languages = preferredLanguages().toTypedArray()
        builder.setPreferredTextLanguages(*languages)
        playerImpl.trackSelectionParameters = builder.build()
    }

    /**
     * The volume percentage is scaled to the player's 0..1 range. For example, 75 unmuted gives
     * 0.75, while muted always gives 0. The clamp bounds any stored value.
     */
    fun applyVolume() {
        val currentPlayer = player ?: return
        val level = if (muted) 0.0f else volume / 100.0f
        val clamped = level.coerceIn(0.0f, 1.0f)
        currentPlayer.volume = clamped
    }

    /**
     * Starts `item`. The previous item's position isn't kept, so what was playing is
     * stopped and `item` is loaded anew.
     */
    suspend fun loadItem(item: PlaylistItem): ItemSelection {
        // The refusal happens before the generation counter or any state is touched, so a
        // background request leaves the current load alone.
        checkBackground()?.let { return it }
        // Captured so that every check after a suspension can tell whether this load is still the
        // newest.
        val generation = ++loadGeneration

        // An older load still awaiting its result returns "superseded" at once instead of waiting
        // for its timeout.
        completePending(
            ItemSelection(
                "superseded",
                "Another item was started".take(500),
                false,
            ),
        )
        currentItem = item
        notReady = false
        error = null
        loading = true
        // The old item is stopped before the first publish, so the UI sees BUFFERING for the new
        // item rather than the old one playing.
        player?.stop()
        publishState(false)

        // The external subtitle is fetched before the media item is built so it can be
        // attached to it as a sideloaded track.
        val subtitle = item.subtitle
        val externalSubtitle: File? = if (subtitle != null) {
            // A fetch that exceeds 10 s counts as no subtitle, and loading continues without it.
            // The unavailable notice is raised only if this load is still the current one.
            withTimeoutOrNull(10_000L) { dataSourceHolder.fetchSubtitle(subtitle) }
                .also { if (it == null && loadGeneration == generation) onSubtitleUnavailable?.invoke() }
        } else {
            null
        }
        // A newer load or a stop during the fetch wins, and this call returns without touching the
        // player.
        if (loadGeneration != generation) {
            return ItemSelection(
                "superseded",
                "Another item was started".take(500),
                false,
            )
        }
        loading = false

        val uri = Uri.parse(item.mediaUrl)
        // Any other scheme, or none, leaves the player untouched. It sets error, so publishState
        // reports ERROR and currentItem stays on the rejected item.
        if (uri.scheme != "http" && uri.scheme != "https") {
            error = PlaybackError("invalid_url", "Only http and https URLs are supported")
            publishState(false)
            return ItemSelection(
                "invalid_url",
                "Only http and https URLs are supported".take(500),
                false,
            )
        }

        val playerImpl = getPlayer()
        // The deferred is registered before prepare, so a result arriving early still reaches this
        // call.
        val pending = CompletableDeferred<ItemSelection>().also { pendingSelection = it }
        val trackBuilder = playerImpl.trackSelectionParameters.buildUpon()
        // Text overrides from the previous item are dropped, so selectSubtitle can choose again
        // for this one.
        trackBuilder.clearOverridesOfType(3)
        playerImpl.trackSelectionParameters = trackBuilder.build()

        val auth = item.auth
        // Auth adds an interceptor on a derived client. A null password is sent as an empty
        // string, and the shared factory is used unchanged when there is no auth.
        val httpClient = if (auth != null) {
            val interceptor = DigestAuthenticator(auth.username, auth.password ?: "")
            val clientBuilder = dataSourceFactory.newBuilder()
            clientBuilder.addInterceptor(interceptor)
            clientBuilder.authenticator(interceptor)
            clientBuilder.build()
        } else {
            dataSourceFactory
        }
        val httpFactory = OkHttpDataSource.Factory(httpClient)
        httpFactory.setUserAgent(userAgent)
        val upstreamFactory = DefaultDataSource.Factory(context, httpFactory)
        // The lock keeps concurrent loads from each building a SimpleCache on the same directory.
        // The first load creates it under cacheDir/media and stores it in cacheHolder, and later
        // loads reuse it.
        val cache = synchronized(cacheHolder) {
            cacheHolder.cache ?: run {
                val directory = File(cacheHolder.context.cacheDir, "media")
                directory.mkdirs()
                SimpleCache(
                    directory,
                    NoOpCacheEvictor(),
                    StandaloneDatabaseProvider(cacheHolder.context.applicationContext),
                ).also { cacheHolder.cache = it }
            }
        }
        val cacheFactory = CacheDataSource.Factory()
        cacheFactory.setCache(cache)
        cacheFactory.setUpstreamDataSourceFactory(upstreamFactory)
        val sinkFactory = CacheDataSink.Factory()
        sinkFactory.setCache(cache)
        cacheFactory.setCacheWriteDataSinkFactory(sinkFactory)
        // 2 = ignore the cache on error
        cacheFactory.setFlags(2)

        var subtitleConfigurations: List<MediaItem.SubtitleConfiguration> = emptyList()
        val mediaId = item.id
        val metadataBuilder = MediaMetadata.Builder()
        metadataBuilder.setTitle(item.displayName())
        val metadata = metadataBuilder.build()
        if (externalSubtitle != null) {
            // Only a .vtt extension is treated as WebVTT. Anything else, such as .srt or a missing
            // extension, is declared as SubRip.
            val mime = if (externalSubtitle.extension == "vtt") "text/vtt" else "application/x-subrip"
            val subtitleUri = Uri.fromFile(externalSubtitle)
            val subtitleBuilder = MediaItem.SubtitleConfiguration.Builder(subtitleUri)
            // This id is what selectSubtitle looks for first, so the fetched file is preferred
            // over embedded text tracks.
            subtitleBuilder.setId("teleremote-subtitle")
            subtitleBuilder.setMimeType(mime)
            subtitleBuilder.setLanguage("und")
            // 1 = default selection flag
            subtitleBuilder.setSelectionFlags(1)
            subtitleConfigurations = listOf(subtitleBuilder.build())
        }
        val mediaSourceFactory = DefaultMediaSourceFactory(cacheFactory)
        val mediaSource = mediaSourceFactory.createMediaSource(
            MediaItem.Builder()
                .setMediaId(mediaId)
                .setUri(uri)
                .setSubtitleConfigurations(subtitleConfigurations)
                .setMediaMetadata(metadata)
                .build(),
        )

        // This replaces every source on the player with this single one, and playback starts at
        // the default position.
        playerImpl.setMediaSource(mediaSource)
        playerImpl.prepare()
        playerImpl.playWhenReady = true
        publishState(false)
        // Returns whatever completes pending. If nothing does within 30 s, it returns
        // load_timeout, and the player keeps trying.
        return withTimeoutOrNull(30_000L) { pending.await() }
            ?: ItemSelection(
                "load_timeout",
                "The video did not start within 30 s".take(500),
                false,
            )
    }

    /**
     * Has three outcomes. A prepared, healthy current item just continues playing. A load in
     * progress is a no-op. Otherwise the current item, or failing that the first item in play
     * order, is loaded anew.
     */
    suspend fun resume(): ItemSelection {
        checkBackground()?.let { return it }
        val createdPlayer = player
        if (createdPlayer != null &&
            currentItem != null &&
            !notReady &&
            error == null &&
            !loading &&
            createdPlayer.playbackState != 1 &&
            createdPlayer.playbackState != 4
        ) {
            createdPlayer.playWhenReady = true
            return ItemSelection.NONE
        }
        // Prevents a second load from starting while loadItem is still fetching a subtitle.
        if (loading) return ItemSelection.NONE

        // The current item is looked up again in the playlist. If it has been removed, resume
        // falls back to the first id in playlistOrder.
        val current = currentItem?.let { item -> playlist?.findItem(item.id) }
        val item = current
            ?: playlistOrder.firstOrNull()?.let { id -> playlist?.findItem(id) }
            ?: return ItemSelection(
                "playlist_empty",
                "The playlist is empty".take(500),
                false,
            )
        return loadItem(item)
    }

    fun pause() {
        player?.setPlayWhenReady(false)
        publishState(false)
    }

    fun togglePlayPause() {
        val currentPlayer = player
        // Pausing requires the player to want to play with a healthy item. Any other case,
        // including no player at all, launches resume, and its result is discarded.
        val shouldPause = currentPlayer?.playWhenReady == true && !notReady && error == null
        if (shouldPause) pause() else scope.launch { resume() }
    }

    fun stopPlayback() {
        // Bumping the generation makes a load suspended in its subtitle fetch return "superseded".
        // The pending load is also completed now, so nothing waits for its 30 s timeout.
        loadGeneration++
        loading = false
        completePending(
            ItemSelection(
                "superseded",
                "Playback was stopped".take(500),
                false,
            ),
        )
        val createdPlayer = player
        if (createdPlayer != null) {
            createdPlayer.stop()
            createdPlayer.clearMediaItems()
        }
        // No publish happens here. Callers such as setPlaylist publish afterwards, and
        // publishState then reports STOPPED.
        notReady = true
        error = null
    }

    /**
     * Negative player positions are reported as 0. With no player, the position is also 0.
     */
    fun getPosition(): Long = player?.currentPosition?.takeIf { it >= 0 } ?: 0L

    /**
     * Refuses while nothing is loaded or the player is idle, and refuses when the stream isn't
     * seekable. Otherwise it seeks and reports immediately.
     */
    fun seekTo(positionMs: Long): ItemSelection {
        val createdPlayer = player
        if (createdPlayer == null || currentItem == null || notReady || createdPlayer.playbackState == Player.STATE_IDLE) {
            return ItemSelection(
                "nothing_playing",
                "Nothing is playing".take(500),
                false,
            )
        }
        if (!createdPlayer.isCurrentMediaItemSeekable) {
            return ItemSelection(
                "not_seekable",
                "This stream can't be seeked".take(500),
                false,
            )
        }
        // Clamps only past the end. With a duration of 60000 ms, a request for 90000 seeks to
        // 60000. When the duration is unknown, the request passes through unchanged.
        val target = createdPlayer.duration
            .takeIf { it != -9223372036854775807L && positionMs > it }
            ?: positionMs
        createdPlayer.seekTo(target)
        // Forced, so the callback fires even though snapshots are compared without position.
        publishState(true)
        return ItemSelection.NONE
    }

    /**
     * Picks the neighbour of the current id in playlistOrder rather than in playlist item order,
     * so shuffle is respected.
     */
    suspend fun skip(next: Boolean): ItemSelection {
        checkBackground()?.let { return it }
        // Both ALL and ONE wrap around here, while ONE repeats a single item only through the
        // player's own repeat mode.
        val loop = settings.repeat != RepeatMode.OFF
        val order = playlistOrder
        val currentId = currentItem?.id
        val targetId = if (next) {
            when {
                order.isEmpty() -> null
                else -> {
                    val index = order.indexOf(currentId)
                    when {
                        // With order [a, b, c], an unknown current id starts at a. Next from c
                        // gives a only when looping, and previous from a gives c only when
                        // looping.
                        index < 0 -> order.first()
                        index + 1 < order.size -> order[index + 1]
                        loop -> order.first()
                        else -> null
                    }
                }
            }
        } else {
            when {
                order.isEmpty() -> null
                else -> {
                    val index = order.indexOf(currentId)
                    when {
                        index < 0 -> order.first()
                        index > 0 -> order[index - 1]
                        loop -> order.last()
                        else -> null
                    }
                }
            }
        }
        val item = targetId?.let { id -> playlist?.findItem(id) }
        if (item == null) {
            // Previous at the start of a non-looping order restarts the current item instead of
            // failing, with the result of seekTo(0).
            if (!next && currentItem != null) return seekTo(0)
            val code = if (playlistOrder.isEmpty()) "playlist_empty" else "end_of_playlist"
            val direction = if (next) "next" else "previous"
            return ItemSelection(
                code,
                "No $direction item".take(500),
                false,
            )
        }
        return loadItem(item)
    }

    /**
     * Without a playlist the new settings aren't stored, though the listener still receives them.
     * Repeat mode is then reapplied from DEFAULT.
     */
    fun updateSettings(updated: PlaylistSettings) {
        val shuffle = updated.shuffle
        playlist?.let { currentPlaylist ->
            playlist = Playlist.withSettings(currentPlaylist, updated)
            // The order is rebuilt only when shuffle flips, and no previous order is passed. A
            // repeat-only change keeps the existing order.
            if (shuffle != currentPlaylist.settings.shuffle) {
                playlistOrder = TrackOrdering.orderTracks(
                    currentPlaylist.items.map(PlaylistItem::id),
                    shuffle,
                    emptyList(),
                    currentItem?.id,
                )
            }
        }
        updateRepeatMode()
        settingsListener?.invoke(updated)
        publishState(false)
    }

    /**
     * Replaces the playlist while keeping the current item when it survives. When it doesn't, the
     * next surviving item in the old order is started, or playback is stopped.
     */
    fun setPlaylist(updated: Playlist?) {
        val previousOrder = playlistOrder
        val previousSettings = settings
        playlist = updated
        // settings already reflects the new playlist here. The old order and current id are passed
        // so ordering can be carried over.
        playlistOrder = TrackOrdering.orderTracks(
            updated?.items?.map(PlaylistItem::id) ?: emptyList(),
            settings.shuffle,
            previousOrder,
            currentItem?.id,
        )
        if (settings.repeat != previousSettings.repeat) updateRepeatMode()

        val current = currentItem
        if (current == null) {
            publishState(false)
            return
        }
        // A surviving item is swapped for its updated copy, and playback continues untouched.
        val updatedCurrent = updated?.findItem(current.id)
        if (updatedCurrent != null) {
            currentItem = updatedCurrent
            publishState(false)
            return
        }

        // Records whether the removed item was playing without error, before anything is stopped.
        val wasActive = !notReady && error == null && player?.playWhenReady == true
        val available = updated?.items?.map(PlaylistItem::id)?.toSet().orEmpty()
        val loop = settings.repeat != RepeatMode.OFF
        val currentPosition = previousOrder.indexOf(current.id)
        // With old order [a, b, c, d] and b removed, the survivors {a, d} give d. If only a
        // survives, looping gives a and non-looping gives null.
        val fallbackId = if (currentPosition < 0) {
            null
        } else {
            previousOrder
                .drop(currentPosition + 1)
                .firstOrNull(available::contains)
                ?: previousOrder.take(currentPosition).takeIf { loop }?.firstOrNull(available::contains)
        }
        val fallbackItem = fallbackId?.let { id -> updated?.findItem(id) }
        // A replacement starts only if the removed item was playing and the app is in the
        // foreground. Otherwise playback stops and the controller goes idle.
        if (wasActive && inForeground && fallbackItem != null) {
            scope.launch { loadItem(fallbackItem) }
            return
        }
        stopPlayback()
        currentItem = null
        publishState(false)
    }

    fun setVolume(percent: Int) {
        // Only the upper bound is enforced here, and applyVolume clamps the final level. The value
        // is saved before it is applied.
        volume = percent.coerceAtMost(100)
        preferences.sharedPreferences.edit().putInt("volume", volume).apply()
        applyVolume()
        publishState(false)
    }

    /**
     * Picks a text track only when subtitles are on, none is selected yet and no text override
     * exists. A group qualifies only if it has at least one supported track.
     */
    fun selectSubtitle(tracks: Tracks) {
        val currentPlayer = player ?: return
        if (!subtitlesEnabled || tracks.isTypeSelected(3)) return
        // A text override is already in place.
        if (currentPlayer.trackSelectionParameters.overrides.keys.any { it.type == 3 }) return

        val available = tracks.groups
            .filter { group ->
                group.mediaTrackGroup.type == 3 &&
                    (0 until group.length).any { index -> group.isTrackSupported(index) }
            }
        if (available.isEmpty()) return

        val languages = preferredLanguages()
        fun findGroup(predicate: (Format) -> Boolean): Tracks.Group? =
            available.firstOrNull { group ->
                supportedFormats(group).any(predicate)
            }

        // The sideloaded id comes first. Next come the preferred languages in order, using a
        // case-sensitive prefix test, so "en" matches "en-US". Last is the first qualifying group.
        val selected = findGroup { it.id == "teleremote-subtitle" }
            ?: languages.firstNotNullOfOrNull { language ->
                findGroup { format ->
                    val formatLanguage = format.language
                    formatLanguage != null && formatLanguage.startsWith(language, false)
                }
            }
            ?: available.first()
        // This cannot fail, since every group in available has a supported track.
        val trackIndex = (0 until selected.length).first { index -> selected.isTrackSupported(index) }
        val builder = currentPlayer.trackSelectionParameters.buildUpon()
        builder.setOverrideForType(TrackSelectionOverride(selected.mediaTrackGroup, listOf(trackIndex)))
        currentPlayer.trackSelectionParameters = builder.build()
    }

    /**
     * Updates the UI flow on every call. The snapshot callback fires only when forced, or when
     * something other than position changed.
     */
    fun publishState(force: Boolean) {
        val currentPlayer = player
        // Order matters here. Error beats everything, then having no item, then being stopped,
        // then a load still fetching. Only after those is the player's own state read, and any
        // nonzero suppression reason reports PAUSED.
        val state = when {
            error != null -> PlaybackState.ERROR
            currentItem == null -> PlaybackState.IDLE
            notReady -> PlaybackState.STOPPED
            loading -> PlaybackState.BUFFERING
            // no player, ended or idle
            currentPlayer == null ||
                currentPlayer.playbackState == Player.STATE_ENDED ||
                currentPlayer.playbackState == Player.STATE_IDLE -> PlaybackState.STOPPED
            // 2 = buffering
            currentPlayer.playbackState == 2 && currentPlayer.playWhenReady -> PlaybackState.BUFFERING
            // 3 = ready; playback may still be suppressed
            currentPlayer.playbackState == 3 && currentPlayer.playWhenReady -> {
                if (currentPlayer.playbackSuppressionReason == 0) {
                    PlaybackState.PLAYING
                } else {
                    PlaybackState.PAUSED
                }
            }
            else -> PlaybackState.PAUSED
        }
        mutableState.value = buildState(state)

        val snapshot = PlaybackSnapshot(
            state,
            currentItem?.id,
            currentItem?.let { getPosition() },
            currentItem?.let { getDuration() },
            volume,
            muted,
            error?.code,
            error?.message,
        )
        val previous = lastSnapshot
        // Compares snapshots with their positions removed, so the one-second ticker alone never
        // triggers the callback.
        if (force || previous == null || PlaybackSnapshot.withoutPosition(snapshot) != PlaybackSnapshot.withoutPosition(previous)) {
            lastSnapshot = snapshot
            callback?.invoke(snapshot)
        }

        // At most one ticker runs. A tick that no longer finds PLAYING reaches the cancel below
        // and ends its own loop.
        if (state == PlaybackState.PLAYING) {
            if (republishJob?.isActive == true) return
            republishJob = scope.launch {
                while (true) {
                    delay(1_000L)
                    publishState(false)
                }
            }
            return
        }
        republishJob?.cancel()
        republishJob = null
    }

    /**
     * Loading and playback aren't allowed while the app isn't in the foreground.
     */
    fun checkBackground(): ItemSelection? =
        if (inForeground) {
            null
        } else {
            ItemSelection(
                "app_in_background",
                "TeleRemote is not open on the TV".take(500),
                false,
            )
        }

    /**
     * Completing an already completed deferred has no effect. Clearing the field means each result
     * goes to at most one waiting load.
     */
    fun completePending(result: ItemSelection) {
        pendingSelection?.complete(result)
        pendingSelection = null
    }

    companion object {
        /**
         * The device language comes first, then "fa" and "en", with empty or repeated entries
         * removed. For example, a device in "en" gives ["en", "fa"].
         */
        fun preferredLanguages(): List<String> =
            listOf(Locale.getDefault().language, "fa", "en")
                .filter(String::isNotEmpty)
                .distinct()

        /**
         * Lists only the formats the player can handle, in group order.
         */
        fun supportedFormats(group: Tracks.Group): List<Format> =
            (0 until group.length)
                .filter { index -> group.isTrackSupported(index) }
                .map { index -> group.mediaTrackGroup.getFormat(index) }

        /**
         * Builds the invalid_data result naming the missing or bad field. The message is capped at
         * 500 characters like the others.
         */
        @JvmStatic
        fun invalidData(field: String): ItemSelection =
            ItemSelection(
                "invalid_data",
                "Missing or invalid `$field`".take(500),
                false,
            )
    }
}
