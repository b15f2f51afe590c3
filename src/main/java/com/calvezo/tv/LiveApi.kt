/*
 * Fetches the live TV category list and per-category channel lists over HTTP GET and maps each
 * JSON "items" array into Category and Channel values. Both public calls go through get, which
 * returns the body only for 2xx responses and throws IOException otherwise, while malformed JSON
 * surfaces as JSONException. Optional fields are read through stringOrNull, so missing, null or
 * blank values fall back to defaults.
 */
package com.calvezo.tv

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Minimal HTTP client for the CalveZo Live TV catalog (no third-party deps).
 * Parses backend JSON into [Category] / [Channel].
 */
object LiveApi {
    /** Live TV backend on :8095; the system property calvezo.live.base points it elsewhere. */
    private val BASE: String
        get() = System.getProperty("calvezo.live.base", "http://203.0.113.10:8095/api/v1/live")

    /** Pseudo-slug standing for all channels. */
    const val SLUG_ALL = "all"

    fun categories(): List<Category> {
        val body = get("$BASE/categories")
        val items = JSONObject(body).getJSONArray("items")
        return (0 until items.length()).map { i ->
            val o = items.getJSONObject(i)
            // Only slug is required here: one item without it makes getString throw and fails the
            // whole list, while a blank name falls back to the slug and a missing sort to 0.
            Category(
                id = o.stringOrNull("id").orEmpty(),
                slug = o.getString("slug"),
                name = o.stringOrNull("name").orEmpty().ifEmpty { o.getString("slug") },
                sort = o.optInt("sort", 0),
            )
        }
    }

    fun channels(slug: String): List<Channel> {
        // Encoding keeps characters like spaces or ampersands from breaking the query, e.g. "news
        // & talk" becomes "news+%26+talk".
        val encoded = URLEncoder.encode(slug, "UTF-8")
        val body = get("$BASE/channels?category=$encoded")
        val items = JSONObject(body).getJSONArray("items")
        val out = ArrayList<Channel>()
        for (i in 0 until items.length()) {
            val o = items.getJSONObject(i)
            // Entries without a stream URL are skipped.
            val streamUrl = o.stringOrNull("stream_url") ?: continue
            // Defaults are name "Channel", stream type "hls" and isLive true; id is required, so
            // one entry lacking it aborts the call.
            out.add(
                Channel(
                    id = o.getString("id"),
                    name = o.stringOrNull("name").orEmpty().ifEmpty { "Channel" },
                    logoUrl = o.stringOrNull("logo_url"),
                    streamUrl = streamUrl,
                    streamType = o.stringOrNull("stream_type").orEmpty().ifEmpty { "hls" },
                    userAgent = o.stringOrNull("user_agent"),
                    referer = o.stringOrNull("referer"),
                    isLive = o.optBoolean("is_live", true),
                )
            )
        }
        return out
    }

    /** Returns the value for [key], or null when it is missing, JSON null or blank. */
    private fun JSONObject.stringOrNull(key: String): String? {
        // Checked first because optString turns a JSON null into the text "null", which is not
        // blank.
        if (isNull(key)) return null
        return optString(key).takeIf { it.isNotBlank() }
    }

    private fun get(urlStr: String): String {
        val conn = URL(urlStr).openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        // Values are milliseconds; an expired timeout raises SocketTimeoutException, an
        // IOException.
        conn.connectTimeout = 10_000
        conn.readTimeout = 15_000
        conn.instanceFollowRedirects = true
        conn.setRequestProperty("Accept", "application/json")
        conn.setRequestProperty("User-Agent", "CalveZoTV/1.0.0")
        try {
            val code = conn.responseCode
            if (code !in 200..299) {
                throw IOException("HTTP $code from $urlStr")
            }
            return conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            // Runs on success and on the thrown IOException alike.
            conn.disconnect()
        }
    }
}
