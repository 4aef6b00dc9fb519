/*
 * Picks one picture and turns its QR content into navigation: onCreate opens a chooser of gallery
 * pickers plus the camera, onActivityResult gets a bitmap, decode reads it with ZXing, and
 * onDecoded routes the text. Once the picked picture is handled the screen finishes, either
 * directly or inside the user lookup callbacks, after a toast when nothing could be read.
 */
package com.solveno.im.ui.qrcode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.friends.FriendDetailActivityV2
import com.solveno.im.ui.friends.MyDetailActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.ThreadUtils
import com.solveno.im.utils.ToastUtils

/**
 * Scans a QR code from a picture: the gallery, or a photo from the system camera app (its
 * thumbnail). A user's code ("id=<uid>&date=<time>", see QrCodeLoadListener) opens that user's page
 * (one's own code opens one's homepage); a web address opens in the browser.
 */
class DecoderActivity : BaseActivity() {

    companion object {
        private const val REQUEST_PICTURE = 1
        private const val MAX_SIDE = 1024
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the chooser launched earlier is still the one whose result arrives, so
        // it is not opened a second time.
        if (savedInstanceState != null) {
            return
        }
        val pick = Intent(Intent.ACTION_PICK)
            .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        val chooser = Intent.createChooser(pick, "扫一扫")
            .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(Intent(MediaStore.ACTION_IMAGE_CAPTURE)))
        startActivityForResult(chooser, REQUEST_PICTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICTURE) {
            return
        }
        // Backing out of the chooser or the camera leaves nothing to decode.
        if (resultCode != Activity.RESULT_OK || data == null) {
            finish()
            return
        }
        // Gallery results carry a content Uri; the camera result has none and carries the Bitmap
        // under the "data" extra, which is also tried when the Uri can't be loaded.
        val bitmap = data.data?.let { loadBitmap(it) } ?: data.extras?.get("data") as Bitmap?
        val text = bitmap?.let { decode(it) }
        if (text == null) {
            ToastUtils.showTast("未识别到二维码")
            finish()
            return
        }
        onDecoded(text)
    }

    private fun loadBitmap(uri: Uri): Bitmap? {
        // The bytes are read once so they can be decoded twice: first for size only, then for
        // pixels.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        // Doubles the sample until both sides fit in MAX_SIDE, e.g. 4000×3000 tries 2 (2000×1500),
        // then 4 (1000×750) and stops at 4.
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }

    private fun decode(bitmap: Bitmap): String? {
        // One ARGB int per pixel, row by row, the layout RGBLuminanceSource expects.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // TRY_HARDER trades speed for finding codes in photos where they are small or skewed.
        val hints = mapOf(DecodeHintType.TRY_HARDER to true, DecodeHintType.CHARACTER_SET to "UTF-8")
        return try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), hints).text
        } catch (e: ReaderException) {
            // No code found and a code that fails to decode both end as null, which
            // onActivityResult reports as nothing recognised.
            null
        }
    }

    private fun onDecoded(text: String) {
        // Reads "id" from &-separated key=value pairs, e.g. "id=42&date=…" gives 42; limit 2 keeps
        // any further = inside the value, and a missing or non-numeric id gives null.
        val uid = text.split("&").map { it.split("=", limit = 2) }
            .firstOrNull { it.size == 2 && it[0] == "id" }?.get(1)?.toLongOrNull()
        when {
            uid != null && UserCache.isMe(uid) -> {
                startActivity(Intent(this, MyDetailActivity::class.java))
                finish()
            }
            // Not the current user: the user is looked up and saved, and the profile opens flagged
            // by whether they are outside the friend list; screen work is posted through
            // ThreadUtils.
            uid != null -> FriendManager.getUserInfoLocalOrServer(uid, { friend ->
                // The profile screen reads the user back from local storage.
                friend.save()
                ThreadUtils.post {
                    FriendDetailActivityV2.startFrom(this, friend, !FriendManager.isMyAllFriend(uid))
                    finish()
                }
            }, {
                ThreadUtils.post {
                    ToastUtils.showTast("未找到该用户")
                    finish()
                }
            })
            // Only text without a numeric id gets here; http and https addresses go to whatever
            // app handles ACTION_VIEW.
            text.startsWith("http://") || text.startsWith("https://") -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(text)))
                finish()
            }
            else -> {
                // Any other text is shown as it is.
                ToastUtils.showTast(text)
                finish()
            }
        }
    }
}
