/*
 * Attaches a locally stored FriendModel to each loaded chat list item, collects ids without one
 * for a server lookup, saves the list for the user, then posts it to the callback through
 * ThreadUtils.
 */
package com.solveno.im.ui.chat

import com.solveno.im.FriendModel
import com.solveno.im.FriendModel_Table
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.utils.ThreadUtils
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction

class LoadStateChatListCallback(private val userData: MutableList<Long>,
                                private val callback: (List<ChatListItem>) -> Unit):QueryTransaction.QueryResultListCallback<ChatListItem> {

    override fun onListQueryResult(transaction: QueryTransaction<Any>?, tResult: MutableList<ChatListItem>) {

        for (data in tResult) {
            val uuid = data.friendUid
            // The system notice entry runs doStaticNoticeInit before its friend lookup.
            if (data.friendUid == ChatListItem.STATIC_CID_SYSTEM) {
                ChatListItem.doStaticNoticeInit()
            }

            val friendModel = SQLite.select()
                    .from(FriendModel::class.java)
                    .where(FriendModel_Table.id.eq(data.friendUid))
                    .querySingle()

            if (friendModel != null) {
                data.friendModel = friendModel
            } else {
                // userData is the caller's list, so ids are appended to anything it already holds
                // and duplicates are not filtered.
                userData.add(data.friendUid)
            }
        }
        // Results arrive in LoadStateChatListSuccess, which saves the models and posts
        // RefreshChatList.
        if (userData.isNotEmpty()) { //获取没有FriendModel数据的userInfo数据
            FriendManager.getUserInfosFromServer(userData, LoadStateChatListSuccess, LoadStateChatListFailure)
        }

        //保存用户的表列表
        MessageCenter.saveChatListForUser(tResult)

        ThreadUtils.post(Runnable {
            callback(tResult)
        })
    }
}
