/*
 * Saves new notice messages from a server response, appends them to the shared list and passes
 * that list to the callback; an empty or missing message list invokes nothing.
 */
package com.solveno.im.ui.chat

import com.solveno.im.GetMessagesResponse
import com.solveno.im.data.model.Message
import retrofit2.Response

class LoadNoticeMessageResponseHandler(private val messages: MutableList<Message>, private val callback: (List<Message>) -> Unit) : (Response<GetMessagesResponse>) -> Unit {
    override fun invoke(it: Response<GetMessagesResponse>) {
        if (it.body()?.messages?.isNotEmpty() == true) { //保存消息到本地
            for (message in it.body()!!.messages) {
                // Messages already stored under the same uuid are skipped, as are ones
                // parseServerMessages cannot convert; only serverStatus 0 is saved and added.
                if (MessageCenter.getMessage(message.uuid) != null) //如果本地已经存在此消息，则不在保存
                {
                    continue
                }
                val messageLocal = Message.parseServerMessages(message) ?: continue

                if (messageLocal.serverStatus == 0) {
                    messageLocal.save()
                    messages.add(messageLocal)
                }

            }
            callback(messages)
        }
    }
}
