package com.solveno.im.ui.chat

import com.universalvideoview.MediaFileDownloader
import java.util.concurrent.CountDownLatch

/**
 * Cover step of a gift video: the same work as CoverThumbListener for the task's message, with
 * failures reported through the task's fail, marked on the task and counted down on the latch.
 */
class GiftThumbListener(task: GiftVideoSendTask, latch: CountDownLatch) :
    MediaFileDownloader.OnMediaThumListener by CoverThumbListener(
        task.message,
        { task.uploadFailed = true; task.fail(it as? Exception ?: Exception(it)); latch.countDown() },
        latch
    )
