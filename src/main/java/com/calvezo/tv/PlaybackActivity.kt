/*
 * Plays one live channel fullscreen and lets the remote zap through the rest of that category's
 * channels. onCreate reads the category and channel id, resolve takes the list from LiveCatalog or
 * fetches it through LiveApi on Io, and play and open feed a lazily built ExoPlayer an HLS or
 * default source. requestSeq is bumped by each new request or zap, so any background result whose
 * captured value no longer matches is dropped. The player lives only between onStart and onStop:
 * fail, onStop and onDestroy release it, and onStart reopens the current channel unless the
 * failure panel is showing.
 */
package com.calvezo.tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import coil.Coil
import coil.request.ImageRequest
import com.calvezo.tv.databinding.ActivityPlaybackBinding

/**
 * Fullscreen, keep-screen-on Media3/ExoPlayer surface for one stream.
 */
class PlaybackActivity : FragmentActivity(), Player.Listener {

    private lateinit var ui: ActivityPlaybackBinding
    private var player: ExoPlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable instance, so removeCallbacks can cancel a pending auto-hide before a new
     * one is posted.
     */
    private val hideInfo = Runnable { ui.info.isGone = true }

    private var categorySlug = ""
    private var channels: List<Channel> = emptyList()
    /**
     * Index of the playing channel in channels; -1 until one is chosen, which step, retry and
     * onStart treat as nothing to play.
     */
    private var current = -1
    private var requestSeq = 0
    /**
     * Id of the channel that has already had its one automatic recovery; reset when a channel is
     * opened by a zap, Retry or onStart.
     */
    private var retriedFor: String? = null
    /**
     * True only between onStart and onStop; open does nothing outside that window.
     */
    private var started = false
    /**
     * Evaluated anew on each call and passed to Io.submit with every background request; false
     * once the activity is finishing or destroyed.
     */
    private val alive = { !isFinishing && !isDestroyed }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = ActivityPlaybackBinding.inflate(layoutInflater)
        setContentView(ui.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        hideSystemBars()

        categorySlug = intent.getStringExtra(EXTRA_CATEGORY).orEmpty()
        val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID).orEmpty()
        ui.offline.retry.setOnClickListener { retry() }

