package com.calvezo.tv

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ImageCardView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A loopback backend that the tests control: categories and channels by slug (500 when unset), and streams. */
class Backend : Dispatcher() {
    val server = MockWebServer().also { it.dispatcher = this }
    val answers = ConcurrentHashMap<String, String>()

    fun start() {
        server.start()
        System.setProperty("calvezo.live.base", server.url("/api/v1/live").toString())
    }

    fun categories(vararg slugSortName: String) {
        answers["categories"] = items(slugSortName.map { it.split(":") }.joinToString(",") { (slug, sort, name) ->
            """{"id":"$slug-id","slug":"$slug","name":"$name","sort":$sort}"""
        })
    }

    /** Channels as "id:name", with ":off" for one off air or ":wav" for a WAV stream (else HLS). */
    fun channels(slug: String, vararg idName: String) {
        answers[slug] = items(idName.map { it.split(":") }.joinToString(",") { c ->
            val wav = c.getOrNull(2) == "wav"
            val stream = server.url("/streams/${c[0]}/" + if (wav) "tone.wav" else "playlist")
            """{"id":"${c[0]}","name":"${c[1]}","stream_url":"$stream","stream_type":"${if (wav) "progressive" else "hls"}",""" +
                """"user_agent":"ua-${c[0]}","referer":"http://ref/${c[0]}","is_live":${c.getOrNull(2) != "off"}}"""
        })
    }

    fun items(json: String) = """{"items":[$json]}"""

    /** Channel ids whose stream answers 404. */
    val missing: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    fun paths(prefix: String) = requests.map { it.path!! }.filter { it.startsWith(prefix) }

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        val url = request.requestUrl!!
        val body = when (url.encodedPath) {
            "/api/v1/live/categories" -> answers["categories"]
            "/api/v1/live/channels" -> answers[url.queryParameter("category")]
            else -> return stream(url.pathSegments)
        }
        return body?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(500)
    }

    /** /streams/ID/FILE: the stub's sample streams ("playlist" is the HLS one, without an extension). */
    private fun stream(path: List<String>): MockResponse {
        val name = path.last().replace("playlist", "index.m3u8")
        val file = File("stubs/static/streams/hls", name).takeIf { it.exists() } ?: File("stubs/static/streams", name)
        if (path.size != 3 || path[0] != "streams" || path[1] in missing || !file.exists()) return MockResponse().setResponseCode(404)
        return MockResponse().setBody(Buffer().write(file.readBytes()))
    }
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

/** The off-air line of a card as a viewer sees it: null when hidden. */
fun note(card: ImageCardView) = card.findViewById<TextView>(androidx.leanback.R.id.content_text)!!
    .takeIf { it.visibility == View.VISIBLE }?.text?.toString()

/** Every view under this one, in layout order. */
fun View.tree(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()
