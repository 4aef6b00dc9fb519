package com.solveno.im.ui.widget

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.solveno.im.ui.qrcode.QRCodeUtils
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.ThreadUtils

/**
 * The user's own QR code for the "my QR code" dialog: encodes "id=<uid>&date=<now>" (the form the
 * scanner reads) with the avatar in the middle, and hands back the bitmap (null if it could not
 * be made), the encoded text and the PNG file it was saved to, on the main thread.
 */
object QRCodeManager {

    fun getQr5(avatar: Bitmap, callback: (qrcode: Bitmap?, content: String?, path: String?) -> Unit) {
        val content = "id=${UserCache.getUserId()}&date=${System.currentTimeMillis()}"
        QRCodeUtils.getQRCode(content, avatar, object : QRCodeUtils.QRCodeCallback {
            override fun onFindQRCode(content: String?, qrCodeFilePath: String?) {
                val bitmap = qrCodeFilePath?.let { BitmapFactory.decodeFile(it) }
                ThreadUtils.post { callback(bitmap, content, qrCodeFilePath) }
            }
        })
    }
}
