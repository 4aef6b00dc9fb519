/*
 * Runs the same decision tree as the tap handler, but for a long press on a chat list row. It
 * reports BTN_MENU_LONGPRESS, then opens a user dialog for a row with a friend model or a group
 * dialog for a group chat, and vibrates. The view holder only provides the context for the dialog,
 * and the list item provides every value the branches test.
 */
package com.solveno.im.ui.main

import android.app.Activity
import android.text.TextUtils
import android.view.View

import com.solveno.im.FreindVo
import com.solveno.im.SolvenoApplication
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.ui.chat.GroupManager
import com.solveno.im.ui.main.ChatListFragment.ChatVH
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.GsMangerUtils
import com.solveno.im.utils.GsonUtils

internal class ChatVhLongClickListener(
    private val vh: ChatVH,
    private val listItem: ChatListItem
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        // The event is reported before any check, so it is sent even for rows that are neither
        // friend nor group chats.
        GsMangerUtils.onEvent(GsMangerUtils.BTN_MENU_LONGPRESS)
        if (listItem.friendModel != null) {
            // An empty reward or the literal text null skips JSON parsing, leaving isAnony as the
            // only test.
            if (!TextUtils.isEmpty(listItem.reward) && listItem.reward != "null") {
                val friendVo = GsonUtils.gson.fromJson(
                        listItem.reward,
                        FreindVo::class.java
                )
                // The trailing argument 1 is passed when thresholdInfoVo is present,
                // needShowThresholdInfo is 1 and isThresholdLock is 1, or when isAnony is 1. For
                // example, a present but unlocked threshold with isAnony 0 gets the four-argument
                // call.
                if (friendVo.thresholdInfoVo != null && friendVo.needShowThresholdInfo == 1) {
                    if (friendVo.thresholdInfoVo.isThresholdLock == 1 || listItem.isAnony == 1) {
                        DialogUtils.showUserDialog(
                                vh.itemLayout?.context as Activity,
                                listItem.friendModel,
                                listItem,
                                listItem.cid,
                                1
                        )
                    } else {
                        DialogUtils.showUserDialog(
                                vh.itemLayout?.context as Activity,
                                listItem.friendModel,
                                listItem,
                                listItem.cid
                        )
                    }
                } else if(listItem.isAnony == 1) {
                    DialogUtils.showUserDialog(
                            vh.itemLayout?.context as Activity,
                            listItem.friendModel,
                            listItem,
                            listItem.cid,
                            1
                    )
                } else {
                    DialogUtils.showUserDialog(
                            vh.itemLayout?.context as Activity,
                            listItem.friendModel,
                            listItem,
                            listItem.cid
                    )
                }
            } else if(listItem.isAnony == 1) {
                DialogUtils.showUserDialog(
                        vh.itemLayout?.context as Activity,
                        listItem.friendModel,
                        listItem,
                        listItem.cid,
                        1
                )
            } else {
                DialogUtils.showUserDialog(
                        vh.itemLayout?.context as Activity,
                        listItem.friendModel,
                        listItem,
                        listItem.cid
                )
            }

            SolvenoApplication.getContext().vibrate()
        } else {
            if (listItem.isGroupChat) {
                // The dialog appears inside the local group lookup callback, and groupInfo is
                // asserted non-null there.
                GroupManager.getGroupInfoLocal(listItem.cid) { groupInfo ->
                    DialogUtils.showGroupDialog(
                            vh.itemLayout?.context as Activity,
                            groupInfo!!,
                            listItem,
                            listItem.cid
                    )
                }
                // Vibration is triggered right after the lookup is requested, not after the dialog
                // is shown.
                SolvenoApplication.getContext().vibrate()
            }
        }
        // Returning false leaves the long press unconsumed, so the view's regular click handling
        // may still run when the touch ends.
        return false
    }
}
