/*
 * A failure callback that shows a toast with the exception's message text.
 */
package com.solveno.im.ui.chat

import com.solveno.im.utils.ToastUtils

object HelloSendFailToast : (Exception) -> Unit{
    override fun invoke(it: Exception) {
        ToastUtils.showTast("发送好友通过消息失败：${it.message}")
    }
}
