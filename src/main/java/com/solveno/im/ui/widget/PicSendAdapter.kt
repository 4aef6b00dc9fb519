/*
 * Lists the media held in the image picker's SelectionManager selection and opens any item in a
 * full-screen PhotoViewer. The adapter reads allMediaSelectPaths from the singleton on every count
 * and bind, so the list shows selection changes only after the adapter is notified. Each ImageVH
 * loads its thumbnail and, on tap, rebuilds a viewer list from the whole selection in the same
 * order, so the adapter position is also the viewer's starting page.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solveno.im.R
import com.solveno.im.utils.DownVideo
import com.lcw.library.imagepicker.data.MediaFile
import com.lcw.library.imagepicker.manager.SelectionManager
import com.wanglu.photoviewerlibrary.MediaContent
import com.wanglu.photoviewerlibrary.PhotoViewer

class PicSendAdapter() : RecyclerView.Adapter<PicSendAdapter.Companion.ImageVH>() {

    companion object {
        /**
         * Holds the ImageView of one send_pic_list_item row; the view's context must be an
         * AppCompatActivity, because update casts it to Activity and to AppCompatActivity.
         */
        class ImageVH(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.image)

            fun update(position: Int, mediaFile: MediaFile, allMediaSelectPaths: ArrayList<MediaFile>) {
                ImageUtils.normal(image.context as Activity, mediaFile.path, image)
                image.setOnClickListener {
                    val list = ArrayList<MediaContent>()
                    allMediaSelectPaths.forEach {
                        if (it.mime.contains("video")) {
                            list.add(MediaContent(MediaContent.TYPE_VIDEO, it.path, "file://" + it.path))
                        } else
                            list.add(MediaContent(MediaContent.TYPE_IMAGE, it.path))
                    }
                    val viewer = PhotoViewer.setClickSingleImg(
                        MediaContent(
                            MediaContent.TYPE_IMAGE,
                            mediaFile.path
                        ), image
                    )
                        .setData(list).setFrom(PhotoViewer.FROM_LOCAL).setCurrentPage(position)
                        .setDownInterface(object : PhotoViewer.DownViewInterface {
                            override fun down(url: String, type: Int) {
                                // Any type other than TYPE_IMAGE goes to the video download.
                                if (type == MediaContent.TYPE_IMAGE) DownVideo.downLoadImage(image.context, url) else
                                    DownVideo.downLoadVideo(image.context, url)
                            }
                        })
                        .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                            override fun show(iv: ImageView, bitmap: Bitmap) {
                                Glide.with(iv.context).load(bitmap).into(iv)
                            }

                            override fun show(iv: ImageView, url: String) {
                                Glide.with(iv.context).load(url).into(iv)
                            }
                        })


                    viewer.start(image.context as AppCompatActivity)
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageVH {
        return ImageVH(
            LayoutInflater.from(parent.context).inflate(R.layout.send_pic_list_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return SelectionManager.getInstance().allMediaSelectPaths.size
    }

    override fun onBindViewHolder(holder: ImageVH, position: Int) {
        val file = SelectionManager.getInstance().allMediaSelectPaths[position]
        val allMediaSelectPaths = SelectionManager.getInstance().allMediaSelectPaths
        holder.update(position, file, allMediaSelectPaths)
    }
}
