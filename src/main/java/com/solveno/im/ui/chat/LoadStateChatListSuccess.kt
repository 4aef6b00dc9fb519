/*
 * Saves each fetched FriendModel, keeping a locally known noteNick, then posts RefreshChatList.
 */
package com.solveno.im.ui.chat

import com.solveno.im.FriendModel
import com.solveno.im.data.RefreshChatList
import org.greenrobot.eventbus.EventBus

object LoadStateChatListSuccess : (List<FriendModel>) -> Unit {
    override fun invoke(it: List<FriendModel>) {
        for (friendModel in it) {
            val model = MessageCenter.findFriendModel(friendModel.id)
            // Without a local model, the fetched noteNick is saved as is.
            if (model != null) {
                friendModel.noteNick = model.noteNick
            }
            friendModel.save()
        }
        EventBus.getDefault().post(RefreshChatList())
    }
}
