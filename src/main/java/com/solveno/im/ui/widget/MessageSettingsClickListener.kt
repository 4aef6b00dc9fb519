/*
 * Opens the message settings dialog for a chat, passing it the messageSettings TextView found in
 * rootView together with chatListItem, which may be null, and cid.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.solveno.im.R
import com.solveno.im.data.db.ChatListItem

class MessageSettingsClickListener(
    private val context: Activity,
    private val rootView: View,
    private val chatListItem: ChatListItem?,
    private val cid: Long,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        DialogUtils.showUserMessageSetting(context, rootView.findViewById<TextView>(R.id.messageSettings), chatListItem, cid) {
            // The menu dialog stays open until showUserMessageSetting runs this callback.
            dialog.dismiss()
        }
    }
}
