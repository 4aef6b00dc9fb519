/*
 * Reacts to a failed session request by toasting the throwable's message and then hiding the
 * loading dialog.
 */
package com.solveno.im.ui.chat

import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils

object QaSessionError : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ToastUtils.showTast(
            "创建会话失败：${throwable.message}"
        )
        DialogUtils.hideLoading()
    }
}
