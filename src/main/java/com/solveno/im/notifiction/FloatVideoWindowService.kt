/*
 * Bound service that shows a small overlay text view for the call while a client is bound to it.
 * onBind adds the window and hands out a binder, and onUnbind and onDestroy remove it again.
 * Through the binder the client pushes the call time text and reaches the service to set its
 * callback. A tap on the view brings the call screen forward. A long press flips a local mute flag
 * and reports it through the callback.
 */
package com.solveno.im.notifiction

import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.widget.TextView
import android.view.WindowManager
import com.solveno.im.ui.main.AVChatSpeechActivity

/**
 * 语音通话悬浮窗: 通话界面退到后台时显示通话时长, 点击回到通话界面, 长按切换静音
 */
class FloatVideoWindowService : Service() {

    interface CallBack {
        fun onChangedVoiceState(state: Boolean)
    }

    inner class MyBinder : Binder() {
        fun setData(time: String) {
            // post runs the update on the view's thread, so setData may be called from any thread.
            // Without a view (no overlay permission, or already hidden) nothing happens.
            floatView?.post { floatView?.text = time }
        }

        fun getService(): FloatVideoWindowService = this@FloatVideoWindowService
    }

    private var callback: CallBack? = null
    private var floatView: TextView? = null
    /**
     * Starts false in each service instance. Only the long press changes it, and each press sends
     * the new value.
     */
    private var muted = false
    private var windowManager: WindowManager? = null

    fun setCallback(callback: CallBack?) {
        this.callback = callback
    }

    override fun onBind(intent: Intent?): IBinder {
        showFloat()
        return MyBinder()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        hideFloat()
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        hideFloat()
        super.onDestroy()
    }

    /**
     * Without the overlay permission (API 23+) no window is added; the binder still works.
     */
    private fun showFloat() {
        // Guards against adding a second window while one is showing.
        if (floatView != null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) return
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath. From Android O, app
        // overlays must use TYPE_APPLICATION_OVERLAY, so TYPE_PHONE is kept for older versions.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.END or Gravity.TOP
        val view = TextView(this)
        view.setBackgroundColor(Color.parseColor("#CC000000"))
        view.setTextColor(Color.WHITE)
        view.setPadding(24, 16, 24, 16)
        view.setOnClickListener {
            val intent = Intent(this, AVChatSpeechActivity::class.java)
            // NEW_TASK is needed to start an activity from a service context. REORDER_TO_FRONT
            // brings an existing call screen forward instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }
        view.setOnLongClickListener {
            muted = !muted
            callback?.onChangedVoiceState(muted)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }
        wm.addView(view, params)
        windowManager = wm
        floatView = view
    }

    private fun hideFloat() {
        // Removes the view only if one was added. Clearing floatView makes a second call (onUnbind
        // and then onDestroy) do nothing.
        floatView?.let { windowManager?.removeView(it) }
        floatView = null
    }
}
