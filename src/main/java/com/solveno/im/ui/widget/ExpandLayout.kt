package com.solveno.im.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Container that folds its content away vertically and unfolds it again with a short animation.
 */
class ExpandLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var expand = true
    private val animationDuration = 300L
    private var animator: ValueAnimator? = null

    fun isExpand(): Boolean = expand

    /** Sets the state at once, without animation. */
    fun initExpand(isExpand: Boolean) {
        expand = isExpand
        animator?.cancel()
        setHeight(if (isExpand) LayoutParams.WRAP_CONTENT else 0)
    }

    fun expand() {
        expand = true
        animateTo(contentHeight())
    }

    fun collapse() {
        expand = false
        animateTo(0)
    }

    fun toggleExpand() {
        if (expand) collapse() else expand()
    }

    private fun contentHeight(): Int {
        val widthSpec = MeasureSpec.makeMeasureSpec(if (width > 0) width else 0, if (width > 0) MeasureSpec.EXACTLY else MeasureSpec.UNSPECIFIED)
        measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        return measuredHeight
    }

    private fun animateTo(target: Int) {
        animator?.cancel()
        val opening = target > 0
        animator = ValueAnimator.ofInt(height, target).apply {
            duration = animationDuration
            addUpdateListener {
                setHeight(if (opening && it.animatedFraction >= 1f) LayoutParams.WRAP_CONTENT else it.animatedValue as Int)
            }
            start()
        }
    }

    private fun setHeight(h: Int) {
        val lp = layoutParams ?: return
        lp.height = h
        layoutParams = lp
    }
}
