package com.solveno.im.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

/**
 * Toasts from any thread: they are shown on the main thread.
 */
object ToastUtils {

    @JvmStatic
    fun showTast(msg: String?) {
        show(msg, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showLongTast(msg: String?) {
        show(msg, Toast.LENGTH_LONG)
    }

    private fun show(msg: String?, duration: Int) {
        val showIt = { Toast.makeText(com.blankj.utilcode.util.Utils.getApp(), msg ?: "", duration).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) showIt() else ThreadUtils.post(showIt)
    }

    /**
     * White text on a dark rounded box, for a custom toast view.
     */
    @JvmStatic
    fun getToastTextView(context: Context, text: String): View {
        val density = context.resources.displayMetrics.density
        val padding = (12 * density).toInt()
        return TextView(context).apply {
            this.text = text
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#CC000000"))
                cornerRadius = 8 * density
            }
        }
    }
}
