/*
 * Converts dp to pixels, rounding to nearest: 16 dp at density 1.5 gives 24.
 */
package com.wanglu.photoviewerlibrary

import android.content.Context

object Utils {
    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
