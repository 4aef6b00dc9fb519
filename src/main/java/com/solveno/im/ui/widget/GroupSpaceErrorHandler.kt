/*
 * Failure callback for chat space settings: toasts the error message and hides the loading
 * indicator.
 */
package com.solveno.im.ui.widget

import com.solveno.im.utils.ToastUtils

/**
 * 群空间错误处理器
 */
internal object GroupSpaceErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ToastUtils.showTast("会话空间设置失败：${error.message}")
        DialogUtils.hideLoading()
    }
}
