package com.solveno.im.utils

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * 截屏监听: 观察媒体库新增图片, 路径像截图且是刚刚生成的就回调
 */
class ScreenShotManager private constructor(private val context: Context) {

    interface OnScreenShotListener {
        fun onShot(imagePath: String)
    }

    companion object {
        private val KEYWORDS = arrayOf(
            "screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture",
            "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap", "截屏"
        )

        @JvmStatic
        fun newInstance(context: Context): ScreenShotManager = ScreenShotManager(context)
    }

    private var listener: OnScreenShotListener? = null
    private var startTime = 0L
    private val handler = Handler(Looper.getMainLooper())
    private val internalObserver = MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI)
    private val externalObserver = MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

    fun setListener(listener: OnScreenShotListener?) {
        this.listener = listener
    }

    fun startListen() {
        startTime = System.currentTimeMillis()
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver)
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver)
    }

    fun stopListen() {
        context.contentResolver.unregisterContentObserver(internalObserver)
        context.contentResolver.unregisterContentObserver(externalObserver)
    }

    /**
     * Reads the newest row; it counts when it was added after startListen, within the last 10 s,
     * and its path holds a screenshot keyword.
     */
    private fun handleChange(uri: Uri) {
        val cursor = try {
            context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED),
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc"
            )
        } catch (e: Exception) {
            null
        } ?: return
        cursor.use {
            if (!it.moveToFirst()) return
            val path = it.getString(0) ?: return
            val added = it.getLong(1) * 1000
            val now = System.currentTimeMillis()
            if (added < startTime / 1000 * 1000 || now - added > 10_000) return // DATE_ADDED is in whole seconds
            val lower = path.lowercase()
            if (KEYWORDS.any { k -> lower.contains(k) }) {
                listener?.onShot(path)
            }
        }
    }

    private inner class MediaObserver(private val uri: Uri) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            handleChange(uri)
        }
    }
}
