package com.solveno.im.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Loading ring driven from outside through setmCurrent (0..100); when it reaches 100 the
 * OnLoadingCompleteListener is told once.
 */
class CircleProgressView : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    interface OnLoadingCompleteListener {
        fun complete()
    }

    private var mCurrent = 0
    private var completed = false
    private var listener: OnLoadingCompleteListener? = null
    private val strokeWidth = 3 * resources.displayMetrics.density
    private val backPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = this@CircleProgressView.strokeWidth; color = Color.parseColor("#33FFFFFF")
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = this@CircleProgressView.strokeWidth; color = Color.WHITE
    }
    private val oval = RectF()

    fun setmCurrent(current: Int) {
        mCurrent = current.coerceIn(0, 100)
        if (mCurrent < 100) completed = false
        invalidate()
        if (mCurrent == 100 && !completed) {
            completed = true
            listener?.complete()
        }
    }

    fun setOnLoadingCompleteListener(listener: OnLoadingCompleteListener) {
        this.listener = listener
        if (completed) listener.complete()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = strokeWidth / 2
        oval.set(half, half, width - half, height - half)
        canvas.drawArc(oval, 0f, 360f, false, backPaint)
        canvas.drawArc(oval, -90f, 360f * mCurrent / 100, false, progressPaint)
    }
}
