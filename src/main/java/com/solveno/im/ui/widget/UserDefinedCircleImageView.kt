/*
 * onDraw first clips super's image to a shape inset by the border width plus the gap. It then
 * strokes the border around the full view bounds, outside that clip. The setters only store values
 * and invalidate, so the next draw uses them; any type other than 0 gives the rounded rectangle.
 */
package com.solveno.im.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view drawn as a circle (type 0) or a rounded rectangle (type 1) with a thin light border.
 * setType(type, borderWidthPx, paddingPx): the border width and the gap between border and image;
 * setBorderRadius(dp): the corner radius of the rounded rectangle.
 */
class UserDefinedCircleImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val density = resources.displayMetrics.density
    private var type = 0
    private var borderWidth = 0f
    private var gap = 0f
    /**
     * The default corner radius of 10 dp, in pixels.
     */
    private var radius = 10 * density
    private val path = Path()
    private val rect = RectF()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = Color.parseColor("#EEEEEE")
    }

    fun setType(type: Int, borderWidthPx: Int, paddingPx: Int) {
        this.type = type
        borderWidth = borderWidthPx.toFloat()
        gap = paddingPx.toFloat()
        invalidate()
    }

    fun setBorderRadius(radiusDp: Int) {
        radius = radiusDp * density
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Example: a 100×100 view with a 2 px border and a 4 px gap clips the image to 6..94,
        // which is a circle of radius 44.
        val inset = borderWidth + gap
        rect.set(inset, inset, width - inset, height - inset)
        path.reset()
        if (type == 0) {
            path.addCircle(width / 2f, height / 2f, minOf(rect.width(), rect.height()) / 2f, Path.Direction.CW)
        } else {
            path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        }
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
        // Drawn after restore, so the image clip does not cut the stroke.
        if (borderWidth > 0) {
            borderPaint.strokeWidth = borderWidth
            val half = borderWidth / 2
            // Inset by half the stroke, because a stroke is centred on its path: with a 2 px
            // border the circle has radius 49, and its stroke covers 48 to 50, inside the view.
            rect.set(half, half, width - half, height - half)
            if (type == 0) canvas.drawCircle(width / 2f, height / 2f, minOf(rect.width(), rect.height()) / 2f, borderPaint)
            else canvas.drawRoundRect(rect, radius + gap, radius + gap, borderPaint)
        }
    }
}
