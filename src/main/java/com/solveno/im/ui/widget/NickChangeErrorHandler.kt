/*
 * Shared error handler that toasts the failure message and hides the loading indicator.
 */
package com.solveno.im.ui.widget

import com.solveno.im.utils.ToastUtils

val NickChangeErrorHandler: (Throwable) -> Unit = {
    ToastUtils.showTast("修改我在群里的昵称失败" + it.message)
    DialogUtils.hideLoading()
}
