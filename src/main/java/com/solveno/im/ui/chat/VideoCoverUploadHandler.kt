/*
 * Saves an uploaded video cover URL on the message and counts down the shared latch.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.model.Message
import com.solveno.im.utils.ThreadUtils
import java.util.concurrent.CountDownLatch

//视频封面上传
class VideoCoverUploadHandler(private val message: Message, private val fail: (Throwable) -> Unit,
                              private val latch: CountDownLatch) : (String) -> Unit {
    override fun invoke(it: String) {
        // An empty URL counts as failure; fail is posted and the method returns before countDown.
        if (it.isEmpty()) {
            ThreadUtils.post {
                fail(IllegalArgumentException("上传封面失败"))
            }
            return
        }
        message.video.cover = it
        message.save()

        latch.countDown()
    }
}
