/*
 * Handles a generated video thumbnail: a null file or one missing on disk is reported through
 * fail, otherwise it is uploaded and VideoCoverUploadHandler saves the cover on the message and
 * counts down the shared latch.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.FileUploader
import com.solveno.im.data.UploadType
import com.solveno.im.data.model.Message
import com.universalvideoview.MediaFileDownloader
import java.io.File
import java.util.concurrent.CountDownLatch

class CoverThumbListener(private val message: Message,
                         private val fail: (Throwable) -> Unit,
                         private val latch: CountDownLatch) : MediaFileDownloader.OnMediaThumListener {
    override fun onGetThumb(file: File?) {
        if (file?.exists() != true) {
            fail(IllegalArgumentException("创建封面失败"))
        } else {
            //封面创建完成，上传
            FileUploader.upload(UploadType.UPLOAD_VIDEO, file.absolutePath, VideoCoverUploadHandler(message, fail, latch))
        }
    }

}
