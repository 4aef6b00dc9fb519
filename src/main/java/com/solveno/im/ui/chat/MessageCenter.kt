/*
 * Runs the chat feature's data side as a single shared object over the local DBFlow tables, the
 * user service HTTP calls, the Hawk store and per-user SharedPreferences. To send a message, it
 * stamps the message, saves it, uploads any image, voice or video first, and then runs a send
 * action that finishes the job. Loads read pages of Message rows by chat id, either asynchronously
 * or from the server, and pass results to small callback classes built by the private factories at
 * the bottom. Opening a chat goes through the createSession variants, which pick between opening
 * MessageListActivity, showing the privacy dialog or asking the server for a fid, based on the
 * stored privacyInfoMode, UserCache.unlockState and the chat's spaceMode. Burn-after-reading
 * settings are strings in UserCache.burnList, and a chat's own value overrides the user's global
 * one.
 */
package com.solveno.im.ui.chat

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.solveno.im.AccountUserInfo
import com.solveno.im.FriendModel
import com.solveno.im.FriendModel_Table
import com.solveno.im.GetFidRequest
import com.solveno.im.GetFidResponse
import com.solveno.im.GetMessagesRequest
import com.solveno.im.GetNoticeMessageRequest
import com.solveno.im.SolvenoApplication
import com.solveno.im.SetMessageReadRequest
import com.solveno.im.SpaceModeCode
import com.solveno.im.data.FileUploader
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.UploadType
import com.solveno.im.data.computeCompose
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.db.ChatListItem_Table
import com.solveno.im.data.model.Message
import com.solveno.im.data.model.MessageCallEnd
import com.solveno.im.data.model.MessageCallRequest
import com.solveno.im.data.model.MessageCard
import com.solveno.im.data.model.Message_Table
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.data.pipeline.ServerMessage
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.GsonUtils
import com.solveno.im.utils.MD5
import com.solveno.im.utils.ToastUtils
import com.solveno.im.utils.Utils
import com.solveno.im.utils.ViewUtils
import com.orhanobut.hawk.Hawk
import com.raizlabs.android.dbflow.kotlinextensions.and
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.stfalcon.chatkit.messages.MessageStatus
import retrofit2.Response
import java.io.File
import java.util.Locale

object MessageCenter {

    /**
     * Keyword list for iscontain, built by splitting one string on single spaces into separate
     * entries; a repeated entry only re-tests the same substring.
     */
    private val mTitle: List<String> = arrayListOf(
        *"QQ 加Q 我Q 微信 加微 我微 加V 我V VX 加VX 加我VX 加卫星 加我卫 加企鹅 加我企 加薇 加我薇 加我wei 加wei 扣扣 加扣 加扣扣 加kou 我扣 我V".split(
            " ".toRegex()
        ).toTypedArray()
    )


    var lastChatListItemForStranger: ChatListItem? = null
    /**
     * 发消息, 可能包含两部, 第一部先上传(有的话), 第二部真正的发消息
     */
    fun sendMessage(message: Message, fail: (Exception) -> Unit, success: (Message) -> Unit) {

        // The burn index is fixed when the message is sent, and readMessageTime is set now so the
        // outgoing row counts as read at once; deleteMessageIfNeed measures the burn window from
        // this time. Saving before any upload keeps a local row while the upload runs or fails.
        message.senderUserId = UserCache.userId.toLong()
        message.burnIndex = getBurnIndex(message.chatId)
        message.readMessageTime = System.currentTimeMillis()
        message.save()
        // The send action is built before branching: the upload callbacks call it once their
        // upload is done, and plain types call it directly. The video branch starts a new thread,
        // so that path runs off the caller's thread.
        val real = sendMessageDoUpload(message, fail, success)
        if (message.messageType == 135) {
            // 上传图片
            FileUploader.uploadList(
                UploadType.UPLOAD_PHOTO,
                message.images,
                sendMessageImagesCallback(message, fail, real)
            )
        } else if (message.messageType == 133) {
            // 上传音频
            FileUploader.upload(
                UploadType.UPLOAD_VOICE,
                message.voice.url,
                sendMessageVoiceCallback(fail, message, real)
            )
        } else if (message.messageType == 136) {
            // 上传视频
            Thread(
                sendMessageVideoRunnable(message, fail, real)
            ).start()
        } else {
            // Any other type, such as text (131 or 11219 from createTextMessage), needs no upload
            // and is sent at once.
            real()
        }
    }


    /**
     * 发礼物消息, 可能包含两部, 第一部先上传(有的话), 第二部真正的发消息
     */
    fun sendGiftMessage(message: Message, fail: (Exception) -> Unit, success: (Message) -> Unit) {

        // Follows the same steps as sendMessage but with the gift send action and gift upload
        // handlers; the image and voice handlers take a Throwable callback, so fail is adapted by
        // throwableFail.
        message.senderUserId = UserCache.userId.toLong()
        message.burnIndex = getBurnIndex(message.chatId)
        // As with sendMessage, an outgoing gift message counts as read and its burn countdown
        // begins when it is sent.
        message.readMessageTime = System.currentTimeMillis()
        message.save()
        // As in sendMessage, the action is built first and handed to whichever upload path the
        // type selects.
        val real = sendGiftMessageDoUpload(message, fail, success)
        if (message.messageType == 135) {
            // 上传图片
            FileUploader.uploadList(
                UploadType.UPLOAD_PHOTO,
                message.images,
                sendGiftMessageImagesCallback(message, fail, real)
            )
        } else if (message.messageType == 133) {
            // 上传音频
            FileUploader.upload(
                UploadType.UPLOAD_VOICE,
                message.voice.url,
                sendGiftMessageVoiceCallback(fail, message, real)
            )
        } else if (message.messageType == 136) {
            // 上传视频
            Thread(
                sendGiftMessageVideoRunnable(message, fail, real)
            ).start()
        } else {
            real()
        }
    }

    /**
     * 加载更多消息
     * @param cid 聊天对象id
     * @param ctype 聊天类型
     * @param mid 从这个消息点开始加载消息
     */
    fun loadMoreMessage(cid: Long, ctype: Int, mid: Long, callback: (List<Message>) -> Unit) {
        // Pages older history: only synced rows (remoteId above 0) with remoteId below the anchor
        // mid, newest created first, 20 at most, queried async. For example, mid 500 yields up to
        // 20 rows among remoteIds 1 to 499. LoadMoreMessageCallback also gets cid, mid and ctype.
        SQLite.select()
            .from(Message::class.java)
            .where(
                (Message_Table.chatId.eq(cid) and Message_Table.remoteId.greaterThan(0)).and(
                    Message_Table.remoteId.lessThan(mid)
                )
            )
            .orderBy(Message_Table.createdAt, false) // 这里要按照倒叙
            .limit(20)
            .async()
            .queryListResultCallback(loadMoreMessageCallback(cid, mid, ctype, callback))
            .execute()
    }

    /**
     * Newest row by createdAt, or null for a chat without rows; getLastMessageForChat orders by
     * remoteId instead.
     */
    fun getLastMessage(cid: Long): Message? {
        return SQLite.select().from(Message::class.java)
            .where(Message_Table.chatId.eq(cid))
            .orderBy(Message_Table.createdAt, false)
            .querySingle()
    }

