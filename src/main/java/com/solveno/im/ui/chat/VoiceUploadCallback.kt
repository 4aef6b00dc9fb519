/*
 * Handles a voice upload result. An empty URL posts a failure; otherwise the message gets the URL
 * and doUpload runs, and the message is not saved here.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.model.Message
import com.solveno.im.utils.ThreadUtils

class VoiceUploadCallback(val fail: (Exception) -> Unit,val message: Message,val doUpload: () -> Unit): (String) -> Unit {
    override fun invoke(url: String) {
        if (url.isNullOrEmpty()) {
            ThreadUtils.post {
                fail(IllegalArgumentException("上传语音失败"))
            }
        }else{
            message.voice.url = url
            doUpload()
        }
    }
}
