/*
 * Opens the detail screen for a user from a location row. onClick copies id, avatar, username and
 * nick from the LocationFriendModel into a new FriendModel and calls save on it. It launches
 * FriendDetailActivityV2 with that model and whether the id is among all friends. The row view's
 * context must be an Activity.
 */
package com.solveno.im.ui.friends

import android.app.Activity
import android.view.View
import com.solveno.im.FriendModel
import com.solveno.im.LocationFriendModel
import com.solveno.im.data.pipeline.FriendManager

internal class LocationChatVHFriendDetailClickListener(
    private val holder: AddFriendsActivity.LocationChatVH,
    private val friendModel: LocationFriendModel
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
