/*
 * Robolectric tests of PlaybackActivity, opened straight from its intent with a slug and a channel
 * id, against a Backend that serves the sample HLS playlist and WAV file. Every action is followed
 * by settle, so assertions see either a prepared player or the failure panel. The tests cover
 * choosing the source by stream type, the request headers taken from the channel, zapping with
 * wrap-around, the info panel, one refetch after a failed stream, retry, and releasing the player
 * on stop.
 */
package com.calvezo.tv

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.media3.ui.PlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Each test uses a category slug of its own: LiveCatalog outlives a test. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val backend = Backend()

    @Before fun start() = backend.start()

    @After fun stop() = backend.server.shutdown()

    private fun open(slug: String, id: String): ActivityController<PlaybackActivity> {
        val intent = PlaybackActivity.intent(RuntimeEnvironment.getApplication(), slug, id)
        return Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup().also { settle(it.get()) }
    }

    /** Until the spinner goes: the stream is ready, or the failure panel shows. */
    private fun settle(activity: PlaybackActivity) = waitFor { !activity.shows(R.id.loading) }

    private fun PlaybackActivity.shows(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    private fun PlaybackActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun PlaybackActivity.player() = findViewById<PlayerView>(R.id.player)!!.player

    private fun PlaybackActivity.info() = if (shows(R.id.info)) text(R.id.info_name) + " " + text(R.id.info_position) else null

    /**
     * Sends both down and up, as a remote press does, then waits for the zap or toggle to settle.
     */
    private fun PlaybackActivity.press(key: Int) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        settle(this)
    }

    private fun PlaybackActivity.retry() {
        findViewById<Button>(R.id.retry)!!.performClick()
        settle(this)
    }

    /** Prepared without error (past READY, the fast test clock may catch up with loading or the end). */
    private fun assertPlays(activity: PlaybackActivity) {
        assertFalse(activity.shows(R.id.offline))
        assertNull(activity.player()!!.playerError)
        assertNotEquals(Player.STATE_IDLE, activity.player()!!.playbackState)
    }

    private fun assertFailurePanel(activity: PlaybackActivity) {
        assertTrue(activity.shows(R.id.offline))
        assertEquals(activity.getString(R.string.playback_failed_title), activity.text(R.id.offline_title))
        assertEquals(activity.getString(R.string.playback_failed_body), activity.text(R.id.offline_body))
        assertTrue(activity.findViewById<Button>(R.id.retry)!!.isFocused)
        // A null player shows that a failed player was released, not just left stopped.
        assertNull(activity.player())
    }

    @Test fun playFetchesAnUncachedCategoryOnceAndPicksTheSourceByStreamType() {
        backend.channels("j5", "h:Hls", "w:Wave:wav")
        val hls = open("j5", "h").get()
        assertPlays(hls)
        // A stream_type of hls must give an HLS manifest, and the window must keep the screen on
        // while playing.
        assertTrue(hls.player()!!.currentManifest is HlsManifest)
        assertTrue(hls.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // Info reads the name, then position / count: h is the first of two channels.
        assertEquals("Hls 1 / 2", hls.info())
        // Four seconds of looper time are expected to hide the info panel again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(hls.info())
        val streams = backend.requests.filter { it.path!!.startsWith("/streams/h/") }
        assertTrue(streams.isNotEmpty())
        // Every request for h's stream carries the channel's user_agent and referer as headers.
        streams.forEach {
            assertEquals("ua-h", it.getHeader("User-Agent"))
            assertEquals("http://ref/h", it.getHeader("Referer"))
        }

        val wav = open("j5", "w").get()
        assertPlays(wav)
        // The progressive WAV source has no manifest.
        assertNull(wav.player()!!.currentManifest)
        assertEquals("Wave 2 / 2", wav.info())
        // Both activities shared one fetch of j5, because the second found the category already in
        // LiveCatalog.
        assertEquals(1, backend.paths("/api/v1/live/channels").size)
    }

    @Test fun zapMovesBothWaysAndWraps() {
        backend.channels("j6", "a:A:wav", "b:B:wav", "c:C:wav")
        val activity = open("j6", "a").get()
        // Starting on A of three: UP, CHANNEL_UP and PAGE_UP step back, while DOWN, CHANNEL_DOWN
        // and PAGE_DOWN step forward. So UP from A wraps to C, and DOWN from C wraps to A.
        val moves = listOf(
            KeyEvent.KEYCODE_DPAD_UP to "C 3 / 3", KeyEvent.KEYCODE_DPAD_DOWN to "A 1 / 3",
            KeyEvent.KEYCODE_CHANNEL_DOWN to "B 2 / 3", KeyEvent.KEYCODE_CHANNEL_UP to "A 1 / 3",
            KeyEvent.KEYCODE_PAGE_UP to "C 3 / 3", KeyEvent.KEYCODE_PAGE_DOWN to "A 1 / 3",
        )
        moves.forEach { (key, info) ->
            activity.press(key)
            assertEquals(info, activity.info())
            assertPlays(activity)
        }

        backend.channels("j6one", "x:X:wav")
        val alone = open("j6one", "x").get()
        // With one channel, a zap lands on the same channel: no stream request is sent again, and
        // the info still shows X.
        val streams = backend.paths("/streams/x/").size
        alone.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(streams, backend.paths("/streams/x/").size)
        assertEquals("X 1 / 1", alone.info())
    }

    @Test fun centreTogglesTheInfoPanel() {
        backend.channels("j7", "a:A:wav")
        val activity = open("j7", "a").get()
        // Info is visible after opening, so the first centre press hides it and ENTER shows it
        // again.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertNull(activity.info())
        activity.press(KeyEvent.KEYCODE_ENTER)
        assertEquals("A 1 / 1", activity.info())
    }

    @Test fun failingStreamIsReplayedOnceThenRetryReplaysIt() {
        backend.channels("j8", "f:Fails:wav")
        // Stream f answers 404. The test expects the failure to fetch j8's list once more before
        // the panel shows, so there are two list requests in all.
        backend.missing += "f"
        val activity = open("j8", "f").get()
        assertFailurePanel(activity)
        assertEquals(2, backend.paths("/api/v1/live/channels").size)

        backend.missing -= "f"
        activity.retry()
        assertPlays(activity)
    }

    @Test fun unknownChannelOrFailedFetchShowsThePanelAndRetryResolvesAgain() {
        val activity = open("j8b", "x").get() // the category answers 500
        assertFailurePanel(activity)

        backend.channels("j8b", "y:Y:wav")
        // The list now loads but lacks x, so the channel is still unknown.
        activity.retry()
        assertFailurePanel(activity)

        backend.channels("j8b", "y:Y:wav", "x:X:wav")
        // The retry is expected to fetch the list again rather than reuse the previous one, so x
        // is found second of two.
        activity.retry()
        assertPlays(activity)
        assertEquals("X 2 / 2", activity.info())
    }

    @Test fun stopReleasesThePlayerAndStartReopensUnlessFailed() {
        backend.channels("j9", "a:A:wav")
        val screen = open("j9", "a")
        // Stopping must release the player. Resuming must build and prepare a new one.
        screen.pause().stop()
        assertNull(screen.get().player())

        screen.restart().resume()
        settle(screen.get())
        assertPlays(screen.get())

        // With the stream failing, the next start shows the panel. A further stop and start while
        // the panel shows must not request the stream again.
        backend.missing += "a"
        screen.pause().stop().restart().resume()
        settle(screen.get())
        assertFailurePanel(screen.get())
        val streams = backend.paths("/streams/a/").size
        screen.pause().stop().restart().resume()
        settle(screen.get())
        assertFailurePanel(screen.get())
        assertEquals(streams, backend.paths("/streams/a/").size)
    }
}
