/*
 * Sends the message through MessageManager. On failure it marks the message FAIL and saves it; on
 * success it saves the message passed back. Either way, the caller's callback runs through
 * ThreadUtils.post.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.model.Message
import com.solveno.im.data.pipeline.MessageManager
import com.solveno.im.utils.ThreadUtils
import com.stfalcon.chatkit.messages.MessageStatus

class GiftUploadAction(val message:Message,val fail:(Exception)->Unit,val success:(Message)->Unit) : ()->Unit{
    override fun invoke() {
        MessageManager.sendMessage(message,{
            message.messageStatus = MessageStatus.FAIL
            message.save()
            ThreadUtils.post {
                fail(it)
            }
        },{
            it.save()
            ThreadUtils.post {
                success(it)
            }
        })
    }
}
