/*
 * Shows a toast reporting a failed session creation, with the throwable's message appended.
 */
package com.solveno.im.ui.chat

import com.solveno.im.utils.ToastUtils

object AgreeTextErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        ToastUtils.showTast("创建会话失败：${it.message}")
    }

}