        resolve(channelId)
    }

    /** Find the channel in the shared cache, else fetch the list, then play it. */
    private fun resolve(channelId: String) {
        // A cached list counts only if it contains the channel; otherwise the list is fetched
        // again and the cache refreshed.
        LiveCatalog.channels(categorySlug)?.let { cached ->
            if (cached.any { it.id == channelId }) {
                channels = cached
                play(indexOf(channelId))
                return
            }
        }
        ui.loading.isVisible = true
        val mine = ++requestSeq
        Io.submit(alive, {
            LiveApi.channels(categorySlug)
        }, { result ->
            if (mine != requestSeq) return@submit
            LiveCatalog.put(categorySlug, result)
            channels = result
            val idx = indexOf(channelId)
            // A channel missing from the fresh list shows the failure panel instead of playing.
            if (idx >= 0) play(idx) else fail()
        }, { if (mine == requestSeq) fail() })
    }

    private fun indexOf(channelId: String): Int = channels.indexOfFirst { it.id == channelId }

    private fun play(index: Int) {
        val channel = channels.getOrNull(index) ?: return fail()
        // Bumping the counter makes a zap discard any pending resolve or error-recovery result, so
        // it cannot override the channel just chosen.
        requestSeq++
        current = index
        retriedFor = null
        ui.offline.root.isGone = true
        open(channel)
        showInfo(auto = true)
    }

    /** Buffer, then prepare a source built for the channel's stream type. */
    private fun open(channel: Channel) {
        if (!started) return // created while backgrounded; onStart opens it
        ui.loading.isVisible = true
        // Built once and reused across zaps; release nulls it so the next open builds a fresh
        // player.
        val exo = player ?: build().also {
            player = it
            ui.player.player = it
        }
        exo.setMediaSource(source(channel))
        exo.prepare()
        exo.playWhenReady = true
    }

    private fun build(): ExoPlayer {
        // Minimum 15 s and maximum 50 s buffered; playback starts after 1.5 s and resumes after 3
        // s following a rebuffer.
        val load = DefaultLoadControl.Builder()
            .setBufferDurationsMs(15_000, 50_000, 1_500, 3_000)
            .build()
        return ExoPlayer.Builder(this)
            .setLoadControl(load)
            .build()
            .apply { addListener(this@PlaybackActivity) }
    }

    private fun source(channel: Channel): MediaSource {
        val http = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15_000)
            .setReadTimeoutMs(20_000)
        // Optional per-channel headers sent with every request for this stream.
        channel.userAgent?.let { http.setUserAgent(it) }
        channel.referer?.let { http.setDefaultRequestProperties(mapOf("Referer" to it)) }

        val item = MediaItem.fromUri(channel.streamUrl)
        // A streamType of "hls" in any case gets an HLS source; every other value goes to the
        // default factory.
        return if (channel.streamType.equals("hls", ignoreCase = true)) {
            HlsMediaSource.Factory(http).createMediaSource(item)
        } else {
            DefaultMediaSourceFactory(http).createMediaSource(item)
        }
    }

    /** Retry a failed stream once before giving up. */
    override fun onPlayerError(error: PlaybackException) {
        val channel = channels.getOrNull(current)
        // A second error on the same channel, or no current channel, ends at the failure panel.
        if (channel == null || retriedFor == channel.id) {
            fail()
            return
        }
        retriedFor = channel.id
        ui.loading.isVisible = true
        // Re-fetch the channel list, then replay the same channel.
        val mine = ++requestSeq
        Io.submit(alive, {
            LiveApi.channels(categorySlug)
        }, { result ->
            LiveCatalog.put(categorySlug, result)
            if (mine != requestSeq) return@submit
            channels = result
            val fresh = result.firstOrNull { it.id == channel.id } ?: return@submit fail()
            // Index is re-derived because the fresh list may order channels differently.
            current = result.indexOf(fresh)
            // open rather than play keeps retriedFor set, so another error on this channel goes
            // straight to fail.
            open(fresh)
        }, { if (mine == requestSeq) fail() })
    }

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY) ui.loading.isGone = true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While the failure panel shows, keys get default handling so focus can move to and press
        // Retry.
        if (ui.offline.root.isVisible) return super.onKeyDown(keyCode, event)
        when (keyCode) {
            KeyEvent.KEYCODE_CHANNEL_UP,
            KeyEvent.KEYCODE_PAGE_UP,
            KeyEvent.KEYCODE_DPAD_UP -> { step(-1); return true }
            KeyEvent.KEYCODE_CHANNEL_DOWN,
            KeyEvent.KEYCODE_PAGE_DOWN,
            KeyEvent.KEYCODE_DPAD_DOWN -> { step(+1); return true }
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                // Center toggles the overlay: hides it and cancels the pending hide, or shows it
                // with a fresh timer.
                if (ui.info.isVisible) { handler.removeCallbacks(hideInfo); ui.info.isGone = true }
                else showInfo(auto = true)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /** Zap to the previous (-1) or next (+1) channel, wrapping around. */
    private fun step(delta: Int) {
        val count = channels.size
        // With fewer than two channels or none selected there is nothing to zap to.
        if (count < 2 || current < 0) return
        // Kotlin's % keeps the dividend's sign, hence the added count: with 5 channels at index 0,
        // delta -1 gives (-1 % 5 + 5) % 5 = 4.
        play(((current + delta) % count + count) % count)
    }

    private fun showInfo(auto: Boolean) {
        val channel = channels.getOrNull(current) ?: return
        ui.infoName.text = channel.name
        ui.infoPosition.text =
            getString(R.string.tv_channel_position, current + 1, channels.size)
        val logo = ui.infoLogo
        val request = ImageRequest.Builder(logo.context)
            .data(channel.logoUrl)
            .target(logo)
            .placeholder(R.mipmap.ic_launcher_foreground)
            .error(R.mipmap.ic_launcher_foreground)
            .build()
        Coil.imageLoader(logo.context).enqueue(request)
        ui.info.isVisible = true
        handler.removeCallbacks(hideInfo)
        // Without auto the overlay stays until toggled off.
        if (auto) handler.postDelayed(hideInfo, INFO_MS)
    }

    private fun fail() {
        // The player is released so nothing keeps decoding behind the panel.
        release()
        ui.loading.isGone = true
        ui.info.isGone = true
        ui.offline.offlineTitle.setText(R.string.playback_failed_title)
        ui.offline.offlineBody.setText(R.string.playback_failed_body)
        ui.offline.root.isVisible = true
        // Focus goes to Retry so a center press triggers it.
        ui.offline.retry.requestFocus()
    }

    private fun retry() {
        ui.offline.root.isGone = true
        val channel = channels.getOrNull(current)
        // No current channel means the first resolve never found one.
        if (channel == null) {
            // Initial resolve failed — start over from the channel id.
            resolve(intent.getStringExtra(EXTRA_CHANNEL_ID).orEmpty())
            return
        }
        // Discards pending callbacks, and clearing retriedFor grants this channel a new automatic
        // recovery.
        requestSeq++
        retriedFor = null
        open(channel)
    }

    private fun hideSystemBars() {
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // Hidden bars reappear briefly on a swipe and then hide again.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    private fun release() {
        // The view is detached before the player is released.
        ui.player.player = null
        player?.removeListener(this)
        player?.release()
        player = null
    }

    override fun onStart() {
        super.onStart()
        started = true
        // Player is null here after onStop released it, or when play ran before start and open
        // returned early.
        if (player == null && current >= 0 && !ui.offline.root.isVisible) {
            retriedFor = null
            channels.getOrNull(current)?.let { open(it) }
        }
    }

    override fun onStop() {
        started = false
        super.onStop()
        release()
    }

    override fun onDestroy() {
        // Cancels a pending hide so it cannot touch views after destruction.
        handler.removeCallbacks(hideInfo)
        release()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_CATEGORY = "category"
        private const val EXTRA_CHANNEL_ID = "channel"
        private const val INFO_MS = 4_000L

        /**
         * onCreate turns a missing extra into an empty string.
         */
        fun intent(context: Context, categorySlug: String, channelId: String): Intent =
            Intent(context, PlaybackActivity::class.java)
                .putExtra(EXTRA_CATEGORY, categorySlug)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
    }
}
