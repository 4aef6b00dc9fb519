/*
 * Passes the chat list unchanged to the wrapped callback.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.db.ChatListItem

internal class GetChatListForwardAll(private val callback: (List<ChatListItem>) -> Unit) :
        (List<ChatListItem>) -> Unit {
    override fun invoke(it: List<ChatListItem>) {
        callback.invoke(it)
    }
}
