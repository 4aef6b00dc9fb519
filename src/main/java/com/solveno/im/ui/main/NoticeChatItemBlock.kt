/*
 * Supplies the system notice chat item, ignoring the incoming message entirely. The result is null
 * exactly when MessageCenter.loadNoticeSystemChatItem returns null.
 */
package com.solveno.im.ui.main

import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.model.Message
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.user.UserCache

internal object NoticeChatItemBlock : (Message) -> ChatListItem? {

    override fun invoke(m: Message): ChatListItem? {
        val noticeChatItem = MessageCenter.loadNoticeSystemChatItem()
        noticeChatItem?.let { UserCache.getUserId() }
        return noticeChatItem
    }
}
