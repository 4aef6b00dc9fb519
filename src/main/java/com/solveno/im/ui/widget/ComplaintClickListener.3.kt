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
        ComplaintActivity.open(context, friendModel.id, friendModel.uiName)
        // The host dialog is dismissed right after the complaint screen is launched, without
        // waiting for any result.
        dialog.dismiss()
    }
}
