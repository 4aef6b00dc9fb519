/*
 * Keeps the setup of one viewing in a singleton. setClickSingleImg resets every field, and the
 * other setters fill them. start copies the fields into locals and clears the list, the clicked
 * item and the three interfaces, then builds a full-screen dialog. The dialog holds a ViewPager
 * whose adapter builds a page per item on demand, a page counter at the top and an end-aligned
 * button bar at the bottom. Pictures and cover frames are drawn only through the show interface,
 * and the save and collect actions hand the current page's item to the caller's interfaces.
 */
package com.wanglu.photoviewerlibrary

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.universalvideoview.VideoFather
import java.io.File

/**
 * Full-screen viewer of pictures and videos (views built in code). Set it up with the fluent setters,
 * then [start]: swipe between the items, tap a picture to close, start a video with its button. Items opened
 * from the network ([setFrom] 0) get save and collect buttons; local ones (1) do not.
 */
object PhotoViewer {

    interface DownViewInterface {
        fun down(url: String, type: Int)
    }

    interface ShowImageViewInterface {
        fun show(iv: ImageView, url: String)
        fun show(iv: ImageView, bitmap: Bitmap)
    }

    interface CollectionViewInterface {
        fun collection(content: MediaContent)
    }

    const val FROM_NETWORK = 0
    const val FROM_LOCAL = 1

    /**
     * Shared by every caller, so a chain that does not begin with setClickSingleImg inherits what
     * the last setup left.
     */
    private var clicked: MediaContent? = null
    private var data: List<MediaContent> = emptyList()
    private var currentPage = 0
    private var from = FROM_NETWORK
    private var downInterface: DownViewInterface? = null
    private var showInterface: ShowImageViewInterface? = null
    private var collectionInterface: CollectionViewInterface? = null

    /** Starts a new setup with the tapped item (shown alone unless [setData] gives the list). */
    fun setClickSingleImg(content: MediaContent, view: View): PhotoViewer {
        clicked = content
        // Clears the rest too, including currentPage and from, which start() leaves in place.
        data = emptyList()
        currentPage = 0
        from = FROM_NETWORK
        downInterface = null
        showInterface = null
        collectionInterface = null
        return this
    }

    fun setData(data: List<MediaContent>): PhotoViewer {
        // A copy, so later changes to the caller's list do not reach an open viewer.
        this.data = ArrayList(data)
        return this
    }

    fun setCurrentPage(page: Int): PhotoViewer {
        currentPage = page
        return this
    }

    fun setFrom(from: Int): PhotoViewer {
        this.from = from
        return this
    }

    fun setDownInterface(i: DownViewInterface): PhotoViewer {
        downInterface = i
        return this
    }

    fun setShowImageViewInterface(i: ShowImageViewInterface): PhotoViewer {
        showInterface = i
        return this
    }

    fun setCollectionViewInterface(i: CollectionViewInterface): PhotoViewer {
        collectionInterface = i
        return this
    }

    fun start(activity: AppCompatActivity) {
        // A list wins over the single item; with neither, listOfNotNull gives an empty list and
        // nothing is shown.
        val items = if (data.isNotEmpty()) data else listOfNotNull(clicked)
        val show = showInterface
        val down = downInterface
        val collect = collectionInterface
        val local = from == FROM_LOCAL
        // Cleared before the empty check, so even a start that shows nothing drops the references;
        // the listeners below use the locals.
        clicked = null
        data = emptyList()
        downInterface = null
        showInterface = null
        collectionInterface = null
        if (items.isEmpty()) return
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val root = FrameLayout(activity)
        root.setBackgroundColor(Color.BLACK)
        val pager = ViewPager(activity)
        root.addView(pager, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val indicator = TextView(activity).apply { setTextColor(Color.WHITE) }
        root.addView(indicator, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply { topMargin = Utils.dp2px(activity, 24) })
        val bar = LinearLayout(activity).apply { gravity = Gravity.END }
        root.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        val padding = Utils.dp2px(activity, 16)
        fun button(text: String, onClick: () -> Unit) = TextView(activity).apply {
            this.text = text
            setTextColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
            setOnClickListener { onClick() }
            bar.addView(this)
        }
        // Both read pager.currentItem at tap time, so they act on the page being viewed; a missing
        // URL is passed as an empty string.
        if (!local && down != null) button("保存") { items[pager.currentItem].let { down.down(it.mediaUrl ?: "", it.TYPE) } }
        if (!local && collect != null) button("收藏") { collect.collection(items[pager.currentItem]) }

        pager.adapter = object : PagerAdapter() {
            override fun getCount() = items.size
            // instantiateItem returns the page view itself, so identity is the match and
            // destroyItem can remove it directly.
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val item = items[position]
                val page = FrameLayout(activity)
                if (item.TYPE == MediaContent.TYPE_VIDEO) {
                    // the chat's video view: its start button fetches the clip into the cache, then plays it
                    val video = VideoFather(activity)
                    video.bindVideoURL(item.mediaUrl ?: "")
                    val cover = item.coverUrl
                    // A cover URL is preferred; otherwise a frame is taken from the path when it
                    // names an existing local file. With no show interface, neither is drawn.
                    if (cover != null) show?.show(video.coverView, cover) else localFrame(item.mediaUrl ?: "")?.let { show?.show(video.coverView, it) }
                    page.addView(video, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
                } else {
                    val image = ImageView(activity).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
                    page.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    show?.show(image, item.mediaUrl ?: "")
                    // Only picture pages close on tap; video pages keep taps for their own
                    // controls.
                    page.setOnClickListener { dialog.dismiss() }
                }
                container.addView(page)
                return page
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Pages count from 1: position 0 of 3 shows "1/3".
                indicator.text = "${position + 1}/${items.size}"
            }
        })
        // items is not empty here, so the range is valid: a page of 7 with 3 items opens the last
        // one, and -1 opens the first.
        val first = currentPage.coerceIn(0, items.size - 1)
        pager.currentItem = first
        // Set here for the starting page rather than relying on the listener.
        indicator.text = "${first + 1}/${items.size}"
        dialog.setContentView(root)
        dialog.show()
    }

    /** A frame of a local video file, for videos without a cover picture. */
    @Suppress("DEPRECATION")
    private fun localFrame(path: String): Bitmap? =
        if (File(path).exists()) ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND) else null
}
