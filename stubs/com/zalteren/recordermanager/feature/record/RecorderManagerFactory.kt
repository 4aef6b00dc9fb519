// Stand-in for RecorderManager's (zalteren, not served) record request and result: the device's camera app
// shoots into a file of the app; a clip comes back as the video, a picture as the image file.
package com.zalteren.recordermanager.feature.record

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.zalteren.recordermanager.data.bean.RecordVideoRequestOption
import com.zalteren.recordermanager.data.bean.RecordVideoResultInfo
import java.io.File
import java.net.URLConnection

/**
 * Records a clip with the device's camera app (the shortest of the request's and the recorder's time
 * limits applies), asking it to write the clip into a file of the app, and turns the answer into a
 * [RecordVideoResultInfo].
 */
object RecorderManagerFactory {

    @SuppressLint("StaticFieldLeak")
    private var appContext: Context? = null
    /** The file the camera app is asked to write the clip to. */
    private var output: File? = null

    @JvmStatic
    fun getRecordVideoRequest() = RecordVideoRequest

    object RecordVideoRequest {
        fun startRecordVideo(activity: FragmentActivity, requestCode: Int, option: RecordVideoRequestOption) {
            appContext = activity.applicationContext
            val limits = listOf(option.maxDuration, option.recordVideoOption?.maxDuration ?: 0).filter { it > 0 }
            val dir = File(activity.getExternalFilesDir(null) ?: activity.filesDir, "record").apply { mkdirs() }
            val file = File(dir, "video_${System.currentTimeMillis()}.mp4").also { output = it }
            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
            limits.minOrNull()?.let { intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, it) }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /** The clip (or picture) in the named file, else the one the answer points at; null when there is none or it cannot be read. */
    @JvmStatic
    fun getRecordVideoResult(data: Intent): RecordVideoResultInfo? {
        val context = appContext ?: return null
        val file = output ?: return null
        return try {
            if (file.length() == 0L) {
                val uri = data.data ?: return null
                context.contentResolver.openInputStream(uri)?.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                } ?: return null
            }
            // the camera app may answer with a picture: it goes back as the image, with no clip
            if (file.inputStream().buffered().use { URLConnection.guessContentTypeFromStream(it) }?.startsWith("image/") == true) {
                return RecordVideoResultInfo(0, "", file.absolutePath)
            }
            val retriever = MediaMetadataRetriever()
            val duration = try {
                retriever.setDataSource(file.absolutePath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            } finally {
                retriever.release()
            }
            RecordVideoResultInfo(duration, file.absolutePath, "")
        } catch (e: Exception) {
            Log.e("RecorderManager", "cannot read the recording $file", e)
            null
        }
    }
}
