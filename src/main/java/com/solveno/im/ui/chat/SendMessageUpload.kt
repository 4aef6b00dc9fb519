package com.solveno.im.ui.chat

import com.solveno.im.data.model.Message
import com.solveno.im.data.pipeline.MessageManager
import com.solveno.im.utils.ThreadUtils

/**
 * Runs as a no-argument function; fail is public while success is private.
 */
class SendMessageUpload(
    private val message: Message,
    val fail: (Message) -> Unit,
    private val success: (Message) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Failures go to UploadFailAction holding this instance; on success the message is saved
        // before success is posted.
        MessageManager.sendMessage(message, UploadFailAction(this), {
            it.save()
            ThreadUtils.post {
                success(it)
            }
        })
    }
}
