/*
 * Database callback for a chat's stored messages. It finds the first remote id and settles
 * messages left LOADING, then asks MessageCenter to load from the server using that id, with
 * results posted to newMessageCallback. Last, it reverses the local list and posts a copy to
 * callback.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.model.Message
import com.solveno.im.utils.ThreadUtils
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction
import com.stfalcon.chatkit.messages.MessageStatus
import java.util.ArrayList

internal class LoadMessageQuery(
        private val cid: ChatListItem,
        private val newMessageCallback: (List<Message>) -> Unit,
        private val callback: (List<Message>) -> Unit
) : QueryTransaction.QueryResultListCallback<Message> {
    override fun onListQueryResult(transaction: QueryTransaction<Any>, tResult: MutableList<Message>) {
        val uiMessageList: ArrayList<Message> = ArrayList()
        // remoteId stays 0 when no stored message has a remote id above 0.
        var remoteId = 0L
        for (m in tResult) {
            // The message that supplies remoteId is skipped by continue, so its status is left as
            // it is.
            if (m.remoteId > 0 && remoteId == 0L) {
                remoteId = m.remoteId
                continue
            }
            // A message still LOADING here becomes FINISHED if it has a remote id and FAIL if not,
            // and is then saved.
            if (m.messageStatus == MessageStatus.LOADING) {
                if (m.remoteId > 0) {
                    m.messageStatus = MessageStatus.FINISHED
                } else {
                    m.messageStatus = MessageStatus.FAIL
                }
                m.save()
            }
        }

        // The server request starts before the local list is posted, and its results reach the UI
        // separately through newMessageCallback.
        MessageCenter.loadMessageFromServer(
            remoteId,
            cid.cid,
            cid.ctype,
            false,
            callback = { messages: List<Message> ->
                ThreadUtils.post { newMessageCallback.invoke(messages) }
            }
        )
        // tResult is reversed in place, so the list passed in by the caller changes too.
        tResult.reverse()
        uiMessageList.addAll(tResult)
        // uiMessageList is a new list holding the reversed messages, delivered through
        // ThreadUtils.post.
        ThreadUtils.post(Runnable { callback.invoke(uiMessageList) })
    }
}
