package com.solveno.im.ui.image

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lcw.library.imagepicker.utils.ImageLoader
import com.solveno.im.R
import com.solveno.im.SolvenoApplication

/**
 * Glide 图片加载, 给图片选择器用
 */
object GlideLoader : ImageLoader {

    private var gridOptions = RequestOptions()
    private var previewOptions = RequestOptions()

    /**
     * Builds the request options once: thumbnails are centre-cropped with a placeholder, previews
     * keep the whole picture.
     */
    fun init() {
        gridOptions = RequestOptions().centerCrop().placeholder(R.drawable.avatar_default)
        previewOptions = RequestOptions().fitCenter()
    }

    override fun loadImage(imageView: ImageView, imagePath: String) {
        Glide.with(imageView.context).load(imagePath).apply(gridOptions).into(imageView)
    }

    override fun loadPreImage(imageView: ImageView, imagePath: String) {
        Glide.with(imageView.context).load(imagePath).apply(previewOptions).into(imageView)
    }

    override fun clearMemoryCache() {
        Glide.get(SolvenoApplication.getContext()).clearMemory()
    }
}
