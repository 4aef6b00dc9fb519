/*
 * Glide listener for the avatar bitmap: once the bitmap loads, it passes the bitmap with a user
 * payload to QRCodeUtils to get a QR code image file. That file is shown in the view's qrCode
 * image, and the view's save button is wired to copy the file to the gallery. The view must
 * contain both R.id.qrCode and R.id.save.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solveno.im.R
import com.solveno.im.ui.qrcode.QRCodeUtils
import com.solveno.im.ui.user.UserCache

class QrCodeLoadListener(private val context: Activity,
                         private val view: View) : RequestListener<Bitmap> {
    /**
     * Returning false leaves the failure to Glide's normal handling, so no QR code is built.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onResourceReady(resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        // The payload joins the cached user id and the current time in milliseconds, so each load
        // encodes different content.
        QRCodeUtils.getQRCode("id=${UserCache.getUserId()}&date=${System.currentTimeMillis()}", resource,
                object : QRCodeUtils.QRCodeCallback {
                    override fun onFindQRCode(content: String?, qrCodeFilePath: String?) {
                        val qrPath = "file://$qrCodeFilePath"
                        ImageUtils.normal(context, qrPath, view.findViewById<ImageView>(R.id.qrCode))
                        // Attached only after the QR file exists, so save cannot fire before there
                        // is something to copy.
                        view.findViewById<View>(R.id.save).setOnClickListener {
                            qrCodeFilePath?.let { path ->
                                ImageUtils.saveImageToGallery(context, path)
                            }
                        }
                    }
                })
        // Returning false lets Glide still deliver the bitmap to its target as usual.
        return false
    }
}
