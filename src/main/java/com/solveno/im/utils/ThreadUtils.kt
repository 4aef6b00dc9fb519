/*
 * Sends work either to a shared cached thread pool or to the main thread through a Handler on the
 * main Looper. Only a Runnable posted as itself can be cancelled by remove, since the lambda
 * overloads wrap each function in a new runnable.
 */
package com.solveno.im.utils

import android.os.Handler
import android.os.Looper

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadUtils {
    val handler = Handler(Looper.getMainLooper())
    /**
     * The cached pool creates threads on demand and reuses idle ones, with no fixed upper bound.
     */
    val backgroundPool: ExecutorService = Executors.newCachedThreadPool()

    fun runOnBackground(runnable: Runnable?) {
        backgroundPool.execute(runnable)
    }

    fun post(runnable: Runnable?, delay: Long) {
        handler.postDelayed(runnable, delay)
    }

    fun post(runnable: Runnable?) {
        handler.post(runnable)
    }

    fun post(runIt: () -> Unit) {
        handler.post { runIt() }
    }

    fun post(runIt: () -> Unit, delay: Long) {
        handler.postDelayed({ runIt() }, delay)
    }

    fun remove(runnable: Runnable?) {
        handler.removeCallbacks(runnable)
    }
}
