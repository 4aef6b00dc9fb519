/*
 * Keeps track of the user's friends using three sources: a DBFlow table of FriendModel rows, an
 * in-memory map of friend lists, and lookups through userService. Local reads mostly keep rows
 * whose ship column equals 2. getFriends also narrows them by the unlock state from UserCache,
 * unless the stored account's privacyInfoMode is 1 and that state is 2. Server lookups report
 * through success and fail lambdas wrapped in HTTPCallback, and some write the fetched nick,
 * username and head image back to a stored model. Chat list entries are found by friend uid, or
 * created from the fid the server returns.
 */
package com.solveno.im.data.pipeline

import com.solveno.im.AccountUserInfo
import com.solveno.im.FriendModel
import com.solveno.im.FriendModel_Table
import com.solveno.im.GetFidRequest
import com.solveno.im.GetInfosRequest
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.computeCompose
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.db.ChatListItem_Table
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.user.UserCache
import com.orhanobut.hawk.Hawk
import com.raizlabs.android.dbflow.sql.language.SQLite

/**
 * 好友统管
 */
object FriendManager {

    var IS_NEW_USER = false

    /**
     * Grouped friend lists held in memory and null until set; isMyFriend and getFriends read the
     * database, not this map.
     */
    var friendsData: Map<String, List<FriendModel>>? = null

    // The call form ChatFriendsFragment uses to set friendsData.
    @JvmName("putFriendsData")
    fun setFriendsData(data: Map<String, List<FriendModel>>?) {
        // Kotlin already generates setFriendsData for this var, so the function is renamed on the
        // JVM to avoid a signature clash; both assign the same field.
        friendsData = data
    }

    /**
     * Drops the friend from the in-memory lists; the caller deletes the stored row.
     */
    fun deleteFriend(id: Long) {
        // Every key is kept even when its list becomes empty, a null map stays null, and only this
        // in-memory copy changes.
        friendsData = friendsData?.mapValues { (_, list) -> list.filter { it.id != id } }
    }


    fun isMyFriend(friendId: Long): Boolean {

        // The two static chat ids count as friends without any query.
        if (friendId == ChatListItem.STATIC_CID || friendId == ChatListItem.STATIC_CID_SYSTEM) {
            return true
        }

        // Goes through getFriends, so a ship-2 row stored under another spaceMode can be missed
        // here while isMyAllFriend finds it.
        val friends = getFriends()

        friends?.forEach {

            if (it.id == friendId) {
                return true
            }

        }

        return false
    }

    fun getFriendsFromLocal(): MutableList<FriendModel> {
        // Unlike getFriends, this ignores spaceMode; getAllFriendsFromLocal below drops the ship
        // filter as well.
        return SQLite.select().from(FriendModel::class.java)
                .where(FriendModel_Table.ship.eq(2))
                .queryList()
    }

    fun getAllFriendsFromLocal(): MutableList<FriendModel> {
        return SQLite.select().from(FriendModel::class.java)
                .queryList()
    }

