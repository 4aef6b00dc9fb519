/*
 * Scrolls a RecyclerView on its own while it is attached to a window and pauses it while a finger
 * is down. The view is its own Runnable: startRoll posts it, run scrolls and posts itself again,
 * and stopRoll clears the flag and removes the pending post.
 */
package com.solveno.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class AutoVerticalRollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), Runnable {

    /**
     * Keeps the runnable from being posted twice; run only posts itself again while this stays
     * true.
     */
    private var mIsRolling = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startRoll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopRoll()
    }

    fun startRoll() {
        // Does nothing without an adapter, so rolling begins only on a later startRoll call or a
        // touch release.
        if (mIsRolling || adapter == null) {
            return
        }
        mIsRolling = true
        postDelayed(this, 30)
    }

    fun stopRoll() {
        if (!mIsRolling) {
            return
        }
        mIsRolling = false
        removeCallbacks(this)
    }

    override fun run() {
        if (mIsRolling) {
            // A negative dy moves 3 px toward the start of the list every 30 ms, about 100 px per
            // second.
            scrollBy(0, -3)
            postDelayed(this, 30)
        }
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        when (e?.action) {
            MotionEvent.ACTION_DOWN -> {
                stopRoll()
            }
            MotionEvent.ACTION_MOVE -> {
                // Returning false here skips RecyclerView's drag handling, so a moving finger does
                // not scroll the list by hand.
                return false
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE -> {
                startRoll()
            }
        }
        return super.onTouchEvent(e)
    }
}
