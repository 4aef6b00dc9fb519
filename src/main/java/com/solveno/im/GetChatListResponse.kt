/*
 * One page of chat list items, plus an Int hasNext value for paging.
 */
package com.solveno.im

import com.solveno.im.data.db.ChatListItem

data class GetChatListResponse(
    val cids: List<ChatListItem>,
    val hasNext: Int
) : BaseResponseModel()
