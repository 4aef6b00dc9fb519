/*
 * Failure callback for chat deletion: toasts the error message and hides the loading indicator.
 */
package com.solveno.im.ui.widget

import com.solveno.im.utils.ToastUtils

/**
 * 删除会话错误处理器
 */
internal object DeleteChatErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ToastUtils.showTast("删除会话失败：${error.message}")
        DialogUtils.hideLoading()
    }
}
