/*
 * Consumes every touch on the view it is set on by returning true.
 */
package com.solveno.im.ui.widget

import android.view.MotionEvent
import android.view.View

object CoinsTouchListener : View.OnTouchListener {
    override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
        return true
    }

}
