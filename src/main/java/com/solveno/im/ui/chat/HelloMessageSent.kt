/*
 * A success callback that takes no action with the sent message.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.model.Message

object HelloMessageSent : (Message) -> Unit{
    override fun invoke(it: Message) {
        //发送成功无需处理
    }
}
