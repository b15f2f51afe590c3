/*
 * Checks LiveApi's parsing with no activity: defaults for missing or blank fields, dropping
 * channels without a usable stream URL, and an IOException for a non-2xx answer.
 */
package com.calvezo.tv

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class LiveApiTest {
    private val backend = Backend()

    @Before fun start() = backend.start()

    @After fun stop() = backend.server.shutdown()

    @Test fun channelsSkipEntriesWithoutStreamAndFillDefaults() {
        // c has no stream_url and d only a blank one, so only a and b should come back. Their
        // missing or blank names, types and header values become defaults or null.
        backend.answers["x"] = backend.items(
            """{"id":"a","stream_url":"http://s/a"},{"id":"b","name":" ","stream_url":"http://s/b","stream_type":"",""" +
                """"logo_url":"","user_agent":" ","referer":null,"is_live":false},{"id":"c","name":"C"},{"id":"d","stream_url":" "}""",
        )
        assertEquals(
            listOf(
                Channel("a", "Channel", null, "http://s/a", "hls", null, null, true),
                Channel("b", "Channel", null, "http://s/b", "hls", null, null, false),
            ),
            LiveApi.channels("x"),
        )
    }

    @Test fun categoriesNameFallsBackToSlugAndNon2xxIsAnError() {
        backend.answers["categories"] = backend.items("""{"id":"1","slug":"news"},{"id":"2","slug":"kids","name":"","sort":3}""")
        assertEquals(listOf(Category("1", "news", "news", 0), Category("2", "kids", "kids", 3)), LiveApi.categories())
        // No answer is set for "unknown", so the backend returns 500.
        assertThrows(IOException::class.java) { LiveApi.channels("unknown") }
    }
}
