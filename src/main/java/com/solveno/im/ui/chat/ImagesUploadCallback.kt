/*
 * Maps each local image path in the message to its uploaded URL from the batch, saves the result,
 * then reports failure or continues to doUpload.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.model.Message

class ImagesUploadCallback(val message:Message,val fail :(Exception)->Unit,val doUpload:()->Unit):(Map<String, String>)->Unit{
    override fun invoke(bacth: Map<String, String>) {
        val newlist = arrayListOf<String>()
        var hasError = false
        message.images.forEach {
            if (bacth.containsKey(it)) {
                val imageurl:String = bacth[it]!!
                newlist.add(imageurl)
            } else {
                // A path with no entry keeps its local value, and any single miss fails the whole
                // send.
                hasError = true
                newlist.add(it)
            }
        }
        message.images = newlist
        //上传不全都保留了本地图片
        message.save()
        if (hasError) {
            fail(IllegalThreadStateException("上传失败"))
        }else{
            doUpload()
        }
    }
}
