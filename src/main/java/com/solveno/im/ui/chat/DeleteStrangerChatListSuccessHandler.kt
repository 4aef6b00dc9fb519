/*
 * Runs once the server accepts a stranger chat's read mark. It deletes the row locally, then posts
 * RefreshChatList so the list redraws without it.
 */
package com.solveno.im.ui.chat

import com.solveno.im.BaseResponseModel
import com.solveno.im.data.db.ChatListItem
import retrofit2.Response

internal class DeleteStrangerChatListSuccessHandler(private val item: ChatListItem) : (Response<BaseResponseModel>) -> Unit {

    override fun invoke(p1: Response<BaseResponseModel>) {
        MessageCenter.deleteChatList(item.cid)
        org.greenrobot.eventbus.EventBus.getDefault().post(com.solveno.im.data.RefreshChatList())
    }

}
