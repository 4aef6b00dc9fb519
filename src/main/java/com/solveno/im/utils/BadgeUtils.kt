package com.solveno.im.utils

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.solveno.im.SolvenoApplication

/**
 * 桌面图标未读角标: 每条后台通知加一, 回到前台清零
 */
object BadgeUtils {

    var count = 0
        private set

    fun showBadge() {
        count++
        apply()
    }

    fun cleanBadge() {
        if (count == 0) return
        count = 0
        apply()
    }

    /**
     * Huawei/Honor launchers take the count through their badge provider; other launchers
     * through the common BADGE_COUNT_UPDATE broadcast. Launchers without either ignore it.
     */
    private fun apply() {
        val context = SolvenoApplication.getContext() ?: return
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.className ?: return
        try {
            if (Rom.isEmui()) {
                val extra = Bundle()
                extra.putString("package", context.packageName)
                extra.putString("class", launcher)
                extra.putInt("badgenumber", count)
                context.contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra)
            } else {
                val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
                intent.putExtra("badge_count", count)
                intent.putExtra("badge_count_package_name", context.packageName)
                intent.putExtra("badge_count_class_name", launcher)
                context.sendBroadcast(intent)
            }
        } catch (e: Exception) {
            LogUtils.e("BadgeUtils: $e")
        }
    }
}
