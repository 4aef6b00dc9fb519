/*
 * Does the same as the space-mode handler that passes send text, but opens the message list with
 * the say flag instead.
 */
package com.solveno.im.ui.chat

import android.content.Context
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.utils.ToastUtils

internal class CreateSessionOpenSay(val item: ChatListItem, val context: Context?, val say: Boolean) : (Int) -> Unit {
    override fun invoke(it: Int) {
        // The saved mode comes straight from the callback argument.
        item.spaceMode = it
        if (it == 2) {
            item.disturb = 1
        }
        item.save()
        MessageCenter.changeChatSpaceMode(item, it) { success: Boolean ->
            if (success) {
                MessageListActivity.open(context, item, say)
            } else {
                // Failure only shows a toast, and the item stays saved with the new mode.
                ToastUtils.showTast("\u521b\u5efa\u4f1a\u8bdd\u5931\u8d25")
            }
        }
    }
}
