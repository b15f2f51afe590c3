package com.calvezo.tv

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** Shared background executor; results are delivered on the main thread. */
object Io {
    /**
     * Two daemon threads, so queued work never keeps the process alive.
     */
    private val pool = Executors.newFixedThreadPool(2) { runnable ->
        Thread(runnable, "calvezo-io").apply { isDaemon = true }
    }
    private val main = Handler(Looper.getMainLooper())

    /**
     * Runs [work] on the I/O pool, then delivers [onOk]/[onFail] on the main thread.
     * Callbacks are skipped if [alive] returns false when they run.
     */
    fun <T> submit(
        alive: () -> Boolean,
        work: () -> T,
        onOk: (T) -> Unit,
        onFail: (Exception) -> Unit,
    ) {
        pool.execute {
            try {
                val value = work()
                // alive() is checked on the main thread at delivery, so a screen gone by then gets
                // no callback.
                main.post { if (alive()) onOk(value) }
            } catch (e: Exception) {
                main.post { if (alive()) onFail(e) }
            }
        }
    }
}
