package app.model.ui

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

import androidx.media3.exoplayer.ExoPlayer

import app.core.h0_2
import app.core.h1_2
import app.core.i0_2
import app.core.m0_2
import app.core.o1_2
import app.core.q0_2
import app.core.w_2

import c2.d0_2

import g0.u_2

import java.io.File
import java.util.Collections
import java.util.Locale

import l2.g0_2
import l2.v0_2

import o0.p_2

import q3.u0_2

import s.a0_2
import s.b0_2
import s.o_2
import s.t0_2
import s.x0_2
import s.x_2
import s.y0_2

import v.n_2
import v.y_2

import z.t_2

import app.model.player.ItemSelection
import app.model.player.PlaybackSnapshot
import app.model.player.PlaybackState
import app.model.player.Playlist
import app.model.player.PlaylistItem
import app.model.player.PlaylistSettings
import app.model.player.Repeat
import app.remote.FileRepository
import app.remote.StateAction
import app.storage.MediaCache

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class PlaybackController(
    val context: Context,
    val dataSourceFactory: y3.v_2,
    val cacheHolder: MediaCache,
    val preferences: s4.d_2,
    scope: v3.c_2,
    val dataSourceHolder: FileRepository,
    val userAgent: String,
) {
    val scope: CoroutineScope = scope
    var player: i0_2? = null
    var playlist: Playlist? = null
    var playlistOrder: List<String> = emptyList()
    var currentItem: PlaylistItem? = null
    var notReady: Boolean = true
    var loading: Boolean = false
    var error: u_2? = null
    /**
     * These preferences are read once, at construction. setVolume writes the volume back.
     */
    var volume = (preferences.i as SharedPreferences).getInt("volume", 100)
    var muted = (preferences.i as SharedPreferences).getBoolean("muted", false)
    var subtitlesEnabled = (preferences.i as SharedPreferences).getBoolean("subtitles", true)

    var loadGeneration: Int = 0
    var pendingJob: CompletableDeferred<ItemSelection>? = null
    var inForeground: Boolean = false
    var stateJob: Job? = null

    var lastState: PlaybackSnapshot? = null
    var callback: x2.a_2? = null
    var releaseHelper: StateAction? = null
    var settingsListener: u0_2? = null

    val mutableState = MutableStateFlow(buildState(PlaybackState.IDLE))
    val state: StateFlow<SubtitleRef> = mutableState

    val settings: PlaylistSettings get() = playlist?.settings ?: PlaylistSettings.DEFAULT

    val playerListener = PlayerListener(this)

    fun buildState(state: PlaybackState): SubtitleRef {
        val items = playlist?.items ?: emptyList()
        val current = currentItem
        return SubtitleRef(
            state = state,
            currentItem = current,
            currentIndex = items.indexOfFirst { it.id == current?.id } + 1,
            itemCount = items.size,
            durationMs = current?.let { getDuration() },
            volume = volume,
            muted = muted,
            errorCode = error?.b,
            // 3 = text track type
            subtitlesActive = subtitlesEnabled && player?.u()?.a(3) == true,
            settings = settings,
        )
    }

    fun getDuration(): Long? {
        // -9223372036854775807 = unknown time
        val fromPlayer = player?.w()?.takeIf { it != -9223372036854775807L && it >= 0 }
        return fromPlayer ?: currentItem?.durationMs
    }

    fun getPlayer(): ExoPlayer {
        val existing = player
        if (existing != null) return existing
        val renderersFactory = c0.b_2()
        renderersFactory.a = context
        renderersFactory.c = a0.a_2(context)
        renderersFactory.b = true
        val builder = c0.s_2(context, renderersFactory)
        val attributes = s.c_2(3)
        n_2.i(!builder.u)
        builder.i = attributes
        builder.j = true
        n_2.i(!builder.u)
        builder.k = true
        n_2.i(!builder.u)
        builder.u = true
        val createdPlayer = i0_2(builder)
        createdPlayer.l.a(playerListener)
        player = createdPlayer
        applyVolume()
        updateRepeatMode()
        applyTrackSettings(createdPlayer)
        return createdPlayer
    }

    fun updateRepeatMode() {
        // Only ONE maps to the player's repeat-one mode (1). Looping over all items is done by
        // skip, so every other setting uses 0.
        player?.M(if (settings.repeat == Repeat.ONE) 1 else 0)
    }

    fun applyTrackSettings(createdPlayer: ExoPlayer) {
        val playerImpl = createdPlayer as i0_2
        val builder = r0.i_2(playerImpl.A())
        // The text track type is disabled when subtitles are off. The preferred languages guide
        // the automatic choice.
        builder.g(3, !subtitlesEnabled)
        builder.q = true
        val languages = preferredLanguages().toTypedArray()
        builder.c(*languages)
        playerImpl.N(r0.j_2(builder))
    }

    fun applyVolume() {
        val createdPlayer = player ?: return
        // Percent maps to gain, so 75 becomes 0.75. Mute gives 0 but leaves the stored volume
        // alone for unmuting.
        val level = if (muted) 0.0f else volume / 100.0f
        createdPlayer.V()
        val clamped = y_2.h(level, 0.0f, 1.0f)
        // The renderer and listeners are updated only when the gain actually changes.
        if (createdPlayer.W != clamped) {
            createdPlayer.W = clamped
            createdPlayer.J(1, 2, createdPlayer.z.g * clamped)
            createdPlayer.l.g(22, w_2(clamped))
        }
    }

    /**
     * Starts `item`. The previous item's position isn't kept, so what was playing is
     * stopped and `item` is loaded anew.
     */
    suspend fun loadItem(item: PlaylistItem): ItemSelection {
        checkBackground()?.let { return it }
        // Each load takes a new generation number. A later loadItem or stopPlayback bumps the
        // counter, so after any suspension this call can see it has been replaced and back off
        // instead of touching the newer item.
        val generation = ++loadGeneration

        // The previous caller is still awaiting its deferred. Completing it here makes that caller
        // return "superseded" at once rather than waiting out its 30 s timeout.
        cancelPending(
            ItemSelection(
                "superseded",
                p3.f_2.d0(500, "Another item was started"),
                false,
            ),
        )
        currentItem = item
        notReady = false
        error = null
        loading = true
        player?.P()
        publishState(false)

        // The external subtitle is fetched before the media item is built so it can be
        // attached to it as a sideloaded track.
        val subtitle = item.subtitle
        val externalSubtitle: File? = if (subtitle != null) {
            // The subtitle fetch is capped at 10 s and gives null on timeout. The "unavailable"
            // notice is sent only if this load is still the current one, so a replaced load stays
            // silent.
            withTimeoutOrNull(10_000L) { dataSourceHolder.fetchSubtitle(subtitle) }
                .also { if (it == null && loadGeneration == generation) releaseHelper?.subtitleUnavailable() }
        } else {
            null
        }
        // The fetch above suspends, so another load or a stop may have run in the meantime. In
        // that case this call must not build or start anything.
        if (loadGeneration != generation) {
            return ItemSelection(
                "superseded",
                p3.f_2.d0(500, "Another item was started"),
                false,
            )
        }
        loading = false

        val uri = Uri.parse(item.url)
        // Uri.parse does not reject other schemes, so file, content and similar URIs are refused
        // here with an error state.
        if (uri.scheme != "http" && uri.scheme != "https") {
            error = u_2("invalid_url", "Only http and https URLs are supported")
            publishState(false)
            return ItemSelection(
                "invalid_url",
                p3.f_2.d0(500, "Only http and https URLs are supported"),
                false,
            )
        }

        val createdPlayer = getPlayer()
        val job = CompletableDeferred<ItemSelection>().also { pendingJob = it }
        val playerImpl = createdPlayer as i0_2
        val trackBuilder = r0.i_2(playerImpl.A())
        trackBuilder.a(3)
        playerImpl.N(r0.j_2(trackBuilder))

        val header = item.header
        // The header adds an interceptor on a derived client. A null value is sent as an empty
        // string, and the shared factory is used unchanged when there is no header.
        val httpClient = if (header != null) {
            val interceptor = HeaderInterceptor(header.b, header.c ?: "")
            val clientBuilder = dataSourceFactory.a()
            clientBuilder.c.add(interceptor)
            clientBuilder.g = interceptor
            y3.v_2(clientBuilder)
        } else {
            dataSourceFactory
        }
        val httpFactory = a0.b_2(httpClient)
        httpFactory.k = userAgent
        val upstreamFactory = a4.c_2(context, httpFactory)
        // The media cache is created lazily, under a lock on cacheHolder, so concurrent loads open
        // only one cache object on the "media" directory. Every later load reuses that object.
        val cache = synchronized(cacheHolder) {
            cacheHolder.cache ?: run {
                val directory = File(cacheHolder.context.cacheDir, "media")
                directory.mkdirs()
                t_2(
                    directory,
                    z.q_2(),
                    x.a_2(cacheHolder.context.applicationContext, "exoplayer_internal.db", null, 1),
                ).also { cacheHolder.cache = it }
            }
        }
        val cacheFactory = l0.e_2()
        cacheFactory.k = y.q_2()
        cacheFactory.j = cache
        cacheFactory.m = upstreamFactory
        val sinkFactory = s4.d_2(12)
        sinkFactory.i = cache
        cacheFactory.l = sinkFactory
        cacheFactory.h = false
        cacheFactory.i = 2

        val clipping = s.q_2()
        var subtitleConfigurations: g0_2 = v0_2.l
        val liveConfiguration = g0.t_2()
        val requestMetadata = s.v_2.a
        val mediaId = item.id
        val metadataBuilder = a0_2()
        metadataBuilder.a = item.title()
        val metadata = b0_2(metadataBuilder)
        if (externalSubtitle != null) {
            // The "vtt" extension is read as WebVTT. Any other extension is treated as SubRip.
            val mime = if (g3.i_2.C(externalSubtitle) == "vtt") "text/vtt" else "application/x-subrip"
            val subtitleUri = Uri.fromFile(externalSubtitle)
            val subtitleBuilder = d0_2()
            subtitleBuilder.j = subtitleUri
            // selectSubtitle matches this id so that it prefers the sideloaded track over embedded
            // ones.
            subtitleBuilder.m_3 = "teleremote-subtitle"
            subtitleBuilder.k = s.e0_2.o(mime)
            subtitleBuilder.l = "und"
            subtitleBuilder.i = 1
            subtitleConfigurations = g0_2.i(listOf(x_2(subtitleBuilder)))
        }
        val factory = p_2(cacheFactory, w0.k_2())
        val localConfiguration = s.u_2(
            uri,
            null,
            null,
            Collections.emptyList(),
            subtitleConfigurations,
            -9223372036854775807L,
        )
        val mediaSource = factory.b(
            s.y_2(
                mediaId,
                s.s_2(clipping),
                localConfiguration,
                s.t_2(liveConfiguration),
                metadata,
                requestMetadata,
            ),
        )

        // This block replaces every source on the player with this single one. Old holders are
        // removed before the new one is inserted at index 0, and playback starts at the default
        // position.
        playerImpl.V()
        val sources = Collections.singletonList(mediaSource)
        playerImpl.V()
        playerImpl.V()
        playerImpl.v(playerImpl.e0)
        playerImpl.r()
        playerImpl.F++
        val holders = playerImpl.o
        if (holders.isNotEmpty()) {
            playerImpl.H(holders.size)
        }
        val sourceHolders = ArrayList<h1_2>()
        for (index in 0 until sources.size) {
            val holder = h1_2(sources[index], playerImpl.p)
            sourceHolders.add(holder)
            holders.add(index, h0_2(holder.b, holder.a))
        }
        playerImpl.J = playerImpl.J.a(sourceHolders.size)
        val timeline = o1_2(playerImpl.o, playerImpl.J)
        if (!timeline.p() && -1 >= timeline.d) {
            throw o_2()
        }
        val windowIndex = timeline.a(playerImpl.E)
        val playbackInfo = playerImpl.C(
            playerImpl.e0,
            timeline,
            playerImpl.D(timeline, windowIndex, -9223372036854775807L),
        )
        val playbackState = playbackInfo.e
        val updatedInfo = playbackInfo.f(
            if (windowIndex != -1 && playbackState != 1) {
                // With a usable window, the state becomes 2 (buffering); with an empty timeline it
                // becomes 4 (ended).
                if (!timeline.p() && windowIndex < timeline.d) 2 else 4
            } else {
                playbackState
            },
        )
        val internalPlayer = playerImpl.k
        val startPosition = y_2.L(-9223372036854775807L)
        val shuffleOrder = playerImpl.J
        internalPlayer.p.a(17, m0_2(sourceHolders, shuffleOrder, windowIndex, startPosition)).b()
        playerImpl.T(
            updatedInfo,
            0,
            playerImpl.e0.b.a != updatedInfo.b.a && !playerImpl.e0.a.p(),
            4,
            playerImpl.s(updatedInfo),
            -1,
            false,
        )
        playerImpl.F()
        playerImpl.L(true)
        publishState(false)
        // On timeout the caller gets load_timeout, but the player is not stopped and keeps loading
        // the item.
        return withTimeoutOrNull(30_000L) { job.await() }
            ?: ItemSelection(
                "load_timeout",
                p3.f_2.d0(500, "The video did not start within 30 s"),
                false,
            )
    }

    suspend fun resume(): ItemSelection {
        checkBackground()?.let { return it }
        val createdPlayer = player
        // This is the fast path. The same item is already prepared and the player is neither idle
        // (1) nor ended (4), so it just resumes without reloading.
        if (createdPlayer != null &&
            currentItem != null &&
            !notReady &&
            error == null &&
            !loading &&
            createdPlayer.y() != 1 &&
            createdPlayer.y() != 4
        ) {
            createdPlayer.L(true)
            return ItemSelection.NONE
        }
        // A load is already in progress, so no second one is started.
        if (loading) return ItemSelection.NONE

        // The current item is re-read from the playlist to pick up edits. If it was removed,
        // playback falls back to the first id in the order.
        val current = currentItem?.let { item -> playlist?.findItem(item.id) }
        val item = current
            ?: playlistOrder.firstOrNull()?.let { id -> playlist?.findItem(id) }
            ?: return ItemSelection(
                "playlist_empty",
                p3.f_2.d0(500, "The playlist is empty"),
                false,
            )
        return loadItem(item)
    }

    fun pause() {
        player?.L(false)
        publishState(false)
    }

    fun togglePlayPause() {
        val createdPlayer = player
        // Pause only when the player is set to play a ready, error-free item. Anything else goes
        // through resume, which may reload.
        val shouldPause = createdPlayer?.x() == true && !notReady && error == null
        if (shouldPause) pause() else scope.launch { resume() }
    }

    fun stopPlayback() {
        // Bumping the generation makes an in-flight loadItem return "superseded" after its next
        // suspension.
        loadGeneration++
        loading = false
        cancelPending(
            ItemSelection(
                "superseded",
                p3.f_2.d0(500, "Playback was stopped"),
                false,
            ),
        )
        val createdPlayer = player
        if (createdPlayer != null) {
            val holders = createdPlayer.o
            createdPlayer.P()
            createdPlayer.V()
            val size = holders.size
            // count always equals size here, so every source is removed.
            val count = Math.min(Int.MAX_VALUE, size)
            if (size > 0 && count != 0) {
                val info = createdPlayer.e0
                val windowIndex = createdPlayer.v(info)
                val position = createdPlayer.n(info)
                val oldTimeline = info.a
                val oldSize = holders.size
                createdPlayer.F++
                createdPlayer.H(count)
                val timeline = o1_2(holders, createdPlayer.J)
                val periodPosition = if (!oldTimeline.p() && !timeline.p()) {
                    val pair = oldTimeline.i(createdPlayer.a as s.q0_2, createdPlayer.n, windowIndex, y_2.L(position))
                    val uid = pair.first
                    if (timeline.b(uid) == -1) {
                        val newWindowIndex = q0_2.K(
                            createdPlayer.a as s.q0_2,
                            createdPlayer.n,
                            createdPlayer.D,
                            createdPlayer.E,
                            uid,
                            oldTimeline,
                            timeline,
                        )
                        if (newWindowIndex != -1) {
                            val window = createdPlayer.a as s.q0_2
                            timeline.m(newWindowIndex, window, 0L)
                            createdPlayer.D(timeline, newWindowIndex, y_2.X(window.l))
                        } else {
                            createdPlayer.D(timeline, -1, -9223372036854775807L)
                        }
                    } else {
                        pair
                    }
                } else {
                    val becameEmpty = !oldTimeline.p() && timeline.p()
                    createdPlayer.D(
                        timeline,
                        if (becameEmpty) -1 else windowIndex,
                        if (becameEmpty) -9223372036854775807L else position,
                    )
                }
                val newInfo = createdPlayer.C(info, timeline, periodPosition)
                val newState = newInfo.e
                // When all sources are gone and the old window index is past the new window count,
                // the state is forced to 4 (ended).
                val finalInfo = if (newState != 1 && newState != 4 && count > 0 && count == oldSize &&
                    windowIndex >= newInfo.a.o()
                ) {
                    newInfo.f(4)
                } else {
                    newInfo
                }
                val internalPlayer = createdPlayer.k
                val shuffleOrder = createdPlayer.J
                val handler = internalPlayer.p
                val message = v.u_2.b()
                message.a = handler.a.obtainMessage(20, 0, count, shuffleOrder)
                message.b()
                createdPlayer.T(
                    finalInfo,
                    0,
                    finalInfo.b.a != createdPlayer.e0.b.a,
                    4,
                    createdPlayer.s(finalInfo),
                    -1,
                    false,
                )
            }
        }
        // notReady keeps currentItem while publishState reports STOPPED. The next resume then
        // reloads it from scratch.
        notReady = true
        error = null
    }

    /**
     * Negative positions, and a missing player, are reported as 0.
     */
    fun getPosition(): Long = player?.r()?.takeIf { it >= 0 } ?: 0L

    fun seekTo(positionMs: Long): ItemSelection {
        val createdPlayer = player
        if (createdPlayer == null || currentItem == null || notReady || createdPlayer.y() == 1) {
            return ItemSelection(
                "nothing_playing",
                p3.f_2.d0(500, "Nothing is playing"),
                false,
            )
        }
        if (!createdPlayer.f()) {
            return ItemSelection(
                "not_seekable",
                p3.f_2.d0(500, "This stream can't be seeked"),
                false,
            )
        }
        // The target is clamped to the known duration. With a 60000 ms duration, a request for
        // 90000 seeks to 60000. When the duration is unknown, the request is passed through as is.
        val target = createdPlayer.w()
            .takeIf { it != -9223372036854775807L && positionMs > it }
            ?: positionMs
        createdPlayer.g(createdPlayer.q(), target, false)
        publishState(true)
        return ItemSelection.NONE
    }

    suspend fun skip(next: Boolean): ItemSelection {
        checkBackground()?.let { return it }
        // Any repeat mode other than OFF, including ONE, makes skip wrap around the ends of the
        // order.
        val loop = settings.repeat != Repeat.OFF
        val order = playlistOrder
        val currentId = currentItem?.id
        val targetId = if (next) {
            when {
                order.isEmpty() -> null
                else -> {
                    val index = order.indexOf(currentId)
                    when {
                        // An id that isn't in the order, including no current item at all, makes
                        // both directions start from the first item.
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
            // "Previous" with no earlier item restarts the current one from 0 instead of failing.
            if (!next && currentItem != null) return seekTo(0)
            val code = if (playlistOrder.isEmpty()) "playlist_empty" else "end_of_playlist"
            val direction = if (next) "next" else "previous"
            return ItemSelection(
                code,
                p3.f_2.d0(500, "No $direction item"),
                false,
            )
        }
        return loadItem(item)
    }

    fun updateSettings(updated: PlaylistSettings) {
        val shuffle = updated.shuffle
        playlist?.let { currentPlaylist ->
            playlist = currentPlaylist.withSettings(updated)
            // The order is recomputed only when shuffle actually flips. A change to repeat alone
            // keeps the current order.
            if (shuffle != currentPlaylist.settings.shuffle) {
                playlistOrder = PlaylistOrder.compute(
                    currentPlaylist.items.map(PlaylistItem::id),
                    shuffle,
                    emptyList(),
                    currentItem?.id,
                )
            }
        }
        updateRepeatMode()
        settingsListener?.a(updated)
        publishState(false)
    }

    fun setPlaylist(updated: Playlist?) {
        val previousOrder = playlistOrder
        val previousSettings = settings
        playlist = updated
        // After the assignment above, `settings` reads the new playlist's settings, or DEFAULT
        // when it is null. previousSettings still holds the old ones, so the repeat comparison
        // below is old against new.
        playlistOrder = PlaylistOrder.compute(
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
        val updatedCurrent = updated?.findItem(current.id)
        if (updatedCurrent != null) {
            currentItem = updatedCurrent
            publishState(false)
            return
        }

        // A removed current item is replaced by the next surviving id after it in the old order.
        // Earlier ids are tried only when repeat is on. For example, with old order [a, b, c, d],
        // b removed and {a, d} left, the result is d; with only {a} left it is a under repeat,
        // otherwise null.
        val wasActive = !notReady && error == null && player?.x() == true
        val available = updated?.items?.map(PlaylistItem::id)?.toSet().orEmpty()
        val loop = settings.repeat != Repeat.OFF
        val currentPosition = previousOrder.indexOf(current.id)
        val fallbackId = if (currentPosition < 0) {
            null
        } else {
            previousOrder
                .drop(currentPosition + 1)
                .firstOrNull(available::contains)
                ?: previousOrder.take(currentPosition).takeIf { loop }?.firstOrNull(available::contains)
        }
        val fallbackItem = fallbackId?.let { id -> updated?.findItem(id) }
        // Playback moves to the fallback only if the removed item was playing and the app is in
        // the foreground. Otherwise playback stops and the current item is cleared.
        if (wasActive && inForeground && fallbackItem != null) {
            scope.launch { loadItem(fallbackItem) }
            return
        }
        stopPlayback()
        currentItem = null
        publishState(false)
    }

    fun setVolume(percent: Int) {
        // Only the upper bound is capped: 150 is stored as 100. applyVolume still clamps the
        // resulting gain to 0..1.
        volume = percent.coerceAtMost(100)
        (preferences.i as SharedPreferences).edit().putInt("volume", volume).apply()
        applyVolume()
        publishState(false)
    }

    fun selectSubtitle(tracks: y0_2) {
        val createdPlayer = player ?: return
        if (!subtitlesEnabled || tracks.a(3)) return
        // A text override is already in place.
        if (createdPlayer.A().r.keys.any { it.c == 3 }) return

        val available = tracks.a
            .filter { group ->
                group.b.c == 3 &&
                    (0 until group.d.size).any { index -> group.a(index) }
            }
        if (available.isEmpty()) return

        val languages = preferredLanguages()
        fun findGroup(predicate: (s.n_2) -> Boolean): x0_2? =
            available.firstOrNull { group ->
                selectedFormats(group).any(predicate)
            }

        // The order of choice is the sideloaded track, then the first preferred language that some
        // group matches, then the first available group.
        val selected = findGroup { it.a == "teleremote-subtitle" }
            ?: languages.firstNotNullOfOrNull { language ->
                findGroup { format ->
                    val formatLanguage = format.d
                    formatLanguage != null && p3.n_2.P(formatLanguage, language, false)
                }
            }
            ?: available.first()
        val trackIndex = (0 until selected.a).first { index -> selected.a(index) }
        val builder = r0.i_2(createdPlayer.A())
        builder.f(t0_2(selected.b, g0_2.m(trackIndex)))
        createdPlayer.N(r0.j_2(builder))
    }

    fun publishState(force: Boolean) {
        val createdPlayer = player
        val state = when {
            error != null -> PlaybackState.ERROR
            currentItem == null -> PlaybackState.IDLE
            notReady -> PlaybackState.STOPPED
            loading -> PlaybackState.BUFFERING
            // 4 = ended, 1 = idle
            createdPlayer == null ||
                createdPlayer.y() == 4 ||
                createdPlayer.y() == 1 -> PlaybackState.STOPPED
            // 2 = buffering
            createdPlayer.y() == 2 && createdPlayer.x() -> PlaybackState.BUFFERING
            // 3 = ready; playback may still be suppressed
            createdPlayer.y() == 3 && createdPlayer.x() -> {
                createdPlayer.V()
                if (createdPlayer.e0.n == 0) {
                    PlaybackState.PLAYING
                } else {
                    PlaybackState.PAUSED
                }
            }
            else -> PlaybackState.PAUSED
        }
        mutableState.value = buildState(state)

        val snapshot = PlaybackSnapshot(
            state = state,
            currentId = currentItem?.id,
            positionMs = currentItem?.let { getPosition() },
            durationMs = currentItem?.let { getDuration() },
            volume = volume,
            muted = muted,
            errorCode = error?.b,
            errorMessage = error?.c,
        )
        val previous = lastState
        // Position is left out of the comparison, so the once-a-second tick reaches the callback
        // only when some other field changes. Seeks pass force = true to push the new position.
        if (force || previous == null || snapshot.withoutPosition() != previous.withoutPosition()) {
            lastState = snapshot
            callback?.a(snapshot)
        }

        // While playing, one loop republishes every second. Any later publish in another state
        // cancels it, and the isActive check keeps a second loop from starting.
        if (state == PlaybackState.PLAYING) {
            if (stateJob?.isActive == true) return
            stateJob = scope.launch {
                while (true) {
                    delay(1_000L)
                    publishState(false)
                }
            }
            return
        }
        stateJob?.cancel()
        stateJob = null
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
                p3.f_2.d0(500, "TeleRemote is not open on the TV"),
                false,
            )
        }

    fun cancelPending(result: ItemSelection) {
        pendingJob?.complete(result)
        pendingJob = null
    }

    companion object {
        /**
         * The order is the device language, then "fa", then "en", with empties dropped and
         * duplicates removed. For example, a device set to "en" gives [en, fa].
         */
        fun preferredLanguages(): List<String> =
            listOf(Locale.getDefault().language, "fa", "en")
                .filter(String::isNotEmpty)
                .distinct()

        fun selectedFormats(group: x0_2): List<s.n_2> =
            (0 until group.a)
                .filter { index -> group.a(index) }
                .map { index -> group.b.d[index] }

        fun invalidData(field: String): ItemSelection =
            ItemSelection(
                "invalid_data",
                p3.f_2.d0(500, "Missing or invalid `$field`"),
                false,
            )
    }
}
