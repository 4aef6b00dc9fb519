/*
 * Once the server answers, removes the chat row locally by cid; the response itself is not read.
 */
package com.solveno.im.ui.chat

import com.solveno.im.BaseResponseModel
import com.solveno.im.data.db.ChatListItem
import retrofit2.Response

internal class DeletePrivacyChatListSuccessHandler(private val item: ChatListItem) : (Response<BaseResponseModel>) -> Unit {

    override fun invoke(p1: Response<BaseResponseModel>) {
        MessageCenter.deleteChatList(item.cid)
    }

}
