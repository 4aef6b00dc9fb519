package com.solveno.im.ui

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.solveno.im.utils.ToastUtils

/**
 * 所有界面的基类: 下拉关闭手势, 网络错误提示, 透明状态栏
 */
open class BaseActivity : AppCompatActivity() {

    private var downFinish = false
    private var downX = 0f
    private var downY = 0f

    /**
     * With the switch on, a downward drag that starts in the top fifth of the screen and travels
     * more than a quarter of its height (and more down than sideways) closes the screen.
     */
    fun setDownFinishSwitch(enable: Boolean) {
        downFinish = enable
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (downFinish) {
            val height = resources.displayMetrics.heightPixels
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.rawX
                    downY = ev.rawY
                }
                MotionEvent.ACTION_UP -> {
                    val dy = ev.rawY - downY
                    val dx = Math.abs(ev.rawX - downX)
                    if (downY < height / 5 && dy > height / 4 && dy > dx) {
                        finish()
                        return true
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 网络请求失败的统一提示
     */
    fun processError(t: Throwable) {
        ToastUtils.showTast("网络请求失败：${t.message}")
    }

    /**
     * Lays the content under a transparent status bar; callers pad their top view by
     * getStatusBarHeight.
     */
    fun setTransStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * 状态栏高度, 取不到时为0
     */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
