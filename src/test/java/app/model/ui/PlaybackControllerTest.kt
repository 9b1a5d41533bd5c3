/*
 * Robolectric tests of PlaybackController against a MockWebServer that serves 800 zero bytes at
 * /a.mp4, 400 at /b.mp4 and 404 elsewhere, so at 1 ms a byte a lasts 800 ms and b 400 ms. Every
 * snapshot the controller reports is appended to sent. Suspending controller calls run in a
 * Main-dispatcher scope, and await and idle drive the main looper while real time passes, so
 * coroutines and the playback clock both advance.
 */
package app.model.ui

import android.app.Application
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import app.api.RemoteApi
import app.codec.StoreSerializer
import app.model.player.ItemSelection
import app.model.player.PlaybackSnapshot
import app.model.player.PlaybackState
import app.model.player.Playlist
import app.model.player.PlaylistItem
import app.model.player.PlaylistSettings
import app.model.player.RepeatMode
import app.model.player.SubtitleRef
import app.remote.FileRepository
import app.storage.PrefsHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.teleremote.ir.data.DiskCache
import tv.teleremote.ir.data.MediaCache
import tv.teleremote.ir.data.PlaybackStore
import java.time.Duration

/** The player stand-in plays 1 ms per byte of the body the server sends. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaybackControllerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Dispatchers.Main runs on the main looper here, so work in this scope moves only while idle
     * runs the looper; tearDown cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val sent = ArrayList<PlaybackSnapshot>()
    private lateinit var controller: PlaybackController

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/a.mp4" -> MockResponse().setBody(Buffer().write(ByteArray(800)))
                "/b.mp4" -> MockResponse().setBody(Buffer().write(ByteArray(400)))
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        val client = OkHttpClient()
        val files = FileRepository(PrefsHolder(context, StoreSerializer()), DiskCache(context), RemoteApi(client), scope, { null }, { null })
        // The user agent passed here is the one the first media request must carry.
        controller = PlaybackController(context, client, MediaCache(context), PlaybackStore(context), scope, files, "TestAgent/1")
        // Set as MainActivity.onStart would, since no activity runs in these tests.
        controller.inForeground = true
        controller.callback = { sent += it }
    }

    @After
    fun tearDown() {
        scope.cancel()
        server.shutdown()
    }

    /**
     * The id doubles as the path, so item("a") fetches /a.mp4 and an unknown id gets the 404.
     */
    private fun item(id: String, subtitle: SubtitleRef? = null) =
        PlaylistItem(id, 0, "video", id, server.url("/$id.mp4").toString(), null, subtitle, null, null)

    private fun playlist(repeat: RepeatMode, vararg items: PlaylistItem) =
        Playlist("tv", 1, PlaylistSettings(repeat, false, true), items.toList(), null)

    /** Runs the main looper, its clock moving with real time, until the condition holds (10 s at most). */
    private fun await(what: String, condition: () -> Boolean) {
        // The deadline is wall-clock time, so a condition that never holds fails after about 10 s,
        // naming what was awaited.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idle(10)
        }
    }

    private fun idle(millis: Long) {
        // Sleeping lets the player's own threads run in real time; idleFor then moves the looper's
        // clock by the same amount and runs what fell due.
        Thread.sleep(millis)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    private fun load(item: PlaylistItem): Deferred<ItemSelection> =
        scope.async { controller.loadItem(item) }.also { result -> await("the load's result") { result.isCompleted } }

    @Test
    fun playsAnItemToItsEndThenTheNextOne() {
        // The subtitle file is written to disk before the load so item a's subtitle is found
        // there.
        DiskCache(context).fileFor("s1", "vtt").writeText("WEBVTT\n")
        val a = item("a", SubtitleRef("s1", "vtt", "/v1/subtitles/s1"))
        controller.setPlaylist(playlist(RepeatMode.OFF, a, item("b")))

        assertSame(ItemSelection.NONE, load(a).getCompleted())
        assertEquals("TestAgent/1", server.takeRequest().getHeader("User-Agent"))
        // The last two states reported are BUFFERING then PLAYING, in that order.
        assertEquals(listOf(PlaybackState.BUFFERING, PlaybackState.PLAYING), sent.map { it.state }.takeLast(2))
        // 800 bytes at 1 ms a byte give 800 ms.
        assertEquals(800L, controller.state.value.durationMs)
        // The sideloaded subtitle is a text track, chosen as the default one.
        assertTrue(controller.state.value.subtitleShown)
        val start = controller.getPosition()
        idle(200)
        // 200 ms of idling must move the position at least 150 ms, leaving 50 ms of timing slack.
        assertTrue(controller.getPosition() >= start + 150)

        // Unplugged headphones pause playback.
        context.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        await("the pause") { controller.state.value.state == PlaybackState.PAUSED }
        scope.async { controller.resume() }

        // At the end the next item of the order starts by itself, and after the last one nothing does.
        await("item b") { controller.currentItem?.id == "b" && controller.state.value.state == PlaybackState.PLAYING }
        // Item a's end is reported as STOPPED at its full 800 ms before b takes over.
        assertTrue(sent.any { it.currentItemId == "a" && it.state == PlaybackState.STOPPED && it.positionMs == 800L })
        await("the end of b") { controller.state.value.state == PlaybackState.STOPPED }
        // With repeat OFF, half a second after b ends nothing else has started and b stays
        // current.
        idle(500)
        assertEquals("b", controller.currentItem!!.id)
        assertEquals(PlaybackState.STOPPED, controller.state.value.state)
    }

    @Test
    fun anHttpErrorBecomesItsCode() {
        // The 404 path: the error code reaches the load's result, the state and the last snapshot
        // with a readable message.
        val result = load(item("missing")).getCompleted()
        assertEquals("http_404", result.code)
        assertEquals(PlaybackState.ERROR, controller.state.value.state)
        assertEquals("http_404", sent.last().errorCode)
        assertEquals("Media server answered HTTP 404", sent.last().errorMessage)
    }

    @Test
    fun skipFollowsTheOrderAndRepeat() {
        val a = item("a")
        val b = item("b")
        controller.setPlaylist(playlist(RepeatMode.OFF, a, b))
        // With b current under repeat OFF, skipping forward has nowhere to go.
        controller.currentItem = b
        assertEquals("end_of_playlist", scope.async { controller.skip(true) }.also { await("skip") { it.isCompleted } }.getCompleted().code)

        // Under ALL the order wraps around; a body played once comes from the cache after that.
        controller.updateSettings(PlaylistSettings(RepeatMode.ALL, false, true))
        // Under ALL the same skip wraps round to a.
        assertSame(ItemSelection.NONE, scope.async { controller.skip(true) }.also { await("skip") { it.isCompleted } }.getCompleted())
        assertEquals("a", controller.currentItem!!.id)
        controller.stopPlayback()
        load(a)
        // The skip's load fetched a once; the reload after stopPlayback is served from the media
        // cache, so the count stays 1.
        assertEquals(1, server.requestCount)

        // Under ONE the player repeats the item instead of ending it.
        controller.updateSettings(PlaylistSettings(RepeatMode.ONE, false, true))
        // 1000 ms is longer than a's 800 ms, so a would have ended without repeat ONE.
        idle(1_000)
        assertEquals("a", controller.currentItem!!.id)
        assertEquals(PlaybackState.PLAYING, controller.state.value.state)
        // A position under 800 after a full second shows playback looped back to the start.
        assertTrue(controller.getPosition() < 800)
    }
}
