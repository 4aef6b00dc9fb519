package com.solveno.im.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager

/**
 * 屏幕亮/灭/解锁监听
 */
class ScreenListener(private val context: Context) {

    interface ScreenStateListener {
        fun onScreenOn()
        fun onScreenOff()
        fun onUserPresent()
    }

    private var listener: ScreenStateListener? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> listener?.onScreenOn()
                Intent.ACTION_SCREEN_OFF -> listener?.onScreenOff()
                Intent.ACTION_USER_PRESENT -> listener?.onUserPresent()
            }
        }
    }

    /**
     * Registers for the three broadcasts and reports the current screen state once at once.
     */
    fun begin(listener: ScreenStateListener) {
        this.listener = listener
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        context.registerReceiver(receiver, filter)
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        if (pm == null || pm.isInteractive) listener.onScreenOn() else listener.onScreenOff()
    }

    fun unregisterListener() {
        context.unregisterReceiver(receiver)
        listener = null
    }
}
