/*
 * Data class wrapping one ChatListItem from the db package.
 */
package com.solveno.im.data

import com.solveno.im.data.db.ChatListItem

data class RefreshChatListItem(val chatListItem: ChatListItem)
