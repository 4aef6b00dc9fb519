/*
 * Loads images into ImageViews through Glide, and saves bitmaps or image files as JPEGs in a
 * folder on external storage. The circle loaders share avatarOptions, so avatars are cropped to a
 * circle and show the default avatar drawable while loading or on error. The bordered variants add
 * a CircleCorpWithBorder transform and turn off the crossfade, while the normal loaders apply no
 * options. The save functions run on a GlobalScope coroutine and report their outcome through
 * ToastUtils calls handed to ThreadUtils.post. The fit-width loaders reset the view's height from
 * the loaded drawable's aspect ratio inside a request listener.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.solveno.im.R
import com.solveno.im.utils.ThreadUtils
import com.solveno.im.utils.ToastUtils
import com.netease.nim.uikit.common.media.imagepicker.loader.ToolView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ImageUtils {

    /**
     * The same default drawable covers both the pending and the failed state, so a broken URL
     * still shows an avatar.
     */
    val avatarOptions = RequestOptions()
        .circleCrop()
        .placeholder(R.drawable.avatar_default)
        .error(R.drawable.avatar_default)


    /**
     * Returns without loading when either argument is null, leaving whatever the view already
     * shows.
     */
    fun circle(context: Context?, url: String?, imageview: ImageView) {
        if (context == null || url == null) return

        // Glide rejects requests started for a destroyed Activity, so an Activity context is
        // checked first. Other contexts load without the check.
        if (context is Activity) {
            if (!context.isDestroyed) {
                Glide.with(context)
                    .load(url)
                    .apply(avatarOptions)
                    .into(imageview)
            }
        } else {
            Glide.with(context)
                .load(url)
                .apply(avatarOptions)
                .into(imageview)
        }

    }
    /**
     * Same flow as the String overload, with a resource id as the model.
     */
    fun circle(context: Context?, url: Int?, imageview: ImageView) {
        if (context == null || url == null) return

        if (context is Activity) {
            if (!context.isDestroyed) {
                Glide.with(context)
                    .load(url)
                    .apply(avatarOptions)
                    .into(imageview)
            }
        } else {
            Glide.with(context)
                .load(url)
                .apply(avatarOptions)
                .into(imageview)
        }

    }

    /**
     * Takes the context from the view and passes a null url straight to Glide instead of returning
     * early, so the error drawable from avatarOptions is shown.
     */
    fun circle(url: String?, imageview: ImageView) {
        Glide.with(imageview.context)
            .load(url)
            .apply(avatarOptions)
            .into(imageview)
    }
    fun circle(url: Int?, imageview: ImageView) {
        Glide.with(imageview.context)
            .load(url)
            .apply(avatarOptions)
            .into(imageview)
    }

    /**
     * The border transform is built from the caller's width and color and applied after
     * avatarOptions. dontAnimate makes the result replace the placeholder without a crossfade.
     */
    fun circle(context: Context?, url: String?, borderWidth: Int, borderColor: Int, imageview: ImageView) {
        if (context == null || url == null)
            return
        if (context is Activity) {
            if (!context.isDestroyed) {
                Glide.with(context)
                    .load(url)
                    .apply(avatarOptions)
                    .transform(CircleCorpWithBorder(context, borderWidth, borderColor))
                    .dontAnimate()
                    .into(imageview)
            }
        } else {
            Glide.with(context)
                .load(url)
                .apply(avatarOptions)
                .transform(CircleCorpWithBorder(context, borderWidth, borderColor))
                .dontAnimate()
                .into(imageview)
        }

    }

    /**
     * Uses a fixed border of width 1 with the color parsed from "#ffffff", plus the same null and
     * destroyed-Activity checks as circle.
     */
    fun circleNormalBorder(context: Context?, url: String?, imageview: ImageView) {
        if (context == null || url == null) return

        if (context is Activity) {
            if (!context.isDestroyed) {
                Glide.with(context)
                    .load(url)
                    .apply(avatarOptions)
                    .transform(CircleCorpWithBorder(context, 1, Color.parseColor("#ffffff")))
                    .dontAnimate()
                    .into(imageview)
            }
        } else {
            Glide.with(context)
                .load(url)
                .apply(avatarOptions)
                .transform(CircleCorpWithBorder(context, 1, Color.parseColor("#ffffff")))
                .dontAnimate()
                .into(imageview)
        }
    }

    /**
     * Takes a non-null context and skips the destroyed check. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse, such as "#12".
     */
    fun circleNormalBorder(context: Context, url: String?, imageview: ImageView,
                           borderWidth: Int,color :String) {
        Glide.with(context)
            .load(url)
            .apply(avatarOptions)
            .transform(CircleCorpWithBorder(context, borderWidth, Color.parseColor(color)))
            .dontAnimate()
            .into(imageview)

    }

    /**
     * Resource-id form of the white, width-1 border loader.
     */
    fun circleNormalBorder(context: Context?, url: Int?, imageview: ImageView) {
        if (context == null || url == null) return

        if (context is Activity) {
            if (!context.isDestroyed) {
                Glide.with(context)
                    .load(url)
                    .apply(avatarOptions)
                    .transform(CircleCorpWithBorder(context, 1, Color.parseColor("#ffffff")))
                    .dontAnimate()
                    .into(imageview)
            }
        } else {
            Glide.with(context)
                .load(url)
                .apply(avatarOptions)
                .transform(CircleCorpWithBorder(context, 1, Color.parseColor("#ffffff")))
                .dontAnimate()
                .into(imageview)
        }
    }

    /**
     * Returns false when nothing was started and true once the request is handed to Glide. True
     * does not mean the image has loaded.
     */
    fun circle(context: Context?, url: Uri?, imageview: ImageView) :Boolean {
        if (context == null || url == null) return false

        Glide.with(context)
            .load(url)
            .apply(avatarOptions)
            .dontAnimate()
            .into(imageview)
        return true
    }
    /**
     * The normal loaders use Glide's defaults with no request options and return the same
     * false/true result as the Uri circle loader.
     */
    fun normal(context: Activity?, url: Uri?, imageview: ImageView) :Boolean {
        if (context == null || url == null ) return false

        Glide.with(context)
            .load(url)
            .into(imageview)
        return true
    }
    fun normal(context: Activity?, url: String?, imageview: ImageView) :Boolean {
        if (context == null || url == null ) return false

        Glide.with(context)
            .load(url)
            .into(imageview)
        return true
    }
    fun normal(context: Activity?, url: Int?, imageview: ImageView) :Boolean {
        if (context == null || url == null ) return false

        Glide.with(context)
            .load(url)
            .into(imageview)
        return true
    }

    //获取图片大小
    fun getFileSize(filePath: String) =File(filePath).length()


    /**
     * 保存图片到本地(协程)
     */
    fun saveImageToGallery(context: Context, bmpFile: Bitmap) {
        // Compression and the file write happen inside the launched coroutine, so the function
        // returns before the file exists.
        GlobalScope.launch {
            // The target folder sits directly under the external storage root. mkdir creates only
            // that last level, and its result is not checked.
            val file = File(Environment.getExternalStorageDirectory().absolutePath + File.separator + "huijichat")
            val fName: String
            if (!file.exists()) {
                file.mkdir()
            }
            // 文件
            fName = "${System.currentTimeMillis()}.jpg"
            // The file name is the current time in milliseconds followed by .jpg.
            val file1 = File(file, fName)
            try {
                val fout = FileOutputStream(file1)
                // Encodes as JPEG at quality 60, so the output is lossy and any transparency in
                // the bitmap is dropped.
                bmpFile.compress(Bitmap.CompressFormat.JPEG, 60, fout)
                fout.flush()
                fout.close()
                // 最后通知图库更新
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1)))
                // On success the toast shows the absolute path of the written file. The toast is
                // passed to ThreadUtils.post rather than shown directly from the coroutine.
                ThreadUtils.post(Runnable {
                    ToastUtils.showTast("已保存至：${file1.absoluteFile}")
                })

            } catch (e: IOException) {
                // Only IOException is caught here. The failure toast is posted the same way as the
                // success one.
                e.printStackTrace()
                ThreadUtils.post(Runnable {
                    ToastUtils.showTast("保存失败")
                })
            }
        }

    }
    /**
     * In this overload bmpFile is a file path: it is decoded with BitmapFactory, then re-encoded
     * as JPEG at the same quality into the same folder.
     */
    fun saveImageToGallery(context: Context, bmpFile: String) {
        GlobalScope.launch {
            val file = File(Environment.getExternalStorageDirectory().absolutePath + File.separator + "huijichat")
            val fName: String
            if (!file.exists()) {
                file.mkdir()
            }
            // 文件
            fName = "${System.currentTimeMillis()}.jpg"

            val file1 = File(file, fName)
            try {
                // 无法解码的文件直接放弃保存
                val bmp = BitmapFactory.decodeFile(bmpFile) ?: return@launch
                // Runs only after a successful decode. When decoding fails, the coroutine ends
                // without any toast, although the folder may already have been created.
                val out =FileOutputStream(file1)
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, out)
                out.flush()
                out.close()
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1)))
                ThreadUtils.post(Runnable {
                    ToastUtils.showTast("已保存至：${file1.absoluteFile}")
                })

            } catch (e: IOException) {
                e.printStackTrace()
                ThreadUtils.post(Runnable {
                    ToastUtils.showTast("保存失败")
                })
            }
        }
    }

    /**
     * Both context and imageView must be non-null. The !! on context throws before any request
     * starts, and the one on imageView throws at into.
     */
    fun loadPicsFitWidth(context: Context?, imageUrl:Int, imageView: ImageView?){
        // skipMemoryCache makes each call bypass Glide's memory cache. The corners are rounded by
        // 1dp, converted to pixels through ToolView.dp2px.
        val builder = Glide.with(context!!)
            .load(imageUrl)
            .skipMemoryCache(true)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(ToolView.dp2px(context, 1f))))
            .listener(object : RequestListener<Drawable> {
                // Runs when the drawable is ready, before Glide sets it on the target. It rewrites
                // the view's height so the image keeps its aspect ratio at the view's current
                // width.
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    if (imageView == null) {
                        return false
                    }
                    // FIT_XY stretches the drawable to fill the view, which keeps the true aspect
                    // ratio once the height below has been applied.
                    if (imageView.scaleType != ImageView.ScaleType.FIT_XY) {
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                    }
                    // Worked example: a width of 300 with padding 10 on each side gives vw 280. A
                    // 560x400 drawable then gives scale 0.5 and vh 200, and with no vertical
                    // padding the height becomes 200. If the view has not been laid out yet, its
                    // width is 0 and the height ends up as just the vertical padding.
                    val vw = imageView.width - imageView.paddingLeft - imageView.paddingRight
                    val scale = vw.toFloat() / resource.intrinsicWidth.toFloat()
                    val vh = Math.round(resource.intrinsicHeight * scale)
                    val params = imageView.layoutParams
                    params.height = vh + imageView.paddingTop + imageView.paddingBottom
                    imageView.layoutParams = params
                    // Returning false lets Glide go on to place the drawable into the view itself.
                    return false
                }

                // Failures are not handled here. Returning false leaves Glide's normal failure
                // handling to the target.
                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean) = false
            })
        builder.into(imageView!!);
    }

    /**
     * Same as the resource-id version but with a String model; the listener logic is identical.
     */
    fun loadPicsFitWidth(context: Context?, imageUrl:String, imageView: ImageView?){
        val builder = Glide.with(context!!)
            .load(imageUrl)
            .skipMemoryCache(true)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(ToolView.dp2px(context, 1f))))
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    if (imageView == null) {
                        return false
                    }
                    if (imageView.scaleType != ImageView.ScaleType.FIT_XY) {
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                    }
                    val vw = imageView.width - imageView.paddingLeft - imageView.paddingRight
                    val scale = vw.toFloat() / resource.intrinsicWidth.toFloat()
                    val vh = Math.round(resource.intrinsicHeight * scale)
                    val params = imageView.layoutParams
                    params.height = vh + imageView.paddingTop + imageView.paddingBottom
                    imageView.layoutParams = params
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean) = false
            })
        builder.into(imageView!!);
    }
}
