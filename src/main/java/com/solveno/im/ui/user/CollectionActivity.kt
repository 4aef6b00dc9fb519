/*
 * Loads the collection in one request and shows it as a three-column grid of square thumbnails.
 * The reply's storeLst entries are parsed into MediaContent in items, which the adapter reads
 * directly; notifyDataSetChanged redraws after each load. Tapping a cell hands that item to
 * PhotoViewer, which loads what it shows through Glide.
 */
package com.solveno.im.ui.user

import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solveno.im.GetNoticeMessageRequest
import com.solveno.im.StoreLst
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.utils.ToastUtils
import com.wanglu.photoviewerlibrary.MediaContent
import com.wanglu.photoviewerlibrary.PhotoViewer

/**
 * My collection: the pictures and videos collected from the photo viewers (stored on the server
 * as <img url="…"/> or <video url="…" thumb-pic="…"/>), as a grid; a tap opens the item.
 */
class CollectionActivity : BaseActivity() {

    /**
     * The adapter reads this list directly and keeps no copy, so every change must be followed by
     * a notify call.
     */
    private val items = mutableListOf<MediaContent>()
    private val adapter = CollectionAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
        setContentView(list)
        userService().getStoreContentLst(GetNoticeMessageRequest(PAGE_SIZE))
            .compose(mainCompose())
            .subscribe(HTTPCallback({ result ->
                items.clear()
                // Entries parse can't read are dropped; a null body leaves the grid empty and
                // shows the empty-collection toast.
                result.body()?.storeLst?.mapNotNullTo(items) { parse(it) }
                adapter.notifyDataSetChanged()
                if (items.isEmpty()) ToastUtils.showTast("暂无收藏")
            }, {
                ToastUtils.showTast("获取收藏失败：${it.message}")
            }))
    }

    private fun parse(store: StoreLst): MediaContent? {
        // An entry without a url attribute is skipped.
        val url = attribute(store.content, "url") ?: return null
        // Only a "<video" prefix makes a video, e.g. <video url="a.mp4" thumb-pic="b.jpg"/> gives
        // a video of a.mp4 with thumb b.jpg; any other tag with a url counts as an image.
        return if (store.content.startsWith("<video")) {
            MediaContent(MediaContent.TYPE_VIDEO, url, attribute(store.content, "thumb-pic"))
        } else {
            MediaContent(MediaContent.TYPE_IMAGE, url)
        }
    }

    /**
     * Returns the quoted value after name= from the first match only; a missing attribute gives
     * null.
     */
    private fun attribute(content: String, name: String): String? =
        Regex("$name=\"([^\"]*)\"").find(content)?.groupValues?.get(1)

    private inner class CollectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each cell is a third of the screen width, so three square cells fill a row of the
            // 3-column grid.
            val size = parent.resources.displayMetrics.widthPixels / 3
            val image = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val image = holder.itemView as ImageView
            Glide.with(image).load(item.coverUrl).into(image)
            // Set on every bind so the listener holds the item now at this position.
            image.setOnClickListener { view ->
                PhotoViewer.setClickSingleImg(item, view)
                    .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                        // The viewer leaves image loading to this callback, by url or by bitmap.
                        override fun show(iv: ImageView, url: String) {
                            Glide.with(iv.context).load(url).into(iv)
                        }

                        override fun show(iv: ImageView, bitMap: Bitmap) {
                            Glide.with(iv.context).load(bitMap).into(iv)
                        }
                    })
                    .start(this@CollectionActivity)
            }
        }
    }

    companion object {
        /**
         * The one request sends this value; no later pages are asked for.
         */
        private const val PAGE_SIZE = 200L
    }
}
