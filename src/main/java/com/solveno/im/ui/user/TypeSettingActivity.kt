/*
 * Lets the user pick one of six radio options, saves the chosen index to UserCache.type and can
 * download one image for that choice. The download runs only when no local file exists for the
 * current pair of UserCache.typeStr and DateFormatter.cal(). Each button's position in itemList is
 * the index that is stored and reported to analytics. checkIndex keeps exactly that one button
 * checked, both on start and after each tap. getImgae fetches a JSON listing over OkHttp and
 * passes the first image's address to GlideImageLoader.save, using the same name that the file
 * check uses.
 */
package com.solveno.im.ui.user

import android.os.Bundle
import android.os.Environment

import androidx.appcompat.widget.AppCompatRadioButton

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.solveno.im.R
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.main.ImageResponse
import com.solveno.im.utils.GsMangerUtils
import com.solveno.im.utils.ToastUtils
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader
import com.stfalcon.chatkit.utils.DateFormatter

import java.io.File
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class TypeSettingActivity : BaseActivity() {

    /**
     * The order of the adds in onCreate decides which index each button stands for.
     */
    private val itemList: MutableList<AppCompatRadioButton> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_type_setting)
        itemList.add(findViewById<AppCompatRadioButton>(R.id.switchDefault))
        itemList.add(findViewById<AppCompatRadioButton>(R.id.switch5))
        itemList.add(findViewById<AppCompatRadioButton>(R.id.switch30))
        itemList.add(findViewById<AppCompatRadioButton>(R.id.switch60))
        itemList.add(findViewById<AppCompatRadioButton>(R.id.switch6H))
        itemList.add(findViewById<AppCompatRadioButton>(R.id.switch24H))
        itemList.forEachIndexed { index, appCompatRadioButton ->
            appCompatRadioButton.setOnClickListener {
                checkIndex(index)
                UserCache.type = index
                ToastUtils.showTast("设置成功")
                GsMangerUtils.onEvent(GsMangerUtils.BTN_LOCK_PIC_TYPE, "type", index)
                // The file name joins UserCache.typeStr with DateFormatter.cal(), so a download
                // starts only when that pair has no file yet.
                val file = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "solvenoDown",
                    UserCache.typeStr + DateFormatter.cal() + ".jpg"
                );
                if (!file.exists()) {
                    getImgae()
                }
            }
        }
        // Restores the saved choice when the screen opens, and an index outside 0..5 leaves every
        // button unchecked.
        checkIndex(UserCache.type)
    }

    fun getImgae() {
        // The request uses limit=1, so it asks for one image, and skip is the same
        // DateFormatter.cal() value that is used in the file name.
        // the wallpaper API's address: the system property solveno.wallpaper.url, else the public service
        val path = System.getProperty("solveno.wallpaper.url", "https://service.picasso.adesk.com/") +
            "v1/vertical/category/${UserCache.typeStr}/vertical?limit=1&adult=false&first=1&order=hot&skip=${DateFormatter.cal()}"
        // A new client is created on every call.
        val okHttpClient = OkHttpClient()
        // 创建一个Request
        val request: Request = Request.Builder().url(path).get().build()
        // new call
        val call: Call = okHttpClient.newCall(request)
        // 请求加入调度

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {

            }

            // OkHttp runs this callback off the main thread once any response arrives, whatever
            // its HTTP status.
            override fun onResponse(call: Call, response: Response) {
                // The anonymous TypeToken subclass carries the ImageResponse type for Gson.
                val responseType = object : TypeToken<ImageResponse>() {}.type;
                val gson = Gson()
                // Malformed JSON gives null instead of throwing, and the null-safe chain below
                // then skips saving.
                val imageResponse = try {
                    gson.fromJson<ImageResponse>(response.body()?.string(), responseType)
                } catch (e: JsonParseException) {
                    null
                }
                // Only the first entry is used. An empty or missing vertical list gives null and
                // nothing is saved, and the same happens for any code other than 0.
                val img = imageResponse?.res?.vertical?.firstOrNull()?.img
                if (imageResponse?.code == 0 && img != null) {
                    GlideImageLoader.save(this@TypeSettingActivity, img, UserCache.typeStr + DateFormatter.cal() + ".jpg")
                }
            }

        })

    }

    fun checkIndex(index: Int) {
        // Sets each button's checked state to whether its position equals index, so index 2 checks
        // only the switch30 button.
        itemList.forEachIndexed { indexL, appCompatRadioButton ->
            appCompatRadioButton.isChecked = indexL == index
        }
    }
}
