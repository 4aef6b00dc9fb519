/*
 * Failure handler for the burn setting request: it toasts the error, hides loading, then runs the
 * callback.
 */
package com.solveno.im.ui.widget

import com.solveno.im.utils.ToastUtils

class SetCidBurnFailureCallback(private val callback:() -> Unit) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        ToastUtils.showTast("会话消息保存设置失败:$it")
        DialogUtils.hideLoading()
        callback()
    }
}
