package com.calvezo.tv

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.calvezo.tv.databinding.ActivityTvBinding

/**
 * Shows the live channel rows in a [ChannelBrowseFragment], with an offline panel and a
 * retry button when loading fails or yields nothing.
 */
class TvActivity : FragmentActivity() {

    private lateinit var ui: ActivityTvBinding
    private lateinit var browse: ChannelBrowseFragment
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = ActivityTvBinding.inflate(layoutInflater)
        setContentView(ui.root)

        // Avoid duplicate browse fragments on recreation.
        val current = supportFragmentManager.findFragmentById(R.id.browse) as? ChannelBrowseFragment
        browse = current ?: ChannelBrowseFragment().also {
            // commitNow adds the fragment before onCreate returns, so onStart can already query
            // it.
            supportFragmentManager.beginTransaction().replace(R.id.browse, it).commitNow()
        }

        ui.offline.retry.setOnClickListener { load() }
    }

    override fun onStart() {
        super.onStart()
        // Refetch only when the in-memory catalog is missing/stale, and never overlap a
        // request already in flight.
        if (!loading && (browse.isEmpty() || LiveCatalog.isStale())) load()
    }

    private fun load() {
        if (loading) return
        loading = true
        clearFailure()
        // The spinner shows only on first load; existing rows stay visible during a refresh.
        if (browse.isEmpty()) ui.loading.visibility = View.VISIBLE

        Io.submit({ !isFinishing && !isDestroyed }, {
            val rows = ArrayList<Pair<Category, List<Channel>>>()
            // The "all" category is never a row; categories whose channels fail to load
            // or are empty are dropped.
            LiveApi.categories().filter { it.slug != LiveApi.SLUG_ALL }.sortedBy { it.sort }.forEach { cat ->
                val chans = try { LiveApi.channels(cat.slug) } catch (e: Exception) { null }
                if (!chans.isNullOrEmpty()) rows.add(cat to chans)
            }
            rows
        }, { rows ->
            loading = false
            ui.loading.visibility = View.GONE
            // No usable rows, even when every category failed, shows the empty message rather than
            // the offline one.
            if (rows.isEmpty()) fail(R.string.tv_empty_title, R.string.tv_empty_body)
            else {
                rows.forEach { (cat, chans) -> LiveCatalog.put(cat.slug, chans) }
                LiveCatalog.markLoaded()
                browse.show(rows)
                clearFailure()
            }
        }, {
            loading = false
            ui.loading.visibility = View.GONE
            fail(R.string.offline_title, R.string.offline_body)
        })
    }

    private fun fail(title: Int, body: Int) {
        ui.offline.offlineTitle.setText(title)
        ui.offline.offlineBody.setText(body)
        ui.offline.root.visibility = View.VISIBLE
        // Block focus in the browse grid before focusing Retry so the grid can't take it.
        ui.browse.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        ui.offline.retry.requestFocus()
    }

    private fun clearFailure() {
        ui.offline.root.visibility = View.GONE
        // Re-enables focus in the grid after fail() blocked it.
        ui.browse.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }
}
