/*
 * Marks the action's message FAIL, saves it, then posts the exception to the action's fail
 * callback through ThreadUtils.post.
 */
package com.solveno.im.ui.chat

import com.solveno.im.utils.ThreadUtils
import com.stfalcon.chatkit.messages.MessageStatus

class MessageUploadFailHandler(val action:SendMessageUpload) : (Exception)->Unit{
    override fun invoke(it: Exception) {
        action.message.messageStatus = MessageStatus.FAIL
        action.message.save()
        ThreadUtils.post {
            action.fail(it)
        }
    }
}
