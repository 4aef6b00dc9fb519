/*
 * Keeps a main-thread Handler and a cached background pool: runOnBackground runs work off the main
 * thread, post queues it on the main Looper, and remove cancels pending posts of the same
 * Runnable.
 */
package com.zalteren.recordermanager.ui.widget

import android.os.Handler
import android.os.Looper

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadHelper {

    val handler: Handler = Handler(Looper.getMainLooper())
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

    fun remove(runnable: Runnable?) {
        handler.removeCallbacks(runnable)
    }
}
