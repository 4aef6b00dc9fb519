/*
 * Handles a tap on a chat list row by opening a user dialog for a row with a friend model, or a
 * group dialog for a group chat, then vibrating. The view holder is used only to reach the context
 * the dialog is shown in. The list item supplies the friend model, the reward JSON, the anonymity
 * flag and the chat id.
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

internal class ChatVhClickListener(
    private val vh: ChatVH,
    private val listItem: ChatListItem
) : View.OnClickListener {

    /**
     * The event call comes before any branching, so rows with neither a friend model nor the
     * group-chat flag get that call and nothing else.
     */
    override fun onClick(v: View) {
        GsMangerUtils.onEvent(GsMangerUtils.BTN_MENU_RIGHT)
        if (listItem.friendModel != null) {
            // Reward is parsed only when it is non-empty and not the literal text null; otherwise
            // isAnony alone picks the dialog call.
            if (!TextUtils.isEmpty(listItem.reward) && listItem.reward != "null") {
                val friendVo = GsonUtils.gson.fromJson(
                        listItem.reward,
                        FreindVo::class.java
                )
                // A threshold lock counts only when thresholdInfoVo is present and
                // needShowThresholdInfo equals 1. The extra argument 1 is passed when the lock is
                // set or the chat is anonymous. For example, needShowThresholdInfo 0 with isAnony
                // 1 still passes 1, while isThresholdLock 0 with isAnony 0 uses the four-argument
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

            // Vibration runs after whichever user-dialog branch was taken.
            SolvenoApplication.getContext().vibrate()
        } else {
            if (listItem.isGroupChat) {
                // The group dialog is shown from the lookup callback, which asserts that groupInfo
                // is non-null; the vibration on the following line does not wait for this
                // callback.
                GroupManager.getGroupInfoLocal(listItem.cid) { groupInfo ->
                    DialogUtils.showGroupDialog(
                            vh.itemLayout?.context as Activity,
                            groupInfo!!,
                            listItem,
                            listItem.cid
                    )
                }
                SolvenoApplication.getContext().vibrate()
            }
        }
    }
}
