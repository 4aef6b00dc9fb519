/*
 * Uploads a video message's cover thumbnail and its video file in parallel. Each returned URL is
 * written into the message, which is then saved. doUpload runs only when both steps succeed. One
 * two-count latch is shared by the cover path and the video path, and each branch shown counts
 * down once, so await returns after both have finished. Any failure is recorded in a shared flag.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.FileUploader
import com.solveno.im.data.UploadType
import com.solveno.im.data.model.Message
import com.solveno.im.utils.ThreadUtils
import com.universalvideoview.MediaFileDownloader
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 发送视频
 */
class VideoSendTask(val message:Message,val fail: (Exception) -> Unit,val doUpload: () -> Unit):Runnable{

    /**
     * Cover and video upload at the same time; run blocks in await until both finish, so call it
     * off the UI thread.
     */
    override fun run() {
        //1 生成封面上传
        //2 上传视频
        val countlatch = CountDownLatch(2)
        // It is atomic because the two callbacks may set it from different threads, and run reads
        // it after await.
        val failed = AtomicBoolean(false)

        MediaFileDownloader.getLocalFileThumbnai(message.video.url,object :MediaFileDownloader.OnMediaThumListener{
            override fun onGetThumb(file: File?) {
                if (file!=null&&file.exists()){
                    FileUploader.upload(UploadType.UPLOAD_VIDEO,file.absolutePath){
                        if(it.isNullOrEmpty()){
                            ThreadUtils.post {
                                fail(IllegalArgumentException("上传封面失败"))
                            }
                            failed.set(true)
                            countlatch.countDown()
                        }else{
                            message.video.cover = it
                            message.save()
                            countlatch.countDown()
                        }
                    }
                }else{
                    // This fail is called directly, not posted, so it runs on whatever thread
                    // delivered the thumbnail.
                    fail(IllegalArgumentException("创建封面失败"))
                    failed.set(true)
                    countlatch.countDown()
                }
            }
        })

        FileUploader.upload(UploadType.UPLOAD_VIDEO,message.video.url){
            if(it.isNullOrEmpty()){
                ThreadUtils.post {
                    fail(IllegalArgumentException("上传视频失败"))
                }
                failed.set(true)
                countlatch.countDown()
            }else{
                message.video.url = it
                message.save()
                countlatch.countDown()
            }
        }
        countlatch.await()
        // A failing step has already called fail, so nothing more is sent here.
        if (!failed.get()) doUpload()
    }
}
