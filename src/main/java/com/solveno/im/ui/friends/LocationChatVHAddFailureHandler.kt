/*
 * Failure path for a friend request sent from a location row: hides the loading dialog and toasts
 * the error message.
 */
package com.solveno.im.ui.friends

import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils

internal object LocationChatVHAddFailureHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        DialogUtils.hideLoading()
        ToastUtils.showTast("发送好友请求失败：${it.message}")
    }
}
