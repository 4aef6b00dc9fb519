/*
 * Stores a chosen space mode on a chat list item and then asks MessageCenter to change it. On
 * success it opens the message list with the text to send, and on failure it shows a toast.
 */
package com.solveno.im.ui.chat

import android.app.Activity
import android.content.Context
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.utils.ToastUtils

internal class CreateSessionOpenActivity(val item: ChatListItem, val context: Context?, val sendContext: String?) :
        (Int) -> Unit {
    override fun invoke(spaceMode: Int) {
        item.spaceMode = spaceMode
        // Choosing space mode 2 also sets disturb to 1, and both fields are saved together.
        if (spaceMode == 2) item.disturb = 1
        item.save()
        MessageCenter.changeChatSpaceMode(item, spaceMode) { success: Boolean ->
            if (success) {
                // The cast throws if context is null or is not an Activity.
                MessageListActivity.open(context as Activity, item, sendContext)
            } else {
                ToastUtils.showTast("\u521b\u5efa\u4f1a\u8bdd\u5931\u8d25")
            }
        }
    }

}
