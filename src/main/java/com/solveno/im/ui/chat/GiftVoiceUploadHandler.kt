/*
 * Stores the uploaded voice URL on the message without saving it, then runs doUpload.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.model.Message
import com.solveno.im.utils.ThreadUtils

//语音上传
class GiftVoiceUploadHandler(private val fail: (Throwable) -> Unit, private val message: Message,
                             private val doUpload: () -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        // An empty result means the upload failed, so fail is posted through ThreadUtils and
        // doUpload is skipped.
        if (it.isEmpty()) {
            ThreadUtils.post {
                fail(IllegalArgumentException("上传语音失败"))
            }
            return
        }

        message.voice.url = it
        doUpload()
    }
}
