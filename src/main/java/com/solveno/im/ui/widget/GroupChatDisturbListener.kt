/*
 * Handles the do-not-disturb switch of a group chat. A toggle sends cid, 1 or 0, and a third
 * argument of 2 to the server. On success only the chat list row is updated, AddFriendFinishEvent
 * is posted and the dialog closes. Refusal or failure restores the switch through revertSwitch.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat

import com.solveno.im.SetChatDisturbRequest
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

/**
 * 群会话免打扰设置监听器
 */
internal class GroupChatDisturbListener(
    private val chatListItem: ChatListItem?,
    private val notificationSwitch: SwitchCompat,
    private val context: Activity,
    private val cid: Long,
    private val dialog: Dialog
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
        // The change is refused with no request when the unlock state and the row's spaceMode both
        // equal 2; a null row never matches.
        if(UserCache.getUnlockState() == 2 && chatListItem?.spaceMode == 2)
        {
            revertSwitch()
            ToastUtils.showTast("为了您的消息安全，请将此会话移出隐私空间后再设置免打扰")
            return
        }
        DialogUtils.showLoading(context)
        val disturb = if(checked) 1 else 0
        userService().disturbChat(
            SetChatDisturbRequest(
                cid,
                disturb,
                2
            )
        )
            .compose(mainCompose())
            .subscribe(
                HTTPCallback({
                    // The row is written only on success, so after a failure revertSwitch reads
                    // the value from before the toggle.
                    chatListItem?.let {
                        it.disturb = disturb
                        it.save()
                    }
                    EventBus.getDefault().post(AddFriendFinishEvent())
                    DialogUtils.hideLoading()
                    ToastUtils.showTast("会话免打扰设置成功")
                    dialog.dismiss()
                }, {
                    revertSwitch()
                    ToastUtils.showTast("会话免打扰设置失败：${it.message}")
                    DialogUtils.hideLoading()
                })
            )
    }

    private fun revertSwitch() {
        // Removing the listener first stops the reset from firing another request; disturb 1 gives
        // checked, anything else or a null row gives unchecked.
        notificationSwitch.setOnCheckedChangeListener(null)
        notificationSwitch.isChecked = chatListItem?.disturb == 1
        notificationSwitch.setOnCheckedChangeListener(this)
    }
}
