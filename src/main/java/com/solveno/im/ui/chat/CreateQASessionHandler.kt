/*
 * Applies a chosen space mode to a chat row and saves it locally, then asks MessageCenter to
 * change the mode; true opens the chat screen and false shows a failure toast.
 */
package com.solveno.im.ui.chat

import android.app.Activity
import android.content.Context
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.utils.ToastUtils

internal class CreateQASessionHandler(private val item: ChatListItem, private val context: Context?) : (Int) -> Unit {

    override fun invoke(spaceMode: Int) {
        item.spaceMode = spaceMode
        if (item.spaceMode == 2) {
            item.disturb = 1
        }
        item.save()
        MessageCenter.changeChatSpaceMode(item, spaceMode) {
            if (it) {
                // The context must be a non-null Activity, or this cast throws.
                MessageListActivity.open(context as Activity, item)
            } else {
                ToastUtils.showTast("创建会话失败")
            }
        }
    }
}
