/*
 * Handles a space-mode change response by storing the new mode on the optional chat row, then
 * reporting true and posting AddFriendFinishEvent. The response body and status are not read.
 */
package com.solveno.im.ui.chat

import com.solveno.im.BaseResponseModel
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.db.ChatListItem
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

internal class ChangeChatSpaceModeHandler(
    private val chatListItem: ChatListItem?,
    private val spaceMode: Int,
    private val callback: (Boolean) -> Unit
) : (Response<BaseResponseModel>) -> Unit {

    override fun invoke(respone: Response<BaseResponseModel>) {
        // A null row skips the local save but still reports success.
        chatListItem?.also {
            it.spaceMode = spaceMode
            if (it.spaceMode == 2) {
                it.disturb = 1
            }
            it.save()
        }
        callback(true)
        EventBus.getDefault().post(AddFriendFinishEvent())
    }
}
