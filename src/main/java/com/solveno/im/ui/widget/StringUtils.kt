package com.solveno.im.ui.widget

import android.text.TextPaint

/**
 * Text helpers for titles and cards.
 */
object StringUtils {
    private const val MAX_NAME_LENGTH = 10

    /** A name longer than ten characters is cut to ten and ends with "...". */
    @JvmStatic
    fun getSubString(s: String): String =
        if (s.length > MAX_NAME_LENGTH) s.substring(0, MAX_NAME_LENGTH) + "..." else s

    /** How many leading characters of text fit on one line of maxWidth pixels with this paint. */
    @JvmStatic
    fun getLineMaxNumber(text: String, paint: TextPaint, maxWidth: Int): Int {
        if (text.isEmpty() || maxWidth <= 0) return 0
        return paint.breakText(text, true, maxWidth.toFloat(), null)
    }
}
