package com.solveno.im.ui.chat

import com.solveno.im.SetMessageReadRequest
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.RefreshChatList
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import org.greenrobot.eventbus.EventBus

internal object DeleteStrangerChatListHandler : (List<ChatListItem>) -> Unit {

    /**
     * Only single chats whose friendUid is not among all friends are removed; group chats and
     * friends are skipped.
     */
    override fun invoke(p1: List<ChatListItem>) {
        /**
         * 删除陌生人会话框
         */
        p1.filter { !it.isGroupChat() && !FriendManager.isMyAllFriend(it.friendUid) }
            .forEach { chatListItem ->

                val message = MessageCenter.getLastMessageForChat(chatListItem.cid)
                // A chat never opened here has no local message: the row's own last message counts.
                val mid = message?.remoteId ?: chatListItem.mid?.toLongOrNull()

                // The chat is marked read on the server up to its last message before it is
                // dropped locally.
                if (mid != null) {
                    userService()
                        .setMessageRead(SetMessageReadRequest(chatListItem.cid, mid, chatListItem.ctype))
                        .compose(mainCompose())
                        .subscribe(
                            HTTPCallback(
                                DeleteStrangerChatListSuccessHandler(chatListItem),
                                DeleteStrangerChatListErrorHandler
                            ))

                } else {
                    // With no last message there is nothing to mark read, so the entry is deleted
                    // at once.
                    MessageCenter.deleteChatList(chatListItem.cid)
                    /**
                     * 用户列表刷新 (a marked chat refreshes once the server took its read mark, so that
                     * no listing from before it brings the row back)
                     */
                    EventBus.getDefault().post(RefreshChatList())
                }

            }
    }
}
