/*
 * Opens the detail screen for a friend-request row. onClick copies id, avatar, username and nick
 * into a new FriendModel and calls save on it. It then launches FriendDetailActivityV2 with that
 * model and whether the id is among all friends. The row view's context must be an Activity for
 * the cast.
 */
package com.solveno.im.ui.friends

import android.app.Activity
import android.view.View
import com.solveno.im.FriendModel
import com.solveno.im.data.pipeline.FriendManager

internal class ChatVHFriendDetailClickListener(
    private val holder: AddFriendsActivity.ChatVH,
    private val friendModel: FriendModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val model = FriendModel().apply {
            id = friendModel.id
            headImg = friendModel.headImg
            username = friendModel.username
            nick = friendModel.nick
            save()
        }
        FriendDetailActivityV2.startFrom(
            holder.itemView.context as Activity,
            model,
            FriendManager.isMyAllFriend(friendModel.id)
        )
    }
}
