/*
 * Opens GroupChatActivity for the given chat list item, then dismisses the dialog that held the
 * clicked view.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.ui.friends.GroupChatActivity

class GroupChatClickListener(
    private val context: Activity,
    private val chatListItem: ChatListItem,
    private val dialog: Dialog
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        GroupChatActivity.startFrom(context, chatListItem)
        dialog.dismiss()
    }
}
