package com.solveno.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that keeps scrolling by itself (a rolling strip of items) between start() and stop().
 */
class AutoPollRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private var running = false
    private val step = 2
    private val interval = 16L

    private val pollTask = object : Runnable {
        override fun run() {
            if (running) {
                scrollBy(step, step)
                postDelayed(this, interval)
            }
        }
    }

    fun start() {
        if (running) stop()
        running = true
        postDelayed(pollTask, interval)
    }

    fun stop() {
        running = false
        removeCallbacks(pollTask)
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }
}
