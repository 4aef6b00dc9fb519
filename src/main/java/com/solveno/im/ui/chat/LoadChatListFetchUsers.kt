/*
 * Handles friends fetched from the server. Each one keeps the note nickname from its local copy
 * when such a copy exists, and is then saved. One RefreshChatList event is posted after the loop.
 */
package com.solveno.im.ui.chat

import com.solveno.im.FriendModel
import com.solveno.im.data.RefreshChatList
import org.greenrobot.eventbus.EventBus

internal object LoadChatListFetchUsers : (List<FriendModel>) -> Unit {
    override fun invoke(it: List<FriendModel>) {
        for (u in it) {
            val model = MessageCenter.findFriendModel(u.id)
            if (model != null) {
                u.noteNick = model.noteNick
            }
            u.save()
        }
        // The event is posted even when the list is empty.
        EventBus.getDefault().post(RefreshChatList())
    }
}
