/*
 * Sends a chat's do-not-disturb switch change to the server; on success it saves the value to the
 * chat list item and friend model, posts an update event and closes the dialog. A local refusal or
 * a failed request resets the switch from the stored chat state.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat

import com.solveno.im.FriendModel
import com.solveno.im.SetChatDisturbRequest
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

internal class UserDisturbSwitchListener(private val friendModel: FriendModel?, private val notificationSwitch: SwitchCompat,
                                         private val chatListItem: ChatListItem?, private val context: Activity,
                                         private val cid: Long, private val dialog: Dialog) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
        // The change is refused without a request when the unlock state is 2 and the friend's
        // space mode is 2; a null friend model never blocks it.
        if (UserCache.unlockState == 2 && friendModel != null && friendModel.spaceMode == 2) {
            revertSwitch()
            ToastUtils.showTast("为了您的消息安全，请将此会话移出隐私空间后再设置免打扰")
        } else {
            DialogUtils.showLoading(context)
            // Checked maps to 1 and unchecked to 0, the values saved to both local records.
            val disturb = if (b) 1 else 0
            userService().disturbChat(SetChatDisturbRequest(cid, disturb)).compose(mainCompose()).subscribe(HTTPCallback({
                chatListItem?.disturb = disturb
                chatListItem?.save()
                friendModel?.disturb = disturb
                friendModel?.save()
                EventBus.getDefault().post(AddFriendFinishEvent())
                DialogUtils.hideLoading()
                ToastUtils.showTast("会话免打扰设置成功")
                dialog.dismiss()
            }, {
                revertSwitch()
                ToastUtils.showTast("会话免打扰设置失败：" + it.message)
                DialogUtils.hideLoading()
            }))
        }
    }

    private fun revertSwitch() {
        // Detaching the listener first keeps this programmatic reset from starting another
        // request; the switch ends on only when a chat list item exists with disturb 1.
        notificationSwitch.setOnCheckedChangeListener(null)
        notificationSwitch.isChecked = chatListItem != null && chatListItem.disturb == 1
        notificationSwitch.setOnCheckedChangeListener(this)
    }
}
