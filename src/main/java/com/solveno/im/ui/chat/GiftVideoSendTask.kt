/*
 * Runs a gift video send as one blocking task. It passes this task and a two-count latch to
 * GiftThumbListener for the video's local thumbnail, and uploads the video file at the same time.
 * Only the video upload's outcome decides whether doUpload runs after the wait.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.FileUploader
import com.solveno.im.data.UploadType
import com.solveno.im.data.model.Message
import com.solveno.im.utils.ThreadUtils
import com.universalvideoview.MediaFileDownloader
import java.util.concurrent.CountDownLatch

/**
 * 礼物发送任务
 */
class GiftVideoSendTask(val message:Message,val fail: (Exception) -> Unit,val doUpload:()->Unit) : Runnable{
    /**
     * Only the video upload callback sets this.
     */
    var uploadFailed = false
    override fun run() {
        val countlatch = CountDownLatch(2)
        MediaFileDownloader.getLocalFileThumbnai(message.video.url, GiftThumbListener(this, countlatch))
        FileUploader.upload(UploadType.UPLOAD_VIDEO,message.video.url){
            if(it.isNullOrEmpty()){
                uploadFailed = true
                countlatch.countDown()
                ThreadUtils.post {
                    fail(IllegalArgumentException("上传视频失败"))
                }
            }else{
                message.video.url = it
                message.save()
                countlatch.countDown()
            }
        }
        // Blocks until the latch reaches zero, so run must not be on the UI thread; this waits
        // with no timeout.
        countlatch.await()
        if (!uploadFailed) doUpload()
    }
}
