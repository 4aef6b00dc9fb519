package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View

import com.solveno.im.FriendModel
import com.solveno.im.ui.friends.SelectFriendsActivity

class SelectFriendsClickListener(
    private val context: Activity,
    private val friendModel: FriendModel,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Passes -1L and this friend's id, then closes the dialog right after launching.
        SelectFriendsActivity.startFrom(context, -1L, friendModel.id)
        dialog.dismiss()
    }
}
