package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View

import com.solveno.im.FriendModel
import com.solveno.im.ui.user.ComplaintActivity

class ComplaintClickListener(
    private val context: Activity,
    private val friendModel: FriendModel,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Opens the complaint screen with this friend's id and display name, then closes the
        // options dialog.
        ComplaintActivity.open(context, friendModel.id, friendModel.uiName)
        dialog.dismiss()
    }
}