    /**
     * Looks up by the local string id, not by the server's remoteId.
     */
    fun getMessage(uuid: String): Message? {
        return SQLite.select().from(Message::class.java)
            .where(Message_Table.id.eq(uuid))
            .querySingle()
    }

    /**
     * Purges expired burn-after-reading rows of one chat. The window is
     * UserCache.burnListTime[index] seconds, turned into milliseconds. A row is removed only when
     * it has been read (readMessageTime not -1), is not marked saveLocal, and was read before now
     * minus the window. For example, with a 30-second window, a row read 31 seconds ago goes,
     * while unread rows stay however old they are.
     */
    fun deleteMessageIfNeed(chatItem: ChatListItem) {
        getBurnIndex(chatItem.cid).let { index ->
            if (index == 7 || chatItem.checkIsSystem()) { // 永久, 就不删除
                return
            }
            SQLite.delete(Message::class.java)
                .where(Message_Table.readMessageTime.notEq(-1))
                .and(Message_Table.chatId.eq(chatItem.cid))
                .and(Message_Table.saveLocal.eq(0))
                .and(
                    Message_Table.readMessageTime.lessThan(
                        System.currentTimeMillis() - UserCache.burnListTime[index] * 1000
                    )
                )
                .execute()
        }
    }

    /**
     * Synchronous: up to 40 newest rows of type 144 in the chat that are unread (readMessageTime
     * -1) and not locally deleted.
     */
    fun loadUnReadAtMessage(cid: Long): List<Message> {
        return SQLite.select().from(Message::class.java)
            .where(Message_Table.chatId.eq(cid))
            .and(Message_Table.deleteLocal.eq(0))
            .and(Message_Table.readMessageTime.eq(-1))
            .and(Message_Table.messageType.eq(144))
            .orderBy(Message_Table.createdAt, false)
            .limit(40)
            .queryList()
    }

    fun loadMessage(
        cid: ChatListItem,
        callback: (List<Message>) -> Unit,
        newMessageCallback: (List<Message>) -> Unit
    ) {
        // Expired burn rows are purged first so that the page read next cannot include them.
        deleteMessageIfNeed(cid)
        // Newest 20 rows by remoteId, skipping locally deleted ones. LoadMessageQuery receives
        // both callbacks and the chat item.
        SQLite.select()
            .from(Message::class.java)
            .where(Message_Table.chatId.eq(cid.cid))
            .and(Message_Table.deleteLocal.eq(0))
            .orderBy(Message_Table.remoteId, false)
            .limit(20)
            .async()
            .queryListResultCallback(loadMessageCallback(cid, newMessageCallback, callback))
            .execute()
    }

    /**
     * 从服务器加载通知消息
     */
    fun loadNoticeMessageFromServer(callback: (List<Message>) -> Unit) {
        // The same list is passed to the success and failure handlers, so both work on one
        // accumulator. The request carries the fixed value 200.
        var list = mutableListOf<Message>()
        userService()
            .getNoticeMessages(
                GetNoticeMessageRequest(
                    200
                )
            )
            .compose(computeCompose())
            .subscribe(
                HTTPCallback(
                    loadNoticeMessageSuccess(list, callback),
                    loadNoticeMessageFailure(callback, list)
                )
            )
    }

    fun loadMessageFromServer(
        preMid: Long,
        cid: Long,
        ctype: Int,
        loadMore: Boolean,
        save: Boolean = true,
        callback: (List<Message>) -> Unit
    ) {
        // A preMid of 0 means a first load; the list is shared by both handlers, as in
        // loadNoticeMessageFromServer.
        var list = mutableListOf<Message>()
        var getMessagesRequest = GetMessagesRequest(
            cid,
            preMid,
            ctype
        )
        // The direction is set to -1 for a first load or a load-more; any other call keeps the
        // request's own default direction.
        if (preMid == 0L || loadMore) {
            getMessagesRequest.direction = -1
        }
        // For the system chat, the request is sent with the user's own id in place of the local
        // system constant.
        if (getMessagesRequest.cid == ChatListItem.STATIC_CID_SYSTEM) {
            getMessagesRequest.cid = UserCache.userId.toLong()
        }
        // The save flag (true by default) and preMid go to the success handler, which decides what
        // to store and return.
        userService()
            .getMessages(getMessagesRequest)
            .compose(computeCompose())
            .subscribe(
                HTTPCallback(
                    loadMessageFromServerSuccess(save, list, preMid, callback),
                    loadMessageFromServerFailure(callback, list)
                )
            )
    }

    /**
     * Returns true on the first keyword found as a substring, compared in lower case under the
     * default locale; for example, "abc qq" matches the entry QQ. A null argument throws
     * NullPointerException at s1!!. An empty string returns false, since every keyword is
     * non-empty.
     */
    internal fun iscontain(s1: String?): Boolean {
        for (s in mTitle.indices) {
            if (s1!!.lowercase(Locale.getDefault()).indexOf(mTitle[s].lowercase(Locale.getDefault())) != -1) {
                return true
            }
        }
        return false
    }

    fun upVersion(){

    }

    /**
     * Each user gets their own preferences file (userId + "_chat_list_tmp"), so lists of different
     * accounts stay apart; the list is stored as one fastjson string, and apply() writes it in the
     * background.
     */
    fun saveChatListForUser(chatList: List<ChatListItem>) {
        SolvenoApplication.getContext().getSharedPreferences(
            "${UserCache.userId}_chat_list_tmp",
            Context.MODE_PRIVATE
        ).edit().putString("chat_list", JSON.toJSONString(chatList)).apply()
    }

    /**
     * Defaults to true until setUserSPChatList has written a value for this user.
     */
    public fun needUserSPChatList(): Boolean {
        return SolvenoApplication.getContext().getSharedPreferences(
            "${UserCache.userId}_chat_list_tmp",
            Context.MODE_PRIVATE
        ).getBoolean("needUserSPChatList", true)
    }

    public fun setUserSPChatList(needUserSP: Boolean) {
        SolvenoApplication.getContext().getSharedPreferences(
            "${UserCache.userId}_chat_list_tmp",
            Context.MODE_PRIVATE
        ).edit().putBoolean("needUserSPChatList", needUserSP).apply()
    }

    /**
     * Returns null when nothing is stored; otherwise fastjson rebuilds the list saved by
     * saveChatListForUser.
     */
    fun getChatListForUser(): List<ChatListItem>? {
        val json =
            SolvenoApplication.getContext().getSharedPreferences(
                "${UserCache.userId}_chat_list_tmp",
                Context.MODE_PRIVATE
            ).getString("chat_list", "")
        if (TextUtils.isEmpty(json)) {
            return null
        }
        return JSON.parseArray(json, ChatListItem::class.java)
    }

    /**
     * Newest system-chat row by createdAt, or null when there is none.
     */
    fun loadNewestNoticeMessage(): Message? {
        return SQLite.select().from(Message::class.java)
            .where(Message_Table.chatId.eq(ChatListItem.STATIC_CID_SYSTEM))
            .orderBy(Message_Table.createdAt, false)
            .querySingle()

    }

    fun loadNoticeSystemChatItem(): ChatListItem? {
        return SQLite.select().from(ChatListItem::class.java)
            .where(ChatListItem_Table.cid.eq(ChatListItem.STATIC_CID_SYSTEM))
            .querySingle()
    }

