package com.solveno.im.ui.image

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lcw.library.imagepicker.utils.ImageLoader
import com.solveno.im.R

/**
 * Glide 图片加载, 给图片选择器用
 */
object GlideLoader : ImageLoader {

    private var options = RequestOptions()

    /**
     * Builds the request options once: pictures in the picker are centre-cropped and show the
     * default picture while loading.
     */
    fun init() {
        options = RequestOptions().centerCrop().placeholder(R.drawable.avatar_default)
    }

    override fun loadImage(imageView: ImageView, imagePath: String) {
        Glide.with(imageView.context).load(imagePath).apply(options).into(imageView)
    }
}
