/*
 * Handles a page of messages from the server. Each message is parsed and kept only if its server
 * status is 0; it is saved with its server creation time when save is true, and appended to the
 * caller's list. While saving, text that MessageCenter.iscontain matches also produces an extra
 * local incoming message of type 11216. Finally, the first page is reversed and the list goes to
 * the callback.
 */
package com.solveno.im.ui.chat

import com.solveno.im.GetMessagesResponse
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.model.Message
import com.solveno.im.data.pipeline.ServerMessage
import com.solveno.im.ui.user.UserCache
import com.stfalcon.chatkit.messages.MessageStatus
import java.util.Calendar
import java.util.Date
import retrofit2.Response

internal class LoadMessageFromServerResponse(
        val save: Boolean,
        val messageList: MutableList<Message>,
        val preMid: Long,
        val callback: (List<Message>) -> Unit
) :
        (Response<GetMessagesResponse>) -> Unit {

    override fun invoke(it: Response<GetMessagesResponse>) {
        // A null or empty messages list returns without calling the callback at all.
        if (it.body()?.messages != null) {
            if (!it.body()?.messages!!.isEmpty()) {
                for (m: ServerMessage in it.body()?.messages!!) {
                    // Messages whose cid equals the current user id are moved to the system chat
                    // before parsing.
                    if (m.cid == UserCache.userId) {
                        m.cid = ChatListItem.STATIC_CID_SYSTEM.toString()
                        m.fromUid = ChatListItem.STATIC_CID_SYSTEM
                    }
                    val message = Message.parseServerMessages(m)
                    if (message != null) {
                        // Messages that fail to parse or have any other server status are skipped
                        // and never saved.
                        if (message.serverStatus == 0) {
                            if (save) {
                                message.createdAt = Date(m.createTime)
                                message.save()
                            }
                            messageList.add(message)

                            if (save) {
                                // The extra message is made only when saving, so a call with save
                                // false never creates one.
                                if (message.text != null) {
                                    if (message.text?.let { it1 -> MessageCenter.iscontain(it1) } == true) {
                                        // extra local message placed one second after the matching one
                                        val newMessage = Message()
                                        newMessage.messageType = 11216
                                        newMessage.isOutgoing = false
                                        newMessage.messageStatus = MessageStatus.FINISHED
                                        // Its remote id is the original's plus 10; for example,
                                        // 500 gives 510.
                                        newMessage.remoteId = message.remoteId + 10
                                        val cal = Calendar.getInstance()
                                        // Its creation time is the server time plus one second, so
                                        // it sorts just after the original.
                                        cal.time = Date(m.createTime)
                                        cal.add(Calendar.SECOND, 1)
                                        newMessage.createdAt = cal.time
                                        newMessage.chatId = message.getChatId()
                                        newMessage.save()
                                        messageList.add(newMessage)
                                    }
                                }
                            }
                        }
                    }
                }
                // The list is reversed only when preMid is 0; later pages keep the server's order.
                if (preMid == 0L) {
                    messageList.reverse()
                }
                // The callback gets the caller's own list, which also holds any entries it had
                // before this call.
                callback.invoke(messageList)
            }
        }
    }

}
