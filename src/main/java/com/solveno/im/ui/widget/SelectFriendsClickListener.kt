package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View

import com.solveno.im.FriendModel
import com.solveno.im.data.model.RoomInfo
import com.solveno.im.ui.friends.SelectFriendsActivity

/**
 * "Create group" item of the friend menu (friendModel: a new group with this friend) or "invite"
 * item of the group menu (roomInfo: add members to this room).
 */
class SelectFriendsClickListener private constructor(
    private val context: Activity,
    private val friendModel: FriendModel?,
    private val roomInfo: RoomInfo?,
    private val dialog: Dialog
) : View.OnClickListener {

    constructor(context: Activity, friendModel: FriendModel, dialog: Dialog) : this(context, friendModel, null, dialog)

    constructor(context: Activity, roomInfo: RoomInfo, dialog: Dialog) : this(context, null, roomInfo, dialog)

    override fun onClick(view: View) {
        if (friendModel != null) {
            // Passes -1L and this friend's id, then closes the dialog right after launching.
            SelectFriendsActivity.startFrom(context, -1L, friendModel.id)
        } else {
            // Starts friend selection for this room's rid, then dismisses the dialog behind it.
            SelectFriendsActivity.startFrom(context, roomInfo!!.rid)
        }
        dialog.dismiss()
    }
}
