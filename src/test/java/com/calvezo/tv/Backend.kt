package com.calvezo.tv

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A loopback backend that the tests control: path and category slug to JSON, 500 for the rest. */
class Backend : Dispatcher() {
    val server = MockWebServer().also { it.dispatcher = this }
    val answers = HashMap<String, String>()

    fun start() {
        server.start()
        System.setProperty("calvezo.live.base", server.url("/api/v1/live").toString())
    }

    fun categories(vararg slugSortName: String) {
        answers["categories"] = items(slugSortName.map { it.split(":") }.joinToString(",") { (slug, sort, name) ->
            """{"id":"$slug-id","slug":"$slug","name":"$name","sort":$sort}"""
        })
    }

    /** Channels as "id:name", or "id:name:off" for one off air; stream type is the test's. */
    fun channels(slug: String, vararg idName: String, type: String = "hls") {
        answers[slug] = items(idName.map { it.split(":") }.joinToString(",") { c ->
            """{"id":"${c[0]}","name":"${c[1]}","stream_url":"${stream(c[0])}","stream_type":"$type",""" +
                """"user_agent":"ua-${c[0]}","referer":"http://ref/${c[0]}","is_live":${c.size < 3}}"""
        })
    }

    fun stream(id: String) = server.url("/streams/$id").toString()

    fun items(json: String) = """{"items":[$json]}"""

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val body = when (url.encodedPath) {
            "/api/v1/live/categories" -> answers["categories"]
            "/api/v1/live/channels" -> answers[url.queryParameter("category")]
            else -> streams(url.encodedPath)?.let { return it }
        }
        return body?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(500)
    }

    var streams: (String) -> MockResponse? = { null }

    fun paths() = (0 until server.requestCount).map { server.takeRequest().requestUrl!!.let { u -> u.encodedPath + (u.query?.let { "?$it" } ?: "") } }
}

/** Runs the main looper, with the background threads' replies, until [done] holds. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** Every view under this one, in layout order. */
fun View.tree(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()
