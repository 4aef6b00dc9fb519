package com.solveno.im.utils

object FormatUtils {
    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    /**
     * A mainland mobile number: 11 digits starting with 13-19.
     */
    fun isMobileNum(s: CharSequence?): Boolean = s != null && MOBILE.matches(s)

    /**
     * The callers' hint says passwords must have at least 8 characters.
     */
    fun isPasswordOk(s: CharSequence?): Boolean = s != null && s.length >= 8
}
