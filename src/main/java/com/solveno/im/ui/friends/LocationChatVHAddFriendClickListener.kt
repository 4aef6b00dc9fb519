/*
 * Sends a friend request to the user shown in a location row. onClick shows the success toast and
 * a loading dialog before the call. It then posts AddFriend with the user's id and 2 to the user
 * service. HTTPCallback routes the reply to the location success or failure handler, and each of
 * them hides the dialog.
 */
package com.solveno.im.ui.friends

import android.app.Activity
import android.view.View
import com.solveno.im.AddFriend
import com.solveno.im.LocationFriendModel
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils

internal class LocationChatVHAddFriendClickListener(
    private val holder: AddFriendsActivity.LocationChatVH,
    private val friendModel: LocationFriendModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ToastUtils.showTast("发送好友请求成功")
        // The cast requires the row view's context to be an Activity.
        DialogUtils.showLoading(holder.itemView.context as Activity)
        userService().addFriends(AddFriend(friendModel.id, 2))
            .compose(mainCompose())
            .subscribe(
                HTTPCallback(
                    LocationChatVHAddSuccessHandler,
                    LocationChatVHAddFailureHandler
                )
            )
    }
}
