/*
 * Database callback for chat list items. It attaches each item's local friend record, collects the
 * ids that have no local friend into userData for a single server fetch, saves the list, and hands
 * it to the callback through ThreadUtils.post.
 */
package com.solveno.im.ui.chat

import com.solveno.im.FriendModel
import com.solveno.im.FriendModel_Table
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.utils.ThreadUtils
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction

internal class LoadChatListQuery(
    val userData: MutableList<Long>,
    private val callback: (List<ChatListItem>) -> Unit
) : QueryTransaction.QueryResultListCallback<ChatListItem> {
    override fun onListQueryResult(transaction: QueryTransaction<Any>, tResult: List<ChatListItem>) {

        for (item: ChatListItem in tResult) {
            val cu = item.friendUid
            // The system chat id also triggers static notice setup before its friend lookup.
            if (item.friendUid == ChatListItem.STATIC_CID_SYSTEM) {
                ChatListItem.doStaticNoticeInit()
            }
            // Runs one single-row query per item, matched on friend id.
            val u: FriendModel? = SQLite.select().from(FriendModel::class.java)
                .where(FriendModel_Table.id.eq(item.friendUid)).querySingle()
            if (u != null) {
                item.friendModel = u
            } else {
                // userData belongs to the caller and is only ever appended to, so any ids already
                // in it are requested as well.
                userData.add(item.friendUid)
            }
        }
        // The server fetch is skipped when every item found a local friend.
        if (!userData.isEmpty()) {
            FriendManager.getUserInfosFromServer(userData, LoadChatListFetchUsers, LoadChatListIgnoreError)
        }
        MessageCenter.saveChatListForUser(tResult)
        // The callback receives the same list, with friendModel filled in where a local friend was
        // found.
        ThreadUtils.post(Runnable { callback.invoke(tResult) })

    }
}
