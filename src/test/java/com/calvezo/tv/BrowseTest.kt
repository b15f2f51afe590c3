/*
 * Robolectric tests of TvActivity's browse screen against a Backend made fresh for each test:
 * every test scripts the categories and channel lists, builds the activity, and then waits on the
 * real clock until the loading view is gone before it inspects the views. The tests cover how
 * categories become sorted rows of cards, the offline and empty panels and their retry button,
 * reloading on return only when LiveCatalog is stale, and the intent that a card click starts.
 */
package com.calvezo.tv

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.RowHeaderView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private val backend = Backend()

    /**
     * This must run before any activity is built, because it sets the calvezo.live.base property
     * to the mock server's URL.
     */
    @Before fun start() = backend.start()

    @After fun stop() = backend.server.shutdown()

    /**
     * setup() takes the activity through create, start and resume. The wait then treats a hidden
     * spinner as the end of loading, whether rows or a panel came out of it.
     */
    private fun open(): TvActivity {
        val activity = Robolectric.buildActivity(TvActivity::class.java).setup().get()
        waitFor { activity.findViewById<View>(R.id.loading)!!.visibility == View.GONE }
        return activity
    }

    private fun browse(activity: TvActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.browse) as ChannelBrowseFragment

    @Test fun browseShowsSortedRowsWithoutAllOrFailingCategories() {
        // Sort values 2, 0, 1 and 3 give News before Sports. The test expects "all" never to be
        // requested. "broken" has no channels answer, so it gets a 500, and the test expects that
        // row to be dropped without failing the screen.
        backend.categories("sports:2:Sports", "all:0:All", "news:1:News", "broken:3:Broken")
        backend.channels("news", "n1:News One", "n2:News Two:off")
        backend.channels("sports", "s1:Sport One")
        val activity = open()
        val root = activity.window.decorView

        val headers = browse(activity).headersSupportFragment.view!!.all<RowHeaderView>()
        assertEquals(listOf("News", "Sports"), headers.map { it.text.toString() })
        val cards = root.all<ImageCardView>()
        assertEquals(listOf("News One", "News Two", "Sport One"), cards.map { it.titleText.toString() })
        assertEquals(listOf(null, "Off air", null), cards.map { note(it) })
        assertFalse(backend.paths("/api/v1/live/channels?category=all").any())
    }

    private fun retry(activity: TvActivity) {
        activity.findViewById<Button>(R.id.retry)!!.performClick()
        waitFor { activity.findViewById<View>(R.id.loading)!!.visibility == View.GONE }
    }

    /**
     * The panel must hold focus on Retry and keep the browse fragment's descendants from taking
     * focus, so the remote cannot reach the rows behind it.
     */
    private fun assertPanel(activity: TvActivity, title: Int, body: Int) {
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.offline)!!.visibility)
        assertEquals(activity.getString(title), activity.findViewById<TextView>(R.id.offline_title)!!.text.toString())
        assertEquals(activity.getString(body), activity.findViewById<TextView>(R.id.offline_body)!!.text.toString())
        assertTrue(activity.findViewById<Button>(R.id.retry)!!.isFocused)
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, activity.findViewById<ViewGroup>(R.id.browse)!!.descendantFocusability)
    }

    @Test fun nothingToShowGivesAPanelWhoseRetryReloads() {
        val activity = open() // categories answer 500
        assertPanel(activity, R.string.offline_title, R.string.offline_body)

        // Each category yields nothing in its own way: a 500, an empty list, and a channel without
        // stream_url, which LiveApi drops. Nothing is left to show, so the test expects the empty
        // panel, not the offline one.
        backend.categories("failing:1:Failing", "empty:2:Empty", "nostream:3:No stream")
        backend.channels("empty")
        backend.answers["nostream"] = backend.items("""{"id":"x","name":"X"}""")
        retry(activity)
        assertPanel(activity, R.string.tv_empty_title, R.string.tv_empty_body)

        backend.channels("empty", "e1:Back")
        retry(activity)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.offline)!!.visibility)
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, activity.findViewById<ViewGroup>(R.id.browse)!!.descendantFocusability)
        assertEquals(listOf("Back"), activity.window.decorView.all<ImageCardView>().map { it.titleText.toString() })
    }

    @Test fun returningReloadsOnlyWhenStaleAndRebuildsOnlyChangedData() {
        backend.categories("news:1:News")
        backend.channels("news", "n1:One")
        val screen = Robolectric.buildActivity(TvActivity::class.java).setup()
        waitFor { screen.get().findViewById<View>(R.id.loading)!!.visibility == View.GONE }
        val rows = browse(screen.get()).adapter
        val row = rows.get(0)
        val requests = backend.server.requestCount

        // An immediate return must send no request. The real-clock sleep gives any background
        // fetch time to reach the server.
        screen.pause().stop().restart().resume()
        Thread.sleep(300) // time for a request, if one were sent
        assertEquals(requests, backend.server.requestCount)

        // Advancing the main looper's clock by 16 minutes is expected to make the catalog stale,
        // so the next return reloads it.
        fun returnLater() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
            screen.pause().stop().restart().resume()
            waitFor { !LiveCatalog.isStale() }
        }
        returnLater()
        // The two requests are categories and the news list. The answer did not change, so the
        // same row object must remain.
        assertEquals(requests + 2, backend.server.requestCount)
        assertSame(row, rows.get(0))

        // A changed name and live flag must replace the row.
        backend.channels("news", "n1:One renamed:off")
        returnLater()
        assertNotSame(row, rows.get(0))
        val card = screen.get().window.decorView.all<ImageCardView>().single()
        assertEquals("One renamed", card.titleText.toString())
        assertEquals("Off air", note(card))
    }

    @Test fun clickingACardOpensThatChannel() {
        backend.categories("news:1:News")
        backend.channels("news", "n1:One", "n2:Two")
        val activity = open()
        activity.window.decorView.all<ImageCardView>()[1].performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlaybackActivity::class.java.name, started.component!!.className)
        assertEquals("news", started.getStringExtra("category"))
        assertEquals("n2", started.getStringExtra("channel"))
    }
}
