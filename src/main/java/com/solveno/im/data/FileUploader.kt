package com.solveno.im.data

import com.solveno.im.SolvenoApplication
import com.solveno.im.utils.MD5
import com.solveno.im.utils.ThreadUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File

/**
 * Moves media files to and from the backend: POST multipart (type, file) to <api url>file/upload,
 * whose answer carries the file's remote url. Local files come as paths or file:// uris. Callbacks
 * run on the main thread.
 */
object FileUploader {

    /**
     * callback gets the remote url, or "" when the upload failed.
     */
    fun upload(type: UploadType, path: String, callback: (String) -> Unit) {
        ThreadUtils.runOnBackground(Runnable {
            val url = uploadNow(type, path)
            ThreadUtils.post { callback(url) }
        })
    }

    /**
     * callback gets local path → remote url for each file that was uploaded; failed ones are left
     * out.
     */
    fun uploadList(type: UploadType, paths: List<String>, callback: (Map<String, String>) -> Unit) {
        ThreadUtils.runOnBackground(Runnable {
            val result = LinkedHashMap<String, String>()
            for (path in paths) {
                val url = uploadNow(type, path)
                if (url.isNotEmpty()) result[path] = url
            }
            ThreadUtils.post { callback(result) }
        })
    }

    /**
     * Fetches url into the cache (once per url); callback gets the local file, which does not exist
     * when the download failed.
     */
    fun downloadServerFile(type: UploadType, url: String, callback: (File) -> Unit) {
        ThreadUtils.runOnBackground(Runnable {
            val dir = File(SolvenoApplication.getContext().cacheDir, type.name.toLowerCase())
            val file = File(dir, MD5.hex(url))
            if (!file.exists()) {
                try {
                    dir.mkdirs()
                    HTTPClient.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (response.isSuccessful) {
                            val tmp = File(dir, file.name + ".part")
                            tmp.outputStream().use { response.body()!!.byteStream().copyTo(it) }
                            tmp.renameTo(file)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            ThreadUtils.post { callback(file) }
        })
    }

    private fun uploadNow(type: UploadType, path: String): String {
        return try {
            val file = File(path.removePrefix("file://"))
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type.name)
                .addFormDataPart("file", file.name,
                    RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build()
            val request = Request.Builder().url(HTTPClient.baseUrl() + "file/upload").post(body).build()
            HTTPClient.client.newCall(request).execute().use { response ->
                val json = JSONObject(response.body()!!.string())
                if (json.getJSONObject("status").getInt("code") == 0) json.getString("url") else ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
