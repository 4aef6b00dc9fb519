package com.solveno.im.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Horizontal option row that folds to nothing and unfolds to its full width. Each expandMenu call
 * toggles between the two states with an animation of the given length; getShow tells which one
 * is current. The top view (the row's label) is marked selected while the menu is unfolded.
 */
class HorizontalExpandMenu : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var show = true
    private var topView: TextView? = null
    private var animator: ValueAnimator? = null

    fun getShow(): Boolean = show

    fun setTopView(view: TextView) {
        topView = view
        view.isSelected = show
    }

    fun expandMenu(duration: Int) {
        show = !show
        topView?.isSelected = show
        animator?.cancel()
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val full = measuredWidth
        val from = if (isLaidOut) width else if (show) 0 else full
        val to = if (show) full else 0
        animator = ValueAnimator.ofInt(from, to).apply {
            this.duration = duration.toLong()
            addUpdateListener {
                layoutParams?.let { lp ->
                    lp.width = if (show && it.animatedFraction >= 1f) LayoutParams.WRAP_CONTENT else it.animatedValue as Int
                    layoutParams = lp
                }
            }
            start()
        }
    }
}
