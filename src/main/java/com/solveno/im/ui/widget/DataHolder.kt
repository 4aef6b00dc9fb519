package com.solveno.im.ui.widget

import com.orhanobut.hawk.Hawk
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.solveno.im.FriendModel
import com.solveno.im.FriendModel_Table
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.db.ChatListItem_Table
import com.solveno.im.data.model.Message
import com.solveno.im.data.model.Message_Table
import com.solveno.im.data.model.RoomInfo

/**
 * DAO-style access used by the chat menus of DialogUtils, over the app's DBFlow tables
 * (ChatListItem, Message, FriendModel, RoomInfo); the block list and flags live in Hawk.
 */
object DataHolder {

    object ChatListItemDao {
        fun getChatListItemByCid(cid: Long): ChatListItem? =
                SQLite.select().from(ChatListItem::class.java).where(ChatListItem_Table.cid.eq(cid)).querySingle()

        fun update(item: ChatListItem) {
            item.save()
        }

        fun insertOrReplace(item: ChatListItem) {
            item.save()
        }
    }

    object MessageDao {
        /** Deletes the chat's messages whose server id is above afterId; afterId 0 deletes all of them. */
        fun removeAll(cid: Long, afterId: Long) {
            if (afterId <= 0) {
                SQLite.delete(Message::class.java).where(Message_Table.chatId.eq(cid)).execute()
            } else {
                SQLite.delete(Message::class.java)
                        .where(Message_Table.chatId.eq(cid))
                        .and(Message_Table.remoteId.greaterThan(afterId))
                        .execute()
            }
        }
    }

    object RoomDao {
        fun insertOrReplace(roomInfo: RoomInfo) {
            FlowManager.getModelAdapter(RoomInfo::class.java).save(roomInfo)
        }
    }

    object FriendModelDao {
        fun deleteByKey(id: Long?) {
            if (id == null) return
            SQLite.delete(FriendModel::class.java).where(FriendModel_Table.id.eq(id)).execute()
        }
    }

    object BlockListDao {
        private const val KEY = "blockList"

        fun insert(item: BlockList) {
            val uids = Hawk.get<ArrayList<Long>>(KEY, arrayListOf())
            if (!uids.contains(item.uid)) uids.add(item.uid)
            Hawk.put(KEY, uids)
        }
    }

    object Db {
        fun messageDao() = MessageDao
        fun chatListItemDao() = ChatListItemDao
    }

    fun db() = Db
    fun chatListItemDao() = ChatListItemDao
    fun roomDao() = RoomDao
    fun blockListDao() = BlockListDao
    fun friendModelDao() = FriendModelDao

    fun putBoolean(key: String, value: Boolean) {
        Hawk.put(key, value)
    }
}