    /**
     * In privacy mode 1 with unlockState 2, every non-hidden chat is loaded whatever its
     * spaceMode; otherwise, including when no AccountUserInfo is stored, only chats whose
     * spaceMode equals state are loaded.
     */
    fun getChatList(state: Int, callback: (List<ChatListItem>) -> Unit) {
        val privacyInfo = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())
        if (privacyInfo != null) {
            if (privacyInfo.privacyInfoMode == 1 && UserCache.unlockState == 2) {
                loadChatList(getChatListPrivacy(callback))
                return
            }
        }
        loadStateChatList(state, getChatListState(callback))
    }

    /**
     * Non-hidden chats in one space, newest updateTime first, queried async; the result reaches
     * callback through LoadStateChatListCallback.
     */
    fun loadStateChatList(state: Int, callback: (List<ChatListItem>) -> Unit) {
        var list = mutableListOf<ChatListItem>()
        SQLite.select()
            .from(ChatListItem::class.java)
            .where(ChatListItem_Table.hideLocal.eq(0))
            .and(ChatListItem_Table.spaceMode.eq(state))
            .orderBy(ChatListItem_Table.updateTime, false)
            .async()
            .queryListResultCallback(loadStateChatListCallback(list, callback))
            .execute()
    }

    /**
     * Synchronously reads every chat in space 2. A chat with messages is marked read on the server
     * up to its newest remoteId, and the item then goes to the success handler; a chat without
     * messages is removed locally at once. The requests for different chats are independent and
     * may finish in any order.
     */
    public fun DeletePrivacyChatList() {

        var privacyList =
            SQLite.select()
                .from(ChatListItem::class.java)
                .where(ChatListItem_Table.spaceMode.eq(2))
                .queryList()
        for (chatListItem in privacyList) {
            val lastMessage = MessageCenter.getLastMessageForChat(chatListItem.cid)
            val cid = chatListItem.cid
            if (lastMessage != null) {
                userService()
                    .setMessageRead(
                        SetMessageReadRequest(
                            cid,
                            lastMessage.remoteId,
                            chatListItem.ctype
                        )
                    )
                    .compose(mainCompose())
                    .subscribe(
                        HTTPCallback(deletePrivacyChatListSuccess(chatListItem), deletePrivacyChatListFailure)
                    )
            } else {
                //将没有消息的聊天清理掉
                MessageCenter.deleteChatList(chatListItem.cid)
                continue
            }
        }
    }

    /**
     * The current unlockState is passed as the space filter, so which list
     * DeleteStrangerChatListHandler receives depends on the privacy rules in getChatList.
     */
    public fun DeleteStrangerChatList() {
        MessageCenter.getChatList(UserCache.unlockState, deleteStrangerChatListCallback)


    }

    /**
     * All non-hidden chats, newest updateTime first, whatever their space.
     */
    fun loadChatList(callback: (List<ChatListItem>) -> Unit) {
        var list = mutableListOf<ChatListItem>()
        SQLite.select()
            .from(ChatListItem::class.java)
            .where(ChatListItem_Table.hideLocal.eq(0))
            .orderBy(ChatListItem_Table.updateTime, false)
            .async()
            .queryListResultCallback(loadChatListCallback(list, callback))
            .execute()
    }

    /**
     * Takes the single highest remoteId row; an empty chat gives null.
     */
    fun getLastMessageForChat(cid: Long): Message? {
        val messages = SQLite.select().from(Message::class.java)
            .where(Message_Table.chatId.eq(cid))
            .orderBy(Message_Table.remoteId, false)
            .limit(1)
            .queryList()
        if (messages.size > 0) {
            return messages.get(0)
        }
        return null
    }

    /**
     * The time shown comes from the newest stranger chat that findNewStrangerChatListItem returns,
     * using its updateTime when positive and its createTime otherwise; an empty string comes back
     * when there is no stranger chat.
     */
    fun getChatListItemLastMessageTimeDesc(chatListItem: ChatListItem): String {
        var lastMessageForChat =
            findNewStrangerChatListItem()
        if (lastMessageForChat == null) {
            return ""
        }
        return ViewUtils.getChatTimeStr(
            if (lastMessageForChat.updateTime > 0) {
                (lastMessageForChat.updateTime)
            } else {
                (lastMessageForChat.createTime)
            }
        )
    }

    /**
     * The text branch is chosen by the argument's proto, while the sender check and the other
     * branches use the newest stranger chat. Text content that fails to parse as ServerTextContent
     * gives the greeting fallback. Otherwise the label depends on whether the stranger chat's
     * fromUid is the current user. Picture, voice and video protos give placeholders, and anything
     * else gives the unsupported label.
     */
    fun getChatListItemLastMessageDesc(chatListItem: ChatListItem): String {
        var lastMessageForChat =
            findNewStrangerChatListItem()
        if (lastMessageForChat == null) {
            return ""
        }
        if (chatListItem.proto == ServerMessage.MESSAGE_PROTO_TEXT) {
            try {
                var lastText =
                    GsonUtils.gson.fromJson(
                        chatListItem.content,
                        Message.ServerTextContent::class.java
                    )
                if (UserCache.isMe(lastMessageForChat.fromUid)) {
                    return "已发送"
                } else {
                    return "\u5DF2\u63A5\u6536"
                }
            } catch (e: Exception) {
                return "你好陌生人"
            }
        } else if (lastMessageForChat.proto == ServerMessage.MESSAGE_PROTO_PIC) {
            return "[图片消息]"
        } else if (lastMessageForChat.proto == ServerMessage.MESSAGE_PROTO_VOICE) {
            return "[语音消息]"
        } else if (lastMessageForChat.proto == ServerMessage.MESSAGE_PROTO_VIDEO) {
            return "[视频消息]"
        }
        return "【暂不支持的消息]"
    }

    /**
     * Single row by cid, or null.
     */
    fun findChatListItem(cid: Long): ChatListItem? {
        return SQLite.select().from(ChatListItem::class.java)
            .where(ChatListItem_Table.cid.eq(cid)).querySingle()
    }

    /**
     * Loads every chat, newest first, and returns the first whose friendUid FriendManager does not
     * report as a friend. When no such chat exists, first throws NoSuchElementException, which is
     * caught, so the result is null; any database error also gives null.
     */
    fun findNewStrangerChatListItem(): ChatListItem? {
        try {
            var chatList =
                SQLite.select().from(ChatListItem::class.java)
                    .orderBy(ChatListItem_Table.updateTime, false)
                    .queryList()
            var lastStrangerChatListItem =
                chatList.first {
                    !FriendManager.isMyFriend(it.friendUid)
                }
            return lastStrangerChatListItem
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Only for the system id is ChatListItem.doStaticNoticeInit run before the lookup by id.
     */
    fun findFriendModel(friendId: Long): FriendModel? {
        if (friendId == ChatListItem.STATIC_CID_SYSTEM) {
            ChatListItem.doStaticNoticeInit()
        }
        return SQLite.select().from(FriendModel::class.java)
            .where(FriendModel_Table.id.eq(friendId)).querySingle()
    }

    /**
     * Same as findFriendModel, but matches the fid column instead of id.
     */
    fun findFriendModelForFid(fid: Long): FriendModel? {
        if (fid == ChatListItem.STATIC_CID_SYSTEM) {
            ChatListItem.doStaticNoticeInit()
        }
        return SQLite.select().from(FriendModel::class.java)
            .where(FriendModel_Table.fid.eq(fid)).querySingle()
    }


    /**
     * A null message only marks the chat as read. Otherwise the preview fields are copied only
     * when the message's server cid equals the chat's cid; a mismatched message leaves the item
     * untouched, and its readState is not changed either.
     */
    fun updateChatListItemByMessage(chatListItem: ChatListItem, message: Message?) {
        if (message == null) {
            chatListItem.readState = 1
            chatListItem.save()
        } else {
            var serverMessage = message.serverMessage
            if (chatListItem.cid == serverMessage.cid.toLong()) {
                chatListItem.uuid = serverMessage.uuid
                chatListItem.content = "${serverMessage.content}"
                chatListItem.fromUid = serverMessage.fromUid
                chatListItem.proto = serverMessage.proto
                chatListItem.fromResource = serverMessage.fromResource
                // A missing create_time falls back to now; for example, create_time 0 sets
                // updateTime to System.currentTimeMillis().
                chatListItem.updateTime =
                    if (serverMessage.create_time <= 0) {
                        (System.currentTimeMillis())
                    } else {
                        (serverMessage.create_time)
                    }
                chatListItem.readState = 1
                chatListItem.save()
            }
        }
    }

    /**
     * Builds an unsaved outgoing text message in LOADING state; sendMessage does the saving.
     */
    fun createTextMessage(listItem: ChatListItem, text: String): Message {
        var message = Message()
        message.text = (text)

        // Text that Utils.containsEmoji flags gets type 11219, and any other text gets 131.
        message.messageType =
            if (Utils.containsEmoji(message.text)) 11219 else 131
        message.isOutgoing = (true)
        message.chatId = (listItem.cid)
        message.messageStatus = (MessageStatus.LOADING)
        return message
    }

    /**
     * The gift id travels inside the text as JSON of ServerGiftContent, with the message's own id
     * as uuid and state 0; the type is 145.
     */
    fun createGiftMessage(listItem: ChatListItem, text: String): Message {
        var message = Message()
        val svg = Message.ServerGiftContent()
        svg.giftid = text
        svg.uuid = message.id
        svg.state = 0
        message.text = GsonUtils.gson.toJson(svg)
        message.messageType = 145
        message.isOutgoing = (true)
        message.chatId = (listItem.cid)
        message.messageStatus = (MessageStatus.LOADING)
        return message
    }

    /**
     * Builds an already FINISHED message with translate set to 2; the direction and sender come
     * from the caller rather than from UserCache.
     */
    fun createTranslateTextMessage(
        listItem: ChatListItem,
        text: String,
        isOutgoing: Boolean,
        messageSenderID: Long
    ): Message {
        var message = Message()
        message.text = (text)

        message.messageType = 131
        message.isOutgoing = (isOutgoing)
        message.chatId = (listItem.cid)
        message.senderUserId = messageSenderID
        message.messageStatus = (MessageStatus.FINISHED)
        message.translate = (2)
        return message
    }

    /**
     * Goes to the fixed system chat; because the id is the MD5 of the title, two messages with the
     * same title get the same id.
     */
    fun createSystemLinkMessage(cardURL: String, title: String): Message {
        var message = Message()
        message.messageType = 131
        message.isOutgoing = (false)
        message.chatId = (ChatListItem.STATIC_CID)
        message.messageStatus = (MessageStatus.FINISHED)
        message.id = (MD5.hex(title))
        message.link = (cardURL)
        message.text = (title)
        return message
    }
    /**
     * Like createSystemLinkMessage, this uses the MD5 of the title as id, but it uses type 139 and
     * carries a MessageCard instead of a link.
     */
    fun createSystemCardMessage(cardImage: String, title: String): Message {
        var message = Message()
        message.messageType = 139
        message.isOutgoing = (false)
        message.chatId = (ChatListItem.STATIC_CID)
        message.messageStatus = (MessageStatus.FINISHED)
        message.id = (MD5.hex(title))
        var card = MessageCard()
        card.cardTitle = title
        card.cardImage = cardImage
        message.messageCard = card
        return message
    }

    /**
     * Asks the server for the friend's fid; AgreeFidResponseHandler takes over on success.
     */
    fun sendAgreeTextMessage(friendModel: FriendModel) {
        userService()
            .getFid(GetFidRequest(friendModel.id))
            .compose(mainCompose())
            .subscribe(HTTPCallback(sendAgreeTextMessageSuccess, sendAgreeTextMessageFailure))
    }

    /**
     * Sends the chat's ctype, cid and new spaceMode to the server; both handlers report back
     * through callback, which sendSpaceMessage uses to choose its toast.
     */
    fun changeChatSpaceMode(chatListItem: ChatListItem, spaceMode: Int, callback: (Boolean) -> Unit) {
        userService()
            .setSpaceMode(SpaceModeCode(chatListItem.ctype, chatListItem.cid, spaceMode))
            .compose(mainCompose())
            .subscribe(
                HTTPCallback(
                    changeChatSpaceModeSuccess(chatListItem, spaceMode, callback),
                    changeChatSpaceModeFailure(callback)
                )
            )
    }

    /**
     * Opens or starts a chat with a user; context is cast to Activity, so any other Context throws
     * ClassCastException. For an existing chat: privacy mode 1 with unlockState 2 opens it; mode 0
     * with unlockState 2 opens a chat in space 2 but shows the privacy dialog for space 1;
     * unlockState 1 opens it. For example, mode 0, unlockState 2 and spaceMode 1 lead to the
     * dialog. Other combinations of a stored row open nothing.
     */
    fun createSession(context: Context, friendId: Long) {

        var chatListItem =
            SQLite.select().from(ChatListItem::class.java)
                .where(ChatListItem_Table.friendUid.eq(friendId)).querySingle()

        var privacyInfo = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())

        if (chatListItem != null) {

            if (privacyInfo != null) {
                if (privacyInfo.privacyInfoMode == 1 && UserCache.unlockState == 2) {
                    MessageListActivity.open(context as Activity, chatListItem)
                    return
                }
                if (privacyInfo.privacyInfoMode == 0 && UserCache.unlockState == 2 && chatListItem.spaceMode == 2) {
                    MessageListActivity.open(context as Activity, chatListItem)
                    return
                }

                if (privacyInfo.privacyInfoMode == 0 && UserCache.unlockState == 2 && chatListItem.spaceMode == 1) {
                    DialogUtils.showPrivacyDialog(
                        context as Activity,
                        MessageCenter.createSessionPrivacy(chatListItem, context)
                    )
                    return
                }
            }

            if (UserCache.unlockState == 1) {
                MessageListActivity.open(context as Activity, chatListItem)
            }
        } else {//聊天列表没找到直接新建。

            // With no chat row, unlockState 2 always goes through the privacy dialog first.
            if (UserCache.unlockState == 2) {
                DialogUtils.showPrivacyDialog(
                    context as Activity,
                    MessageCenter.createSessionPrivacyFriend(context, friendId)
                )
                return
            } else {
                var chatListItem = FriendManager.getFriendFromLocal(friendId)
                // A friend missing locally, or one whose ship is not 2, needs the server's fid
                // response before a chat can be created; a friend with ship 2 goes to toSeesion
                // with its own spaceMode.
                if (chatListItem == null || chatListItem.ship != 2) {
                    userService()
                        .getFid(GetFidRequest(friendId))
                        .compose(mainCompose())
                        .subscribe(HTTPCallback(createSessionSuccess(chatListItem, context, friendId), createSessionFailure))
                } else {
                    MessageCenter.toSeesion(
                        context,
                        friendId,
                        chatListItem.spaceMode
                    )
                    return
                }
            }
        }

    }

    /**
     * Shows the loading dialog before the fid request; SessionResponse gets the friend id, space
     * and context.
     */
    fun toSeesion(context: Context, friendId: Long, spaceMode: Int) {
        DialogUtils.showLoading(context as Activity)
        userService()
            .getFid(GetFidRequest(friendId))
            .compose(mainCompose())
            .subscribe(HTTPCallback(toSeesionSuccess(friendId, spaceMode, context), toSeesionFailure))
    }

    /**
     * Uses the same decision table as createSession. When no chat row exists, both the
     * unknown-friend case and the ship-2 case go to toQASeesion; the first falls back to the
     * default space 1.
     */
    fun createQASession(context: Context, friendId: Long) {

        var chatListItem =
            SQLite.select().from(ChatListItem::class.java)
                .where(ChatListItem_Table.friendUid.eq(friendId)).querySingle()

        var privacyInfo = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())

        if (chatListItem != null) {

            if (privacyInfo != null) {
                if (privacyInfo.privacyInfoMode == 1 && UserCache.unlockState == 2) {
                    MessageListActivity.open(context as Activity, chatListItem)
                    return
                }
                if (privacyInfo.privacyInfoMode == 0 && UserCache.unlockState == 2 && chatListItem.spaceMode == 2) {
                    MessageListActivity.open(context as Activity, chatListItem)
                    return
                }

                if (privacyInfo.privacyInfoMode == 0 && UserCache.unlockState == 2 && chatListItem.spaceMode == 1) {
                    DialogUtils.showPrivacyDialog(
                        context as Activity,
                        MessageCenter.createQASessionPrivacy(chatListItem, context)
                    )
                    return
                }
            }

            if (UserCache.unlockState == 1) {
                MessageListActivity.open(context as Activity, chatListItem)
            }
        } else {//聊天列表没找到直接新建。

            if (UserCache.unlockState == 2) {
                DialogUtils.showPrivacyDialog(
                    context as Activity,
                    MessageCenter.createQASessionPrivacyFriend(context, friendId)
                )
                return
            } else {
                var chatListItem = FriendManager.getFriendFromLocal(friendId)
                if (chatListItem == null || chatListItem.ship != 2) {
                    MessageCenter.toQASeesion(
                        context,
                        friendId
                    )
                } else {
                    MessageCenter.toQASeesion(
                        context,
                        friendId,
                        chatListItem.spaceMode
                    )
                    return
                }
            }
        }

    }

    /**
     * Unlike toSeesion, this calls setAnonyFriend, reusing GetFidRequest as the body.
     */
    fun toQASeesion(context: Context, friendId: Long, spaceMode: Int = 1) {
        DialogUtils.showLoading(context as Activity)
        userService()
            .setAnonyFriend(GetFidRequest(friendId))
            .compose(mainCompose())
            .subscribe(HTTPCallback(toQASeesionSuccess(friendId, spaceMode, context), toQASeesionFailure))
    }

    /**
     * Uses the same decision table as the first createSession; sendContext is passed unchanged to
     * MessageListActivity, the privacy handlers and the server handlers.
     */
    fun createSession(context: Context, friendId: Long, sendContext: String) {

        var chatListItem =
            SQLite.select().from(ChatListItem::class.java)
                .where(ChatListItem_Table.friendUid.eq(friendId)).querySingle()

        var privacyInfo = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())

        if (chatListItem != null) {

            if (privacyInfo != null) {
                if (privacyInfo.privacyInfoMode == 1 && UserCache.unlockState == 2) {
                    MessageListActivity.open(context as Activity, chatListItem, sendContext)
                    return
                }
                if (privacyInfo.privacyInfoMode == 0 && UserCache.unlockState == 2 && chatListItem.spaceMode == 2) {
                    MessageListActivity.open(context as Activity, chatListItem, sendContext)
                    return
                }

                if (privacyInfo.privacyInfoMode == 0 && UserCache.unlockState == 2 && chatListItem.spaceMode == 1) {
                    DialogUtils.showPrivacyDialog(
                        context as Activity,
                        MessageCenter.createSessionWithTextPrivacy(
                            chatListItem,
                            context,
                            sendContext
                        )
                    )
                    return
                }
            }

            if (UserCache.unlockState == 1) {
                MessageListActivity.open(context as Activity, chatListItem, sendContext)
            }
        } else {//聊天列表没找到直接新建。

            if (UserCache.unlockState == 2) {
                DialogUtils.showPrivacyDialog(
                    context as Activity,
                    MessageCenter.createSessionWithTextPrivacyFriend(
                        context,
                        friendId,
                        sendContext
                    )
                )
                return
            } else {
                var chatListItem = FriendManager.getFriendFromLocal(friendId)
                if (chatListItem == null || chatListItem.ship != 2) {
                    userService()
                        .getFid(GetFidRequest(friendId))
                        .compose(mainCompose())
                        .subscribe(HTTPCallback(createSessionWithTextSuccess(chatListItem,context,friendId,sendContext), createSessionWithTextFailure))
                } else {
                    MessageCenter.toSeesion(
                        context,
                        friendId,
                        chatListItem.spaceMode,
                        sendContext
                    )
                    return
                }
            }
        }

    }

    /**
     * Same as the three-argument toSeesion, but the text to send goes along to
     * SessionResponseWithSendContext.
     */
    fun toSeesion(context: Context, friendId: Long, spaceMode: Int, sendContext: String) {
        DialogUtils.showLoading(context as Activity)
        userService()
            .getFid(GetFidRequest(friendId))
            .compose(mainCompose())
            .subscribe(
                HTTPCallback(
                    MessageCenter.toSeesionWithTextSuccess(
                        friendId,
                        spaceMode,
                        context,
                        sendContext
                    ), toSeesionWithTextFailure
                )
            )
    }

    /**
     * Uses the same decision table again, carrying the say flag through to every open, dialog and
     * server path.
     */
    fun createSession(context: Context, friendId: Long, say: Boolean) {

        var chatListItem =
            SQLite.select().from(ChatListItem::class.java)
                .where(ChatListItem_Table.friendUid.eq(friendId)).querySingle()

        var privacyInfo = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())

        if (chatListItem != null) {

            if (privacyInfo != null) {
                if (privacyInfo.privacyInfoMode == 1 && UserCache.unlockState == 2) {
                    MessageListActivity.open(context as Activity, chatListItem, say)
                    return
                }
                if (privacyInfo.privacyInfoMode == 0 && UserCache.unlockState == 2 && chatListItem.spaceMode == 2) {
                    MessageListActivity.open(context as Activity, chatListItem, say)
                    return
                }

                if (privacyInfo.privacyInfoMode == 0 && UserCache.unlockState == 2 && chatListItem.spaceMode == 1) {
                    DialogUtils.showPrivacyDialog(
                        context as Activity,
                        MessageCenter.createSessionWithSayPrivacy(chatListItem, context, say)
                    )
                    return
                }
            }

            if (UserCache.unlockState == 1) {
                MessageListActivity.open(context as Activity, chatListItem, say)
            }
        } else {//聊天列表没找到直接新建。

            if (UserCache.unlockState == 2) {
                DialogUtils.showPrivacyDialog(
                    context as Activity,
                    MessageCenter.createSessionWithSayPrivacyFriend(context, friendId, say)
                )
                return
            } else {
                var chatListItem = FriendManager.getFriendFromLocal(friendId)
                if (chatListItem == null || chatListItem.ship != 2) {
                    userService()
                        .getFid(GetFidRequest(friendId))
                        .compose(mainCompose())
                        .subscribe(HTTPCallback(createSessionWithSaySuccess(chatListItem,context,friendId,say),createSessionWithSayFailure))
                } else {
                    MessageCenter.toSeesion(context, friendId, chatListItem.spaceMode, say)
                    return
                }
            }
        }

    }

    /**
     * Same as the other toSeesion overloads, with say passed to SessionResponseWithSay.
     */
    fun toSeesion(context: Context, friendId: Long, spaceMode: Int, say: Boolean) {
        DialogUtils.showLoading(context as Activity)
        userService()
            .getFid(GetFidRequest(friendId))
            .compose(mainCompose())
            .subscribe(
                HTTPCallback(
                    toSeesionWithSaySuccess(friendId, spaceMode, context, say),
                    toSeesionWithSayFailure
                )
            )
    }

    /**
     * fid becomes the chat id; going through sendMessage means the text is stamped with the sender
     * and burn index and saved before sending.
     */
    fun sendAgreeMessage(fid: Long) {
        var message = Message()
        message.text = "我已通过你的好友请求，现在我们可以开始聊天了。"
        message.messageType = 131
        message.isOutgoing = (true)
        message.chatId = (fid)
        message.messageStatus = (MessageStatus.LOADING)
        sendMessage(message, sendAgreeMessageFailure, sendAgreeMessageSuccess)
    }

    /**
     * Built the same way as sendAgreeMessage, with a different fixed text and the hello handlers.
     */
    fun sendHelloMessage(fid: Long) {
        var message = Message()
        message.text = "我们有共同的爱好，一起来聊聊吧～"
        message.messageType = 131
        message.isOutgoing = (true)
        message.chatId = (fid)
        message.messageStatus = (MessageStatus.LOADING)
        sendMessage(message, sendHelloMessageFailure, sendHelloMessageSuccess)
    }

    /**
     * The size is read from the local file at voiceUrl, and File.length() gives 0 when no file is
     * there.
     */
    fun createVoiceMessage(listItem: ChatListItem, voiceUrl: String, voiceDuration: Int): Message {
        var message = Message()
        message.messageType = 133
        message.isOutgoing = (true)
        message.chatId = (listItem.cid)
        message.messageStatus = (MessageStatus.LOADING)
        message.voice =
            Message.Voice(
                voiceUrl,
                voiceDuration,
                File(voiceUrl).length()
            )
        return message
    }

    /**
     * The friend's Long id is narrowed with toInt(), so ids above Int.MAX_VALUE wrap around; the
     * type is "2" for video and "1" for voice.
     */
    fun createCallRequestMessage(cid: Long, friend: FriendModel, isVideo: Boolean): Message {
        var message = Message()
        message.messageType = 137
        message.isOutgoing = (true)
        message.chatId = (cid)
        message.messageStatus = (MessageStatus.LOADING)
        val mcr = MessageCallRequest()
        mcr.id = friend.id.toInt()
        mcr.headImg = friend.headImg
        mcr.nick = friend.nick
        mcr.type = if (isVideo) "2" else "1"
        message.callRequest = mcr
        return message
    }

    /**
     * Carries the call duration and the same "2"/"1" video flag as createCallRequestMessage.
     */
    fun createCallEndMessage(cid: Long, duration: Int, isVideo: Boolean): Message {
        var message = Message()
        message.messageType = 138
        message.isOutgoing = (true)
        message.chatId = (cid)
        message.messageStatus = (MessageStatus.LOADING)
        val mce = MessageCallEnd()
        mce.duration = duration
        mce.type = if (isVideo) "2" else "1"
        message.callEnd = mce
        return message
    }

    fun createVideoMessage(listItem: ChatListItem, videoUrl: String, voiceDuration: Long): Message {
        var message = Message()
        message.messageType = 136
        message.isOutgoing = (true)
        message.chatId = (listItem.cid)
        message.messageStatus = (MessageStatus.LOADING)
        message.video =
            Message.Video(
                videoUrl,
                voiceDuration,
                "file://" + videoUrl,
                File(videoUrl).length()
            )
        return message
    }

    /**
     * Only type, direction, chat and LOADING state are set; the message has no content of its own.
     */
    fun createScreenShotMessage(listItem: ChatListItem): Message {
        var message = Message()
        message.messageType = 141
        message.isOutgoing = (true)
        message.chatId = (listItem.cid)
        message.messageStatus = (MessageStatus.LOADING)
        return message
    }

    /**
     * Incoming type 11216; unlike the other builders, it leaves messageStatus at the Message
     * default.
     */
    fun createRemindMessage(listItem: ChatListItem): Message {
        var message = Message()
        message.messageType = 11216
        message.isOutgoing = (false)
        message.chatId = (listItem.cid)
        return message
    }

    /**
     * mid is parsed as a server remoteId, so a non-numeric string throws NumberFormatException.
     * The deleted row is returned, or null when nothing matched.
     */
    fun deleteMessage(mid: String): Message? {
        var querySingle = SQLite.select().from(Message::class.java)
            .where(Message_Table.remoteId.eq(mid.toLong()))
            .querySingle()
        if (querySingle != null) {
            querySingle.delete()
        }
        return querySingle
    }

    /**
     * Returns the row with this local id only when its stored remoteId is below the given one;
     * otherwise the result is null.
     */
    fun updateMessage(id: String, text: String, remoteId: Long): Message? {
        return SQLite.select().from(Message::class.java)
            .where(
                (Message_Table.id.eq(id))
                    .and(Message_Table.remoteId.lessThan(remoteId))
            )
            .querySingle()
    }

    /**
     * Removes every row of the chat, including rows marked saveLocal, which deleteMessageIfNeed
     * keeps.
     */
    fun deleteMessages(cid: Long) {
        SQLite.delete(Message::class.java)
            .where(Message_Table.chatId.eq(cid))
            .execute()
    }

    /**
     * Removes the chat row first, then all its messages.
     */
    fun deleteChatList(cid: Long) {
        SQLite.delete(ChatListItem::class.java)
            .where(ChatListItem_Table.cid.eq(cid))
            .execute()
        deleteMessages(cid)
    }

    /**
     * A chat's own burn string wins unless it is blank or "ByMyCenter"; in those cases the user's
     * global setting from UserCache.getBurn() applies. For example, a chat set to "ByMyCenter"
     * follows whatever the user chose centrally.
     */
    fun getBurn(cid: Long): String {
        var findFriendModew = findChatListItem(cid)
        if (findFriendModew != null && !findFriendModew.burn.isNullOrBlank() && findFriendModew.burn != "ByMyCenter") {
            // 有特殊存储, 需要按照特殊存储来
            return findFriendModew.burn
        }
        return UserCache.getBurn()
    }

    /**
     * Stores the burnList entry string, not the index; a missing chat makes this a no-op, and an
     * index outside burnList throws IndexOutOfBoundsException.
     */
    fun setBurnIndex(cid: Long, burnIndex: Int) {
        var findChatListItem = findChatListItem(cid)
        findChatListItem?.burn = UserCache.burnList[burnIndex]
        findChatListItem?.save()
    }

    /**
     * A burn string not found in burnList (indexOf -1) maps to index 0.
     */
    fun getBurnIndex(cid: Long): Int {
        return UserCache.burnList.indexOf(getBurn(cid)).let {
            if (it < 0) {
                0
            } else {
                it
            }
        }
    }

    /**
     * The priority is the friend's burnEnum (matched by fid), then the chat's burn, then the
     * literal "ByMyCenter"; unlike getBurn, "ByMyCenter" is returned as is instead of being
     * resolved to the user's setting.
     */
    fun getBurnReal(cid: Long): String {
        findFriendModelForFid(cid)?.let { f ->
            if (f.burnEnum?.isBlank() == false) {
                return f.burnEnum
            }
        }

        findChatListItem(cid)?.let { c ->
            if (c.burn != null && c.burn.isBlank() == false) {
                return c.burn
            }
        }
        return "ByMyCenter"
    }

    /**
     * Index of getBurnReal's string in burnList, with -1 mapped to 0.
     */
    fun getBurnIndexReal(cid: Long): Int {
        return UserCache.burnList.indexOf(getBurnReal(cid)).let {
            if (it < 0) {
                0
            } else {
                it
            }
        }
    }

    /**
     * Same -1-to-0 mapping for a burn string the caller already has.
     */
    fun getBurnIndexReal(burnEnum: String): Int {
        return UserCache.burnList.indexOf(burnEnum).let {
            if (it < 0) {
                0
            } else {
                it
            }
        }
    }

    /**
     * 保存会话的阅后即焚设置 (服务器已接受之后调用). Without an index the chat goes back to
     * following the user center setting; a single chat also updates its friend's burnEnum.
     */
    fun setBurn(cid: Long, ctype: Int, index: Int = UserCache.burnList.indexOf("ByMyCenter")) {
        // setBurnIndex and the friend update each look up the chat row again; when the row is
        // missing, neither changes anything. Only ctype 1 touches the FriendModel.
        setBurnIndex(cid, index)
        if (ctype == 1) {
            findChatListItem(cid)?.let { item ->
                findFriendModel(item.friendUid)?.let {
                    it.burnEnum = UserCache.burnList[index]
                    it.save()
                }
            }
        }
    }

    /**
     * 云信会话id: the app's chats are keyed by cid on both sides, so it is the cid itself.
     */
    fun getNIMCidFromCid(cid: Long): Long = cid

    /**
     * Messages of the chat whose server id is above id, oldest first (id 0 gives every synced
     * message).
     */
    fun getItemsBeforeId(cid: Long, id: Int): List<Message> {
        // Ascending remoteId; for example, id 100 returns rows 101, 102 and so on, in that order.
        return SQLite.select().from(Message::class.java)
            .where(Message_Table.chatId.eq(cid))
            .and(Message_Table.remoteId.greaterThan(id.toLong()))
            .orderBy(Message_Table.remoteId, true)
            .queryList()
    }

    /**
     * 把会话移入(2)/移出(1)隐私空间, 结果用提示告知
     */
    fun sendSpaceMessage(context: Activity, cid: Long, spaceMode: Int) {
        // An unknown cid returns silently, before any loading dialog is shown.
        val item = findChatListItem(cid) ?: return
        DialogUtils.showLoading(context)
        // The loading dialog is hidden in every outcome, before the toast text is chosen from the
        // result and target space.
        changeChatSpaceMode(item, spaceMode) { ok ->
            DialogUtils.hideLoading()
            ToastUtils.showTast(
                if (!ok) "设置失败" else if (spaceMode == 2) "已移入隐私空间" else "已移出隐私空间"
            )
        }
    }

    /**
     * After the server took a chat's do-not-disturb change, the friend of a single chat takes
     * the chat's value.
     */
    fun setDisturb(cid: Long) {
        // Group chats are skipped; for a single chat, the friend row copies the chat's disturb
        // value. Nothing happens when either row is missing.
        val item = findChatListItem(cid) ?: return
        if (!item.isGroupChat()) {
            findFriendModel(item.friendUid)?.let {
                it.disturb = item.disturb
                it.save()
            }
        }
    }

    // 以下把拆出去的回调类接回各个发送/加载/建会话流程

    private fun sendMessageDoUpload(message: Message, fail: (Exception) -> Unit, success: (Message) -> Unit): () -> Unit =
        SendMessageUpload(message, fail, success)

    /**
     * The image, voice and video builders below all take real, the action from
     * sendMessageDoUpload, to run once the upload is done.
     */
    private fun sendMessageImagesCallback(message: Message, fail: (Exception) -> Unit, real: () -> Unit) =
        ImagesUploadCallback(message, fail, real)

    private fun sendMessageVoiceCallback(fail: (Exception) -> Unit, message: Message, real: () -> Unit) =
        VoiceUploadCallback(fail, message, real)

    /**
     * Runs on the thread started in sendMessage.
     */
    private fun sendMessageVideoRunnable(message: Message, fail: (Exception) -> Unit, real: () -> Unit) =
        VideoSendTask(message, fail, real)

    private fun sendGiftMessageDoUpload(message: Message, fail: (Exception) -> Unit, success: (Message) -> Unit): () -> Unit =
        GiftUploadAction(message, fail, success)

    /**
     * The gift image and voice handlers report errors as Throwable, hence the throwableFail
     * adapter.
     */
    private fun sendGiftMessageImagesCallback(message: Message, fail: (Exception) -> Unit, real: () -> Unit) =
        GiftImageUploadHandler(message, throwableFail(fail), real)

    private fun sendGiftMessageVoiceCallback(fail: (Exception) -> Unit, message: Message, real: () -> Unit) =
        GiftVoiceUploadHandler(throwableFail(fail), message, real)

    private fun sendGiftMessageVideoRunnable(message: Message, fail: (Exception) -> Unit, real: () -> Unit) =
        GiftVideoSendTask(message, fail, real)

    /**
     * An Exception is passed through unchanged; any other Throwable is wrapped in a new Exception
     * that keeps it as the cause.
     */
    private fun throwableFail(fail: (Exception) -> Unit): (Throwable) -> Unit =
        { fail(it as? Exception ?: Exception(it)) }

    /**
     * Carries the anchor mid and ctype so the callback can relate the page to the request.
     */
    private fun loadMoreMessageCallback(cid: Long, mid: Long, ctype: Int, callback: (List<Message>) -> Unit) =
        LoadMoreMessageCallback(cid, mid, ctype, callback)

    private fun loadMessageCallback(item: ChatListItem, newMessageCallback: (List<Message>) -> Unit, callback: (List<Message>) -> Unit) =
        LoadMessageQuery(item, newMessageCallback, callback)

    /**
     * The success and failure handlers are built around the same list instance created by the
     * caller.
     */
    private fun loadNoticeMessageSuccess(list: MutableList<Message>, callback: (List<Message>) -> Unit) =
        LoadNoticeMessageResponseHandler(list, callback)

    private fun loadNoticeMessageFailure(callback: (List<Message>) -> Unit, list: MutableList<Message>) =
        LoadNoticeMessageErrorHandler(callback, list)

    /**
     * save and preMid reach the handler unchanged from loadMessageFromServer.
     */
    private fun loadMessageFromServerSuccess(save: Boolean, list: MutableList<Message>, preMid: Long, callback: (List<Message>) -> Unit) =
        LoadMessageFromServerResponse(save, list, preMid, callback)

    private fun loadMessageFromServerFailure(callback: (List<Message>) -> Unit, list: MutableList<Message>) =
        LoadMessageFromServerError(callback, list)

    /**
     * Used on the privacy path, where every non-hidden chat is loaded; both forwarders pass the
     * loaded list to the caller's callback.
     */
    private fun getChatListPrivacy(callback: (List<ChatListItem>) -> Unit): (List<ChatListItem>) -> Unit =
        GetChatListForwardAll(callback)

    private fun getChatListState(callback: (List<ChatListItem>) -> Unit): (List<ChatListItem>) -> Unit =
        GetChatListForward(callback)

    /**
     * The query pieces collect the uids still lacking a FriendModel in a list of their own.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun loadStateChatListCallback(list: MutableList<ChatListItem>, callback: (List<ChatListItem>) -> Unit) =
        LoadStateChatListCallback(mutableListOf(), callback)

    /**
     * As with loadStateChatListCallback, the passed list is replaced by a fresh one.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun loadChatListCallback(list: MutableList<ChatListItem>, callback: (List<ChatListItem>) -> Unit) =
        LoadChatListQuery(mutableListOf(), callback)

    /**
     * Receives the chat whose read mark was just accepted by the server.
     */
    private fun deletePrivacyChatListSuccess(item: ChatListItem) = DeletePrivacyChatListSuccessHandler(item)
    private val deletePrivacyChatListFailure: (Throwable) -> Unit = DeletePrivacyChatListErrorHandler
    /**
     * Receives the list built by getChatList in DeleteStrangerChatList.
     */
    private val deleteStrangerChatListCallback: (List<ChatListItem>) -> Unit = DeleteStrangerChatListHandler

    /**
     * Handlers for the fid request in sendAgreeTextMessage.
     */
    private val sendAgreeTextMessageSuccess: (Response<GetFidResponse>) -> Unit = AgreeFidResponseHandler
    private val sendAgreeTextMessageFailure: (Throwable) -> Unit = AgreeTextErrorHandler

    /**
     * Gets the chat and target space so that local state can follow the server's answer before
     * callback runs.
     */
    private fun changeChatSpaceModeSuccess(item: ChatListItem, spaceMode: Int, callback: (Boolean) -> Unit) =
        ChangeChatSpaceModeHandler(item, spaceMode, callback)

    private fun changeChatSpaceModeFailure(callback: (Boolean) -> Unit) = ChangeChatSpaceModeErrorHandler(callback)

    /**
     * The privacy dialog hands an Int to these builders; variants with an existing chat keep the
     * item, and friend variants keep the friend id.
     */
    private fun createSessionPrivacy(item: ChatListItem, context: Context): (Int) -> Unit = CreateSessionHandler(item, context)
    private fun createSessionPrivacyFriend(context: Context, friendId: Long): (Int) -> Unit = CreateSessionModeHandler(context, friendId)
    private fun createQASessionPrivacy(item: ChatListItem, context: Context): (Int) -> Unit = CreateQASessionHandler(item, context)
    private fun createQASessionPrivacyFriend(context: Context, friendId: Long): (Int) -> Unit = CreateQASessionModeHandler(context, friendId)
    private fun createSessionWithTextPrivacy(item: ChatListItem, context: Context, sendContext: String): (Int) -> Unit =
        CreateSessionOpenActivity(item, context, sendContext)
    private fun createSessionWithTextPrivacyFriend(context: Context, friendId: Long, sendContext: String): (Int) -> Unit =
        CreateSessionToSession(context, friendId, sendContext)
    private fun createSessionWithSayPrivacy(item: ChatListItem, context: Context, say: Boolean): (Int) -> Unit =
        CreateSessionOpenSay(item, context, say)
    private fun createSessionWithSayPrivacyFriend(context: Context, friendId: Long, say: Boolean): (Int) -> Unit =
        CreateSessionModeWithSayHandler(context, friendId, say)

    /**
     * The friend may be null here, since createSession also takes this path when no local friend
     * exists.
     */
    private fun createSessionSuccess(friend: FriendModel?, context: Context, friendId: Long): (Response<GetFidResponse>) -> Unit =
        CreateSessionFromServerHandler(friend, context, friendId)
    private val createSessionFailure: (Throwable) -> Unit = CreateSessionFromServerErrorHandler

    /**
     * SessionResponse and its siblings below take over once the server returns the fid.
     */
    private fun toSeesionSuccess(friendId: Long, spaceMode: Int, context: Context): (Response<GetFidResponse>) -> Unit =
        SessionResponse(friendId, spaceMode, context)
    private val toSeesionFailure: (Throwable) -> Unit = SessionError

    private fun toQASeesionSuccess(friendId: Long, spaceMode: Int, context: Context): (Response<GetFidResponse>) -> Unit =
        QaSessionResponse(friendId, spaceMode, context)
    private val toQASeesionFailure: (Throwable) -> Unit = QaSessionError

    private fun createSessionWithTextSuccess(friend: FriendModel?, context: Context, friendId: Long, sendContext: String): (Response<GetFidResponse>) -> Unit =
        CreateSessionFromFriend(friend, context, friendId, sendContext)
    private val createSessionWithTextFailure: (Throwable) -> Unit = CreateSessionErrorHandler

    private fun toSeesionWithTextSuccess(friendId: Long, spaceMode: Int, context: Context, sendContext: String): (Response<GetFidResponse>) -> Unit =
        SessionResponseWithSendContext(friendId, spaceMode, context, sendContext)
    /**
     * The text and say variants of toSeesion share the same failure handler, SessionFailure.
     */
    private val toSeesionWithTextFailure: (Throwable) -> Unit = SessionFailure

    private fun createSessionWithSaySuccess(friend: FriendModel?, context: Context, friendId: Long, say: Boolean): (Response<GetFidResponse>) -> Unit =
        CreateSessionFromServerWithSayHandler(friend, context, friendId, say)
    private val createSessionWithSayFailure: (Throwable) -> Unit = CreateSessionFromServerWithSayErrorHandler

    private fun toSeesionWithSaySuccess(friendId: Long, spaceMode: Int, context: Context, say: Boolean): (Response<GetFidResponse>) -> Unit =
        SessionResponseWithSay(friendId, spaceMode, context, say)
    private val toSeesionWithSayFailure: (Throwable) -> Unit = SessionFailure

    /**
     * The callbacks that sendAgreeMessage and sendHelloMessage pass to sendMessage.
     */
    private val sendAgreeMessageFailure: (Exception) -> Unit = SendAgreeMessageFailure
    private val sendAgreeMessageSuccess: (Message) -> Unit = SendAgreeMessageSuccess
    private val sendHelloMessageFailure: (Exception) -> Unit = HelloSendFailToast
    private val sendHelloMessageSuccess: (Message) -> Unit = HelloMessageSent
}
