package com.calvezo.tv

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/**
 * In-memory cache of live channels per category slug, with a timestamp
 * of the last load to tell whether the data is still fresh.
 */
object LiveCatalog {
    private const val FRESH_MS = 15 * 60 * 1000L

    private val byCategory = ConcurrentHashMap<String, List<Channel>>()
    @Volatile private var loadedAt: Long = 0

    fun put(slug: String, channels: List<Channel>) {
        byCategory[slug] = channels
    }

    fun channels(slug: String): List<Channel>? = byCategory[slug]

    fun markLoaded() {
        loadedAt = SystemClock.elapsedRealtime()
    }

    fun isStale(): Boolean {
        if (loadedAt == 0L) return true
        return SystemClock.elapsedRealtime() - loadedAt > FRESH_MS
    }
}
