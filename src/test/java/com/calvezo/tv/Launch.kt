/*
 * Drives the app by hand from the command line. main runs run() through JUnitCore, and run() keeps
 * a stack of ActivityControllers whose last entry is the screen that receives keys. Each key goes
 * through press, which acts on what happened: an activity that was started is pushed and opened,
 * and a finishing one is destroyed so the one below resumes. After that, show prints the offline
 * panel, the browse rows with "*" on the focused header or card, or the player's state and info
 * line.
 */
package com.calvezo.tv

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.RowHeaderView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start: does the host's part under Robolectric. It starts the activity that the manifest's
 * launcher intent names, against the backend that -Dcalvezo.live.base gives, lets it load and prints
 * what the screen shows; then it reads remote keys from standard input, one a line, hands each to
 * the activity in front and prints the screen again. Left out of the default test run (README).
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    /**
     * Screens in the order they were opened. open pauses and stops the previous top, so only the
     * last one is resumed.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()
    private val top get() = screens.last().get()

    @Test fun run() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        // single() fails the run unless exactly one activity in the package answers the leanback
        // launcher intent.
        val activity = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        open(launcher.setClassName(activity.packageName, activity.name))
        // Reads until standard input ends. A line that is not a key name prints the known names
        // and is otherwise skipped.
        System.`in`.bufferedReader().forEachLine { line ->
            val key = KEYS[line.trim().lowercase()] ?: return@forEachLine println("keys: ${KEYS.keys.joinToString()}")
            println("> ${line.trim()}")
            press(key)
        }
    }

    private fun open(intent: Intent) {
        screens.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        screens.add(Robolectric.buildActivity(type, intent).setup())
        show()
    }

    private fun press(key: Int) {
        val activity = top
        // or does not short-circuit, so the up event is dispatched even when the down event was
        // handled, as on a real remote.
        val handled = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key)) or
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        // What the window does with an arrow that no view takes: move the focus.
        if (!handled) FOCUS[key]?.let { direction -> activity.window.decorView.findFocus()?.focusSearch(direction)?.requestFocus(direction) }
        // nextStartedActivity takes the intent off Robolectric's queue, so each start pushes one
        // screen. open already prints it, hence the early return.
        shadowOf(activity).nextStartedActivity?.let { return open(it) }
        // A screen that finished on this key, such as back, is destroyed and popped. The one below
        // gets the restart and resume that match the pause and stop open gave it.
        if (activity.isFinishing) {
            screens.removeLast().pause().stop().destroy()
            if (screens.isEmpty()) return println("(closed)")
            screens.last().restart().resume()
        }
        show()
    }

    /** Lets the screen's loading end, then prints what it shows. */
    private fun show() {
        val activity = top
        val loading = activity.findViewById<View>(R.id.loading)!!
        val end = System.currentTimeMillis() + 10_000
        // The 10-second limit ends the wait before waitFor's 15-second check, so a screen still
        // loading is printed as loading instead of aborting the run.
        waitFor { loading.visibility != View.VISIBLE || System.currentTimeMillis() > end }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // transitions
        // As the window does for a screen with no focus yet: give it its default focus.
        if (activity.window.decorView.findFocus() == null) activity.window.decorView.restoreDefaultFocus()
        val panel = activity.findViewById<View>(R.id.offline)!!
        if (panel.visibility == View.VISIBLE) {
            println("${text(panel, R.id.offline_title)}\n${text(panel, R.id.offline_body)}\n[Retry]")
        } else if (activity is TvActivity) {
            val browse = activity.supportFragmentManager.findFragmentById(R.id.browse) as ChannelBrowseFragment
            val grid = browse.rowsSupportFragment.verticalGridView
            // Only a focused row header is marked. It is matched to a row by comparing header
            // text.
            val focus = activity.window.decorView.findFocus() as? RowHeaderView
            (0 until grid.childCount).map { grid.getChildAt(it) }.forEach { row ->
                val cards = row.all<ImageCardView>().joinToString(", ") { card ->
                    (if (card.isFocused) "*" else "") + card.titleText + (note(card)?.let { " ($it)" } ?: "")
                }
                val header = row.all<RowHeaderView>().firstOrNull()?.text
                println((if (focus != null && focus.text == header) "*" else "") + "$header: $cards")
            }
        } else {
            val player = activity.findViewById<PlayerView>(R.id.player)!!.player
            // A visible spinner wins first. READY or BUFFERING count as playing, and IDLE or a
            // null player print as stopped.
            println("player: " + when {
                loading.visibility == View.VISIBLE -> "loading"
                player?.playbackState == Player.STATE_ENDED -> "ended"
                player?.playbackState in listOf(Player.STATE_READY, Player.STATE_BUFFERING) -> "playing"
                else -> "stopped"
            })
            val info = activity.findViewById<View>(R.id.info)!!
            if (info.visibility == View.VISIBLE) println("info: ${text(info, R.id.info_name)}  ${text(info, R.id.info_position)}")
        }
    }

    private fun text(parent: View, id: Int) = parent.findViewById<TextView>(id)!!.text

    companion object {
        private val KEYS = mapOf(
            "up" to KeyEvent.KEYCODE_DPAD_UP, "down" to KeyEvent.KEYCODE_DPAD_DOWN,
            "left" to KeyEvent.KEYCODE_DPAD_LEFT, "right" to KeyEvent.KEYCODE_DPAD_RIGHT,
            "center" to KeyEvent.KEYCODE_DPAD_CENTER, "back" to KeyEvent.KEYCODE_BACK,
            "channel up" to KeyEvent.KEYCODE_CHANNEL_UP, "channel down" to KeyEvent.KEYCODE_CHANNEL_DOWN,
        )
        /**
         * Arrow keys only: for these, press moves focus itself when no view handled the event.
         */
        private val FOCUS = mapOf(
            KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT,
        )

        /**
         * Prints each failure's trace to standard error and sets the exit code from the result.
         */
        @JvmStatic fun main(args: Array<String>) {
            val result = JUnitCore().run(Launch::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
