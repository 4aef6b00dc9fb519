/*
 * Clips the normal image drawing to a circle that is rebuilt on every draw, so size changes need
 * no extra handling.
 */
package com.solveno.im.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view clipped to the largest circle that fits it (danmaku avatars).
 */
class MyCircleImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        // The radius is half the shorter side: a 100×80 view gets a centred circle of radius 40.
        path.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        // save and restore limit the clip to the image drawn by super.
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
