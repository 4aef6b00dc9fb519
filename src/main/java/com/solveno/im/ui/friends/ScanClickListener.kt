package com.solveno.im.ui.friends

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.solveno.im.utils.DownVideo
import com.wanglu.photoviewerlibrary.MediaContent
import com.wanglu.photoviewerlibrary.PhotoViewer

/**
 * Tap on the avatar in the friend page header: shows the friend's avatar full screen, where it can
 * be downloaded.
 */
class ScanClickListener(private val activity: FriendDetailActivityV2) : View.OnClickListener {
    override fun onClick(view: View) {
        val mediaContent = MediaContent(MediaContent.TYPE_IMAGE, activity.friendModel?.headImg)
        PhotoViewer.setClickSingleImg(mediaContent, view)
            .setDownInterface(object : PhotoViewer.DownViewInterface {
                override fun down(url: String, type: Int) {
                    // Type 0 is saved as an image; any other type is saved as a video.
                    if (type == MediaContent.TYPE_IMAGE) {
                        DownVideo.downLoadImage(activity, url)
                    } else {
                        DownVideo.downLoadVideo(activity, url)
                    }
                }
            })
            .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                override fun show(iv: ImageView, url: String) {
                    Glide.with(iv.context).load(url).into(iv)
                }

                override fun show(iv: ImageView, bitMap: Bitmap) {
                    Glide.with(iv.context).load(bitMap).into(iv)
                }
            })
            .start(activity)
    }
}
