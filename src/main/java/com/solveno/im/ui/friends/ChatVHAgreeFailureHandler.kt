/*
 * Failure path for the agree request: hides the loading dialog and toasts the error message.
 */
package com.solveno.im.ui.friends

import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils

internal object ChatVHAgreeFailureHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        DialogUtils.hideLoading()
        ToastUtils.showTast("添加好友失败：${it.message}")
    }
}
