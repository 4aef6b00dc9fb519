package com.solveno.im.ui.chat

import com.solveno.im.data.model.Message
import com.solveno.im.data.pipeline.MessageManager
import com.solveno.im.utils.ThreadUtils

/**
 * Runs as a no-argument function; fail is public while success is private.
 */
class SendMessageUpload(
    val message: Message,
    val fail: (Exception) -> Unit,
    private val success: (Message) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Failures go to MessageUploadFailHandler holding this instance; on success the message is saved
        // before success is posted.
        MessageManager.sendMessage(message, MessageUploadFailHandler(this), {
            it.save()
            ThreadUtils.post {
                success(it)
            }
        })
    }
}
