package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View

import com.solveno.im.FriendModel
import com.solveno.im.ui.friends.SelectFriendsActivity

internal class SelectFriendsClickListener(private val context: Activity, private val friendModel: FriendModel, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        // Passes -1L together with this friend's id, then closes the dialog.
        SelectFriendsActivity.startFrom(context, -1L, friendModel.id)
        dialog.dismiss()
    }
}