    fun getFriends(): MutableList<FriendModel>? {
        val accountInfo = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())
        // Example: with privacyInfoMode 1 and unlock state 2, every ship-2 row is returned; with
        // unlock state 0, or no stored account info, only ship-2 rows whose spaceMode is 0 are
        // returned.
        return if (accountInfo != null && accountInfo.privacyInfoMode == 1 && UserCache.getUnlockState() == 2) {
            SQLite.select().from(FriendModel::class.java)
                    .where(FriendModel_Table.ship.eq(2))
                    .queryList()
        } else {
            SQLite.select().from(FriendModel::class.java)
                    .where(FriendModel_Table.ship.eq(2))
                    .and(FriendModel_Table.spaceMode.eq(UserCache.getUnlockState()))
                    .queryList()
        }
    }


    fun getFriendsForState(id: Long): FriendModel? {
        return SQLite.select().from(FriendModel::class.java)
                .where(FriendModel_Table.id.eq(id))
                .and(FriendModel_Table.ship.eq(2))
                .querySingle()
    }

    fun isMyAllFriend(id: Long): Boolean {
        return if (id == ChatListItem.STATIC_CID || id == ChatListItem.STATIC_CID_SYSTEM) {
            true
        } else {
            // Direct lookup by id with the ship filter but no spaceMode filter.
            SQLite.select().from(FriendModel::class.java)
                    .where(FriendModel_Table.id.eq(id))
                    .and(FriendModel_Table.ship.eq(2))
                    .querySingle() != null
        }
    }

    fun getFriendFromLocal(id: Long): FriendModel? {
        return SQLite.select().from(FriendModel::class.java)
                .where(FriendModel_Table.id.eq(id))
                .querySingle()
    }

    fun getUserInfoLocalOrServer(id: Long, success: (user: FriendModel) -> Unit,
                                 fail: (e: Throwable) -> Unit) {

        // A stored row of any ship value answers at once. success returns Unit, so let is non-null
        // and the Elvis branch runs only when no row exists.
        getFriendFromLocal(id)?.let {
            success(it)
        } ?: userService().getFriendInfos(GetInfosRequest(listOf(id))).compose(computeCompose()).subscribe(HTTPCallback({ r ->
            if (!r.body()?.accounts.isNullOrEmpty()) {
                val user = r.body()!!.accounts[0]
                // If MessageCenter holds a model for this id, the server's nick, username and head
                // image are copied into it and saved, and that model is passed on; otherwise the
                // unsaved server model is.
                var friend = MessageCenter.findFriendModel(id)
                if (friend != null) {
                    friend.nick = user.nick
                    friend.username = user.username
                    friend.headImg = user.headImg
                    friend.save()
                }
                success(friend ?: user)
            } else {
                // A null body or an empty accounts list is reported as failure.
                fail(IllegalArgumentException("no account"))
            }
        }, {
            fail(it)
        }))
    }

    fun getUserInfoLocalAndServer(id: Long, success: (user: FriendModel) -> Unit,
                                  fail: (e: Throwable) -> Unit) {

        // Unlike the Or variant, success can run twice, first with the stored row and then with
        // the server result; fail may also follow a local success.
        getFriendFromLocal(id)?.let {
            success(it)
        }

        userService().getFriendInfos(GetInfosRequest(listOf(id))).compose(computeCompose()).subscribe(HTTPCallback({ r ->
            if (!r.body()?.accounts.isNullOrEmpty()) {
                val user = r.body()!!.accounts[0]
                var friend = MessageCenter.findFriendModel(id)
                if (friend != null) {
                    friend.nick = user.nick
                    friend.username = user.username
                    friend.headImg = user.headImg
                    friend.save()
                }
                success(friend ?: user)
            } else {
                fail(IllegalArgumentException("no account"))
            }
        }, {
            fail(it)
        }))

    }

    fun getUserInfoFromServer(id: Long, success: (user: FriendModel) -> Unit,
                              fail: (e: Throwable) -> Unit) {
        // Nothing is saved, and only the first returned account is used.
        userService().getFriendInfos(GetInfosRequest(listOf(id))).compose(computeCompose()).subscribe(HTTPCallback({ r ->
            if (!r.body()?.accounts.isNullOrEmpty()) {
                success(r.body()!!.accounts[0])
            } else {
                fail(IllegalArgumentException("no account"))
            }
        }, {
            fail(it)
        }))
    }

    fun getUserInfosFromServer(ids: List<Long>, success: (user: List<FriendModel>) -> Unit,
                               fail: (e: Throwable) -> Unit) {
        userService().getFriendInfos(GetInfosRequest(ids)).compose(computeCompose()).subscribe(HTTPCallback({ r ->
            if (!r.body()?.accounts.isNullOrEmpty()) {
                // The accounts list is passed on as returned; an empty reply goes to fail.
                success(r.body()!!.accounts)
            } else {
                fail(IllegalArgumentException("no account"))
            }
        }, {
            fail(it)
        }))
    }

    fun findChatListItemByFriendId(friendId: Long): ChatListItem? {
        return SQLite.select().from(ChatListItem::class.java).where(ChatListItem_Table.friendUid.eq(friendId)).querySingle()
    }


    fun findChatListItemByCid(friendId: Long): ChatListItem? {
        // Matches the argument against the cid column, not friendUid.
        return SQLite.select().from(ChatListItem::class.java).where(ChatListItem_Table.cid.eq(friendId)).querySingle()
    }

    fun findChatListItemByFriendIdOrCreate(friendId: Long, callback: (cli: ChatListItem?) -> Unit) {
        var cli = SQLite.select().from(ChatListItem::class.java).where(ChatListItem_Table.friendUid.eq(friendId)).querySingle()
        // An item already stored for this friendUid is returned without a request.
        if (cli != null) {
            callback(cli)
        } else {
            userService().getFid(GetFidRequest(friendId)).compose(mainCompose()).subscribe(HTTPCallback({ r ->
                r.body()?.let {
                    // The server's fid becomes the chat id, and an item already stored under that
                    // cid is reused. Otherwise a new one gets both times set to now, disturb and
                    // isAnony copied only when friendVo supplies them, and burn copied even when
                    // null; doFriendInit() then runs on it.
                    val cid = it.fid
                    val chatItem = MessageCenter.findChatListItem(cid) ?: ChatListItem().apply {
                        this.cid = cid
                        this.friendUid = friendId
                        createTime = System.currentTimeMillis()
                        updateTime = createTime
                        it.friendVo?.disturb?.let { d -> this.disturb = d }
                        this.burn = it.friendVo?.burnEnum
                        it.friendVo?.isAnony?.let { a -> this.isAnony = a }
                        doFriendInit()
                    }
                    // updateTime is refreshed for both reused and new items before saving, so the
                    // callback receives a stored item.
                    chatItem.updateTime = System.currentTimeMillis()
                    chatItem.save()
                    callback(chatItem)
                }
            }, {
                // A request error gives the callback null rather than an exception.
                callback(null)
            }
            ))
        }
    }

    fun findFriendId(id: Long, callback: (fid: Long) -> Unit) {
        val friend = SQLite.select().from(FriendModel::class.java).where(FriendModel_Table.id.eq(id)).querySingle()
        val fid = friend?.fid
        // A fid already stored on the friend row skips the request.
        if (fid != null) {
            callback(fid)
        } else {
            userService().getFid(GetFidRequest(id)).compose(mainCompose()).subscribe(HTTPCallback({ r ->
                callback(r.body()?.fid!!)
            }, {
                // On a request error the callback receives 0.
                callback(0)
            }
            ))
        }
    }
}
