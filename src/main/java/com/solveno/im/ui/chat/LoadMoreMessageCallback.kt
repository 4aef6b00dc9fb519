/*
 * Settles a local page of chat messages, decides whether older messages must be fetched from the
 * server, and posts the page to the callback through ThreadUtils. A server fetch that returns
 * messages posts LoadMoreMessageAgain for this chat.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.LoadMoreMessageAgain
import com.solveno.im.data.model.Message
import com.solveno.im.data.model.Message_Table
import com.solveno.im.utils.ThreadUtils
import com.raizlabs.android.dbflow.kotlinextensions.and
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction
import com.stfalcon.chatkit.messages.MessageStatus
import org.greenrobot.eventbus.EventBus

class LoadMoreMessageCallback(private val cid: Long, private val mid: Long,
                              private val ctype: Int,
                              private val callback: (List<Message>) -> Unit) : QueryTransaction.QueryResultListCallback<Message> {
    override fun onListQueryResult(transaction: QueryTransaction<Any>?, tResult: MutableList<Message>) {
        val uiMessageList = mutableListOf<Message>()
        var cerId = mid

        // Messages still LOADING are settled and saved: a positive remoteId means the server has
        // them, so FINISHED, otherwise FAIL.
        tResult.filter { it.messageStatus == MessageStatus.LOADING }
                .forEach {
                    if (it.remoteId > 0L) {
                        it.messageStatus = MessageStatus.FINISHED
                    } else {
                        it.messageStatus = MessageStatus.FAIL
                    }
                    it.save()
                }

        // A full page of 20 uses the first item's remoteId as cursor; if local rows with a
        // positive, smaller remoteId exist, cerId becomes -1 and no server fetch happens.
        if (tResult.size == 20) {
            cerId = tResult[0].remoteId
            if (SQLite.select()
                            .from(Message::class.java)
                            .where(and(Message_Table.chatId.eq(cid), Message_Table.remoteId.greaterThan(0L)).and
                                    (Message_Table.remoteId.lessThan(cerId)))
                            .orderBy(Message_Table.createdAt, true)
                            .limit(20)
                            .hasData()) { //本地还有更早的消息，不需要再从服务器拉取

                cerId = -1
            }
        } else if (tResult.isEmpty()) {
            cerId = mid
        } else {
            cerId = tResult[0].remoteId
        }
        // Only a positive cursor starts a server load; for example, a partial page whose first
        // remoteId is 0 skips it.
        if (cerId > 0) {
            MessageCenter.loadMessageFromServer(cerId, cid, ctype, true) {
                if (it.isNotEmpty()) {
                    EventBus.getDefault().post(LoadMoreMessageAgain(cid))
                }
            }
        }

        uiMessageList.addAll(tResult)
        ThreadUtils.post(Runnable {
            callback.invoke(uiMessageList)
        })
    }

}
