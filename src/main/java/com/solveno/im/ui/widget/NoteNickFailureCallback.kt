/*
 * On a failed note-name request, hides the loading indicator and toasts the error's message.
 */
package com.solveno.im.ui.widget

import com.solveno.im.utils.ToastUtils

internal object NoteNickFailureCallback : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        DialogUtils.hideLoading()
        ToastUtils.showTast("设置备注名失败：" + it.message)
    }
}
