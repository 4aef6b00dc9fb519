/*
 * Replaces a message's image paths with uploaded URLs after a bulk image upload and saves the
 * message, then either reports failure or continues with doUpload.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.model.Message

/**
 * bulk图片上传完成后的处理
 */
class GiftImageUploadHandler(private val message: Message, private val fail: (Throwable) -> Unit,
                             private val doUpload: () -> Unit) : (Map<String, String>) -> Unit {
    override fun invoke(it: Map<String, String>) {
        //转换url地址，并且对上传失败的图片地址返回
        val urls: MutableList<String> = mutableListOf()
        var isFailed = false
        // Image order is kept, for example paths [a, b] with a map holding only a give [urlA, b]
        // and mark the upload failed.
        for (path in message.images) {
            if (it.containsKey(path)) {
                urls.add(it[path]!!)
            } else { //说明上传失败
                isFailed = true
                urls.add(path)
            }
        }
        message.images = urls
        message.save()

        if (isFailed) { //如果上传失败
            fail(IllegalThreadStateException("上传失败"))
        } else {
            doUpload()
        }
    }

}
