// Stand-in for the outside wallpaper API (vertical pictures by category) that the lock-screen
// wallpaper setting reads: it answers from the one picture it holds per category, a solid colour.
package server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

internal class Wallpapers {

    private val pictures = ConcurrentHashMap<String, ByteArray>()

    /** GET below the wallpaper url: "v1/vertical/category/<id>/vertical" lists the category's picture, "<id>.png" is that picture. */
    fun get(path: String, baseUrl: String): Pair<String, ByteArray>? {
        Regex("v1/vertical/category/([^/]+)/vertical").matchEntire(path)?.let {
            val list = mapOf("code" to 0, "res" to mapOf("vertical" to listOf(mapOf("img" to baseUrl + it.groupValues[1] + ".png"))))
            return "application/json; charset=utf-8" to Backend.gson.toJson(list).toByteArray()
        }
        return if (path.endsWith(".png")) "image/png" to picture(path.removeSuffix(".png")) else null
    }

    private fun picture(category: String): ByteArray = pictures.getOrPut(category) {
        val image = BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(category.hashCode() and 0xFFFFFF); fillRect(0, 0, 90, 160); dispose() }
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
