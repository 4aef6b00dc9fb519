/*
 * A LinearLayout that runs its callback on a rightward drag of more than 8 dp or on release,
 * tinting its background while pressed. dispatchTouchEvent returns true for every event, so it
 * keeps the whole gesture while still passing each event to its children.
 */
package com.solveno.im.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import com.solveno.im.utils.Utils

class SwipeLinearLayout : LinearLayout {
    var startX = -1f
    var startTime = -1L

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    var callbackInvoke = false


    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        if (event.action == MotionEvent.ACTION_DOWN) {
            startTime = System.currentTimeMillis()
            startX = event.x
            setBackgroundColor(Color.parseColor("#eeeeee"))
            callbackInvoke = false
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            // Fires on every move event past the threshold, not only the first, and turns the
            // background white.
            if (event.x - startX > Utils.dp2px(8F)) {
                callback?.invoke()
                callbackInvoke = true
                setBackgroundColor(Color.parseColor("#ffffff"))
            }
        } else if (event.action == MotionEvent.ACTION_UP) {
            // A release fires unless a drag already did, but a drag released within 400 ms of the
            // down fires once more, so a 300 ms swipe runs the callback at least twice.
            if (System.currentTimeMillis() - startTime < 400 || !callbackInvoke) {
                callback?.invoke()
                callbackInvoke = true
            }
            callbackInvoke = false
            setBackgroundColor(Color.parseColor("#00000000"))
            startTime = -1L
            startX = -1F
        } else if (event.action == MotionEvent.ACTION_CANCEL) {
            // Cancel only clears the tint; startX and the flag are reset by the next down.
            setBackgroundColor(Color.parseColor("#00000000"))
        }
        super.dispatchTouchEvent(event)
        return true
    }

    var callback    : (() -> Unit)? = null
}
