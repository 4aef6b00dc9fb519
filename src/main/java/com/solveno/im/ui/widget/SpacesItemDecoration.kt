package com.solveno.im.ui.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing around every item of a list or grid, given in dp: one value for all four sides, or
 * separate left, top and right values (bottom then equals top).
 */
class SpacesItemDecoration(context: Context, left: Int, top: Int, right: Int) : RecyclerView.ItemDecoration() {

    constructor(context: Context, space: Int) : this(context, space, space, space)

    private val density = context.resources.displayMetrics.density
    private val leftPx = (left * density).toInt()
    private val topPx = (top * density).toInt()
    private val rightPx = (right * density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(leftPx, topPx, rightPx, topPx)
    }
}
