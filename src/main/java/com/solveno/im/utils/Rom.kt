package com.solveno.im.utils

import android.os.Build

/**
 * 手机厂商系统判断, 用于选择推送通道
 */
object Rom {

    private fun maker(): String = (Build.MANUFACTURER + " " + Build.BRAND).lowercase()

    fun isEmui(): Boolean = maker().contains("huawei") || maker().contains("honor")

    fun isMiui(): Boolean = maker().contains("xiaomi") || maker().contains("redmi")

    fun isOppo(): Boolean = maker().contains("oppo") || maker().contains("realme") || maker().contains("oneplus")
}
