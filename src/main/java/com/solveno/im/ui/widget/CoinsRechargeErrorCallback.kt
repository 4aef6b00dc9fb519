/*
 * Shared failure handler for the recharge request: it hides the loading dialog and toasts the
 * error message.
 */
package com.solveno.im.ui.widget

import com.solveno.im.utils.ToastUtils

object CoinsRechargeErrorCallback : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        DialogUtils.hideLoading()
        ToastUtils.showTast("充值失败：${it.message}")
    }
}
