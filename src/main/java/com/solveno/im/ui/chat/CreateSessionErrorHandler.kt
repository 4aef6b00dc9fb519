package com.solveno.im.ui.chat

import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils

/**
 * Shows the session creation error and hides the loading dialog.
 */
object CreateSessionErrorHandler : (Throwable) -> Unit {
    /**
     * A null message shows as "null" in the toast. Hides loading either way.
     */
    override fun invoke(it: Throwable) {
        ToastUtils.showTast("创建会话失败：${it.message}")
        DialogUtils.hideLoading()
    }

}
