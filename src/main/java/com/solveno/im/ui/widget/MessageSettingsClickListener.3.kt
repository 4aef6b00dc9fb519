package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.solveno.im.R
import com.solveno.im.data.db.ChatListItem

internal class MessageSettingsClickListener(private val context: Activity, private val view: View, private val chatListItem: ChatListItem?, private val cid: Long, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // The label is taken from the passed view. The outer dialog closes only when the settings
        // callback runs.
        val messageSettings = view.findViewById<TextView>(R.id.messageSettings)
        DialogUtils.showUserMessageSetting(context, messageSettings, chatListItem, cid) { dialog.dismiss() }
    }
}
