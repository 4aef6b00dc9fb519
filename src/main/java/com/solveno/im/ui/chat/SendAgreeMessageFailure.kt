/*
 * Shows a toast reporting that sending the agree message failed, with its message.
 */
package com.solveno.im.ui.chat

import com.solveno.im.utils.ToastUtils

object SendAgreeMessageFailure : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        ToastUtils.showTast("发送好友通过消息失败：${it.message}")
    }
}
