package com.solveno.im.utils

import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils {

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Int): Int = dp2px(dp.toFloat())

    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int = dp2px(dp)

    @JvmStatic
    fun dp2px(context: Context?, dp: Int): Int = dp2px(dp.toFloat())

    /** A video's length in milliseconds as m:ss, e.g. 75000 → 1:15. */
    @JvmStatic
    fun formatTime(millis: Long): String = String.format(Locale.US, "%d:%02d", millis / 60000, millis / 1000 % 60)

    private val DIGITS = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    /**
     * Chinese numeral for 0..99 (e.g. 3 → 三, 12 → 十二, 25 → 二十五); other numbers stay digits.
     */
    @JvmStatic
    fun toBig(n: Int): String = when {
        n in 0..10 -> if (n == 10) "十" else DIGITS[n]
        n in 11..19 -> "十" + DIGITS[n % 10]
        n in 20..99 -> DIGITS[n / 10] + "十" + (if (n % 10 == 0) "" else DIGITS[n % 10])
        else -> n.toString()
    }

    /**
     * True when the text holds a character outside the Basic Multilingual Plane (emoji are there)
     * or one of the BMP symbol and dingbat blocks emoji use.
     */
    @JvmStatic
    fun containsEmoji(s: String?): Boolean {
        if (s == null) return false
        var i = 0
        while (i < s.length) {
            val cp = s.codePointAt(i)
            if (cp > 0xFFFF || cp in 0x2600..0x27BF || cp in 0x2B00..0x2BFF || cp in 0x2300..0x23FF) {
                return true
            }
            i += Character.charCount(cp)
        }
        return false
    }

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun showToast(msg: String) {
        ToastUtils.showTast(msg)
    }

    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * Timestamp for file names, e.g. 20240131235959.
     */
    @JvmStatic
    fun getCurrentTime(): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
}
