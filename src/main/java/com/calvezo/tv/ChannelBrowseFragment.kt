package com.calvezo.tv

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener

/** Leanback browser: channels as horizontal rows, one per category. */
class ChannelBrowseFragment : BrowseSupportFragment() {
    private val rows = ArrayObjectAdapter(ListRowPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM))

    // Copy of the last applied data, so a no-change refresh never rebuilds rows.
    private var showing: List<Pair<Category, List<Channel>>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.app_name)
        headersState = HEADERS_ENABLED
        isHeadersTransitionOnBackEnabled = true
        brandColor = ContextCompat.getColor(requireContext(), R.color.tv_brand)
        adapter = rows
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            val card = item as? ChannelCard ?: return@OnItemViewClickedListener
            startActivity(
                PlaybackActivity.intent(requireContext(), card.categorySlug, card.channel.id),
            )
        }
    }

    /**
     * Replaces the rows with the given `(category, channels)` data. Skips the
     * rebuild if the data is identical to what's already on screen.
     */
    fun show(data: List<Pair<Category, List<Channel>>>) {
        // Whole categories and channels count (data classes compare by value), so a renamed
        // category or a channel gone off air rebuilds.
        val signature = data.toList()
        if (signature == showing) return
        showing = signature
        rows.clear()
        data.forEachIndexed { index, (category, channels) ->
            val rowAdapter = ArrayObjectAdapter(ChannelCardPresenter())
            channels.forEach { rowAdapter.add(ChannelCard(it, category.slug)) }
            // Header ids follow list position, starting at 0 on each rebuild.
            rows.add(ListRow(HeaderItem(index.toLong(), category.name), rowAdapter))
        }
    }

    fun isEmpty(): Boolean = rows.size() == 0
}
