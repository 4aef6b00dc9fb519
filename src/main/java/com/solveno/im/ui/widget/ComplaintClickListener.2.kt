package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.model.RoomInfo
import com.solveno.im.ui.user.ComplaintActivity

class ComplaintClickListener(
    private val context: Activity,
    private val chatListItem: ChatListItem,
    private val roomInfo: RoomInfo,
    private val dialog: Dialog
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // The complaint screen takes the chat's cid and the room's display name. The dialog closes
        // right after.
        ComplaintActivity.open(
            context,
            chatListItem.cid, roomInfo.name
        )
        dialog.dismiss()
    }
}
