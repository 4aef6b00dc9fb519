/*
 * Loads the device's image media on the image-picker library's executor and keeps the files of the
 * first folder returned in a shared list.
 */
package com.solveno.im.ui.widget

import android.content.Context

import com.solveno.im.utils.ThreadUtils
import com.lcw.library.imagepicker.data.MediaFile
import com.lcw.library.imagepicker.data.MediaFolder
import com.lcw.library.imagepicker.executors.CommonExecutor
import com.lcw.library.imagepicker.listener.MediaLoadCallback
import com.lcw.library.imagepicker.task.MediaLoadTask

object ImageMediaHelper {
    val imageMediaList = arrayListOf<MediaFile>()

    val currentImageMediaList: List<MediaFile>
        get() = imageMediaList

    fun loadImageMediaList(context: Context, callback: MediaLoadCallback) {
        val mediaLoadTask = MediaLoadTask(context, object : MediaLoadCallback {
            override fun loadMediaSuccess(mediaFolderList: MutableList<MediaFolder>) {
                // An empty folder list leaves the cache unchanged and never calls back.
                if (mediaFolderList.size > 0) {
                    imageMediaList.clear()
                    // Only the first folder's files are cached, but the caller still receives the
                    // full folder list.
                    imageMediaList.addAll(mediaFolderList[0].mediaFileList)
                    // The cache is already filled when the caller's callback runs through
                    // ThreadUtils.post.
                    ThreadUtils.post {
                        callback.loadMediaSuccess(mediaFolderList)
                    }
                }
            }
        })
        CommonExecutor.getInstance().execute(mediaLoadTask)
    }
}
