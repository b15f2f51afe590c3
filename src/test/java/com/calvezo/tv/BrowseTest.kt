package com.calvezo.tv

import android.view.View
import android.widget.TextView
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.RowHeaderView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private val backend = Backend()

    @Before fun start() = backend.start()

    @After fun stop() = backend.server.shutdown()

    private fun open(): TvActivity {
        val activity = Robolectric.buildActivity(TvActivity::class.java).setup().get()
        waitFor { activity.findViewById<View>(R.id.loading)!!.visibility == View.GONE }
        return activity
    }

    private fun browse(activity: TvActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.browse) as ChannelBrowseFragment

    /** The off-air line as a viewer sees it: null when hidden. */
    private fun note(card: ImageCardView) = card.findViewById<TextView>(androidx.leanback.R.id.content_text)!!
        .takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test fun browseShowsSortedRowsWithoutAllOrFailingCategories() {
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
        assertFalse(backend.paths().contains("/api/v1/live/channels?category=all"))
    }
}
