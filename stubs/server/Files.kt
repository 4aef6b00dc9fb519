// Stand-in for the backend's file storage: file/upload takes a multipart form (type, file) and
// answers {status, url}; a GET on that url gives the bytes back. Files are kept in memory, with the
// latest version's install package that /app/checkUpdate points at.
package server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

internal class Files {

    private val stored = ConcurrentHashMap<String, ByteArray>()
    private val next = AtomicLong(1)

    init {
        stored[Backend.UPDATE_FILE] = "Solveno IM ${Backend.LATEST_VERSION} (stand-in install package)".toByteArray()
    }

    /** Stores the form's `file` part under its `type`; the url is apiUrl + "file/" + key. */
    fun upload(contentType: String?, body: ByteArray, apiUrl: String): Pair<Int, String> {
        val boundary = contentType?.substringAfter("boundary=", "")?.trim('"').orEmpty()
        if (boundary.isEmpty()) return 400 to Backend.errorJson(400, "multipart form expected")
        val parts = parts(body, boundary)
        val (fileName, bytes) = parts["file"] ?: return 200 to Backend.errorJson(1, "file is missing")
        val type = parts["type"]?.second?.toString(Charsets.UTF_8).orEmpty()
        if (type.isEmpty()) return 200 to Backend.errorJson(1, "type is missing")
        val ext = fileName.substringAfterLast('.', "").filter { it.isLetterOrDigit() }
        val key = type.lowercase().filter { it.isLetterOrDigit() || it == '_' } + "/" + next.getAndIncrement() + if (ext.isEmpty()) "" else ".$ext"
        stored[key] = bytes
        return 200 to Backend.gson.toJson(mapOf("status" to mapOf("code" to 0, "message" to "success"), "url" to apiUrl + "file/" + key))
    }

    fun download(key: String): ByteArray? = stored[key]

    /** Form field name -> (file name, bytes) of each part. */
    private fun parts(body: ByteArray, boundary: String): Map<String, Pair<String, ByteArray>> {
        // ISO-8859-1 maps every byte to one char, so the content survives the round trip
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { part ->
            val split = part.indexOf("\r\n\r\n")
            if (split < 0) return@mapNotNull null
            val headers = part.substring(0, split)
            val name = Regex("\\bname=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null
            val fileName = Regex("\\bfilename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1).orEmpty()
            name to (fileName to part.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }
}
