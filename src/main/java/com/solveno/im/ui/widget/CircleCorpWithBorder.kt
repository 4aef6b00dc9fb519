package com.solveno.im.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation: crops the image to a centred circle and rings it with a border of
 * borderWidth dp in borderColor.
 */
class CircleCorpWithBorder(context: Context, borderWidth: Int, private val borderColor: Int) : BitmapTransformation() {

    private val borderPx = borderWidth * context.resources.displayMetrics.density

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val size = minOf(toTransform.width, toTransform.height)
        val x = (toTransform.width - size) / 2
        val y = (toTransform.height - size) / 2
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val radius = size / 2f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(Bitmap.createBitmap(toTransform, x, y, size, size), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawCircle(radius, radius, radius, paint)
        if (borderPx > 0) {
            val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                color = borderColor
                strokeWidth = borderPx
            }
            canvas.drawCircle(radius, radius, radius - borderPx / 2, borderPaint)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID-$borderPx-$borderColor".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is CircleCorpWithBorder && other.borderPx == borderPx && other.borderColor == borderColor

    override fun hashCode(): Int = (ID.hashCode() * 31 + borderPx.hashCode()) * 31 + borderColor

    companion object {
        private const val ID = "com.solveno.im.ui.widget.CircleCorpWithBorder"
    }
}
