/*
 * Posts an outgoing chat message to an HTTP endpoint and reports the result through callbacks.
 * sendMessage turns the message's server form into a JSON POST with Gson and enqueues it on the
 * shared client. It then parses the reply on OkHttp's worker thread. On status code zero, the
 * passed Message is updated in place before success runs. Every other outcome goes through one
 * failure path.
 */
package com.solveno.im.data.pipeline

import android.util.Log
import com.solveno.im.data.ShowTips
import com.solveno.im.data.model.Message
import com.solveno.im.utils.GsonUtils
import com.solveno.im.utils.ThreadUtils
import com.solveno.im.utils.ToastUtils
import com.stfalcon.chatkit.messages.MessageStatus
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.IOException

object MessageManager {

    val MediaType_JSON: MediaType? = MediaType.parse("application/json")

    var httpMessageSenderServer: String = "https://api.chat-service.example/message/send/"
        get() = System.getProperty("solveno.api.url")?.let { it + "message/send/" } ?: field
        private set

    val httpMessageSenderClient: OkHttpClient

    /**
     * The client is built once, on first access, and logs full request and response bodies.
     */
    init {
        var logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        httpMessageSenderClient = OkHttpClient.Builder()
            .addInterceptor(logging)
            .build()
    }

    fun sendMessage(message: Message, fail: (e: Exception) -> Unit, success: (resp: Message) -> Unit) {
        val serverMessage: ServerMessage = message.serverMessage
        var serverStr = GsonUtils.gson.toJson(serverMessage)
        var requestBody = RequestBody.create(MediaType_JSON, serverStr.toByteArray())
        var request = Request.Builder()
            .url(httpMessageSenderServer)
            .post(requestBody)
            .header("Content-Type", "application/json")
            .build()
        Log.e("OKhttp-sendMessage-st", "${request.method()}, ${request.body()?.contentType()}, $serverStr")

        // Both wrappers are called on the OkHttp worker thread. Only the toast is posted
        // elsewhere; fail itself runs on the worker.
        var wrapFail = fun(e: Exception) {
            e.printStackTrace()
            Log.e("OKhttp-sendMessage-Fail", e.toString())
            ThreadUtils.post { ToastUtils.showTast(e.message.toString()) }
            fail(e)
        }
        var wrapSuccess = fun(serverMessage: Message) {
            Log.e("OKhttp-sendMessage-Succ", serverMessage.toString())
            success(serverMessage)
        }

        // enqueue returns at once. Exactly one of the two callbacks below runs later.
        httpMessageSenderClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                wrapFail(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A null body throws here and is reported through the catch below.
                    val respStr = String(response.body()!!.bytes())
                    Log.e("OKhttp-sendMessage-Data", "${response.code()}, ${response.message()}, $respStr")
                    var jsontobj1 = JSONObject(respStr)
                    val jsonObject = jsontobj1.getJSONObject("status")
                    // Any non-zero status code fails. Code 9 also posts ShowTips first; for
                    // example, code 9 posts the event and then calls fail with the server's
                    // message text.
                    if (jsonObject.getInt("code") != 0) {
                        if (jsonObject.getInt("code") == 9) {
                            EventBus.getDefault().post(ShowTips())
                        }
                        wrapFail(IllegalArgumentException("请求失败:${jsonObject.optString("message", "")}"))
                        return
                    }
                    // Read only to make sure the response carries these fields
                    jsontobj1.getString("uuid")
                    var mid = jsontobj1.getString("mid")
                    jsontobj1.getLong("create_time")

                    // The caller's own Message is mutated, so success receives that same instance.
                    // A mid that is not a number makes toLong throw.
                    message.remoteId = mid.toLong()
                    message.messageStatus = MessageStatus.FINISHED

                    wrapSuccess(message)
                } catch (e: Exception) {
                    wrapFail(e)
                }
            }
        })
    }
}
