/*
 * getDrawable builds a fresh Drawable on each call, and every one of them draws with the span's
 * single shared Paint. setAlpha and setColorFilter on any returned drawable therefore change that
 * Paint for all of them.
 */
package com.solveno.im.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan

/**
 * Span that draws an "@name" mention as one unit in the mention colour, so the input keeps it
 * whole; it carries the Person it stands for.
 */
class LDSpan(private val context: Context, private val person: Person) : DynamicDrawableSpan(ALIGN_BASELINE) {

    fun getPerson(): Person = person

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#34AFD7")
        textSize = 16 * context.resources.displayMetrics.scaledDensity
    }

    override fun getDrawable(): Drawable {
        val text = "@" + person.name
        val fm = textPaint.fontMetricsInt
        val drawable = object : Drawable() {
            override fun draw(canvas: Canvas) {
                // Drawing at y = -ascent puts the top of the glyphs at the drawable's top edge.
                canvas.drawText(text, 0f, -fm.ascent.toFloat(), textPaint)
            }

            override fun setAlpha(alpha: Int) {
                textPaint.alpha = alpha
            }

            override fun setColorFilter(colorFilter: android.graphics.ColorFilter?) {
                textPaint.colorFilter = colorFilter
            }

            @Suppress("OVERRIDE_DEPRECATION")
            override fun getOpacity(): Int = android.graphics.PixelFormat.TRANSLUCENT
        }
        // The width is the measured text and the height is the font's full ascent-to-descent span,
        // so the span reserves exactly the room the text takes.
        drawable.setBounds(0, 0, textPaint.measureText(text).toInt(), fm.descent - fm.ascent)
        return drawable
    }
}
