/*
 * Handles the do-not-disturb switch of a one-to-one chat. A toggle sends 1 (on) or 0 (off) to the
 * server. On success the value is saved on both the chat list row and the friend record,
 * AddFriendFinishEvent is posted and the dialog closes. If the change is refused or fails,
 * revertSwitch restores the switch.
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

/**
 * 与好友会话免打扰设置监听器
 */
internal class FriendDetailDisturbListener(
    private val friendModel: FriendModel?,
    private val notificationSwitch: SwitchCompat,
    private val context: Activity,
    private val cid: Long,
    private val chatListItem: ChatListItem?,
    private val dialog: Dialog
) : CompoundButton.OnCheckedChangeListener {
    
    override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
        // If the unlock state and the friend's spaceMode both equal 2, no request is sent and the
        // toast asks the user to move the chat out of the private space first.
        if(UserCache.getUnlockState() == 2 && friendModel?.spaceMode == 2)
        {
            revertSwitch()
            ToastUtils.showTast("为了您的消息安全，请将此会话移出隐私空间后再设置免打扰")
            return
        }
        DialogUtils.showLoading(context)
        val disturb = if(checked) 1 else 0
        userService().disturbChat(SetChatDisturbRequest(
            cid,
            disturb
        ))
            .compose(mainCompose())
            .subscribe(
                HTTPCallback({
                    // Local records change only on success, so after a failure revertSwitch still
                    // reads the value from before the toggle.
                    chatListItem?.let {
                        it.disturb = disturb
                        it.save()
                    }
                    friendModel?.let {
                        it.disturb = disturb
                        it.save()
                    }
                    EventBus.getDefault().post(AddFriendFinishEvent())
                    DialogUtils.hideLoading()
                    ToastUtils.showTast("会话免打扰设置成功")
                    dialog.dismiss()
                },{
                    revertSwitch()
                    ToastUtils.showTast("会话免打扰设置失败：${it.message}")
                    DialogUtils.hideLoading()
                })
            )
    }

    private fun revertSwitch() {
        // Detaching the listener keeps the programmatic change from re-entering onCheckedChanged
        // and sending another request; disturb 1 gives checked, any other value or a null friend
        // gives unchecked.
        notificationSwitch.setOnCheckedChangeListener(null)
        notificationSwitch.isChecked = friendModel?.disturb == 1
        notificationSwitch.setOnCheckedChangeListener(this)
    }
}
