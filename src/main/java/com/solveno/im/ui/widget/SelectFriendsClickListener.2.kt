package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.solveno.im.data.model.RoomInfo
import com.solveno.im.ui.friends.SelectFriendsActivity

class SelectFriendsClickListener(
    private val context: Activity,
    private val roomInfo: RoomInfo,
    private val dialog: Dialog
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Starts friend selection for this room's rid, then dismisses the dialog behind it.
        SelectFriendsActivity.startFrom(context, roomInfo.rid)
        dialog.dismiss()
    }
}
