/*
 * Opens ComplaintActivity for either a friend or a group chat, then closes the menu dialog this
 * listener belongs to. The primary constructor is private, so the two public constructors are the
 * only way in, and each sets exactly one side: friendModel, or the chatListItem and roomInfo pair.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View

import com.solveno.im.FriendModel
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.model.RoomInfo
import com.solveno.im.ui.user.ComplaintActivity

/**
 * Complaint item of the friend menu (friendModel) or of the group menu (chatListItem + roomInfo).
 */
class ComplaintClickListener private constructor(
    private val context: Activity,
    private val friendModel: FriendModel?,
    private val chatListItem: ChatListItem?,
    private val roomInfo: RoomInfo?,
    private val dialog: Dialog
) : View.OnClickListener {

    constructor(context: Activity, friendModel: FriendModel, dialog: Dialog) : this(context, friendModel, null, null, dialog)

    constructor(context: Activity, chatListItem: ChatListItem, roomInfo: RoomInfo, dialog: Dialog) : this(context, null, chatListItem, roomInfo, dialog)

    override fun onClick(view: View) {
        if (friendModel != null) {
            ComplaintActivity.open(context, friendModel.id, friendModel.uiName)
        } else {
            // The !! calls hold because the group constructor takes both values as non-null; the
            // complaint targets the chat's cid and shows the room name.
            ComplaintActivity.open(
                context,
                chatListItem!!.cid, roomInfo!!.name
            )
        }
        // Runs after either branch, so the menu closes once the activity is started.
        dialog.dismiss()
    }
}
