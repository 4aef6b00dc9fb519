package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.solveno.im.R
import com.solveno.im.data.db.ChatListItem

class MessageSettingsClickListener(
    private val context: Activity,
    private val rootView: View,
    private val chatListItem: ChatListItem?,
    private val cid: Long,
    private val dialog: Dialog
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Shows this chat's message settings using the messageSettings view under rootView. The
        // trailing lambda dismisses the outer dialog.
        DialogUtils.showUserMessageSetting(
            context,
            rootView.findViewById(R.id.messageSettings),
            chatListItem,
            cid
        ) {
            dialog.dismiss()
        }
    }
}
