/*
 * Touch handling is split between the two hooks. onInterceptTouchEvent watches gestures meant for
 * child views and takes one over once it moves downward past the touch slop. onTouchEvent then
 * moves the layout with translationY and decides on release whether to slide out or return. Both
 * hooks share downY and dragging.
 */
package com.solveno.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.RelativeLayout

/**
 * Layout of a bottom dialog that follows a downward drag and, when dragged down by more than a
 * third of its height, reports onFinish so its dialog can close; a shorter drag springs back.
 */
class TopToBottomFinishLayout : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun interface OnFinishListener {
        fun onFinish()
    }

    private var onFinishListener: OnFinishListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var dragging = false

    fun setOnFinishListener(listener: OnFinishListener) {
        onFinishListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.rawY
                dragging = false
            }
            // Only downward movement counts; upward movement leaves the gesture to the children.
            MotionEvent.ACTION_MOVE -> if (ev.rawY - downY > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downY = event.rawY
            // Clamped at 0, so the layout never moves above its place.
            MotionEvent.ACTION_MOVE -> translationY = (event.rawY - downY).coerceAtLeast(0f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // With a 600 px height the drag must exceed 200 px, and the finish listener runs
                // only after the 150 ms slide-off has ended.
                if (translationY > height / 3f) {
                    animate().translationY(height.toFloat()).setDuration(150).withEndAction {
                        onFinishListener?.onFinish()
                    }.start()
                } else {
                    animate().translationY(0f).setDuration(150).start()
                }
            }
        }
        // Returning true keeps the following events of the gesture coming here.
        return true
    }
}
