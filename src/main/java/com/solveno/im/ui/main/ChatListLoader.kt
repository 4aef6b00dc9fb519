/*
 * Starts a chat list load for the current UserCache.unlockState and hands the result to a new
 * ChatListCallback for this fragment.
 */
package com.solveno.im.ui.main

import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.user.UserCache

/**
 * 聊天列表加载器
 * 负责加载聊天列表数据
 */
internal class ChatListLoader(val fragment: ChatListFragment) : () -> Unit {

    override fun invoke() {
        MessageCenter.getChatList(UserCache.unlockState, ChatListCallback(this))
    }

}
