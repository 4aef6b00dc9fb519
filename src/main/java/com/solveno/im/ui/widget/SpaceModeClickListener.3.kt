package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.View

import com.solveno.im.AccountUserInfo
import com.solveno.im.FriendModel
import com.solveno.im.SpaceModeCode
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.utils.GsMangerUtils
import com.solveno.im.utils.ToastUtils
import com.orhanobut.hawk.Hawk

import org.greenrobot.eventbus.EventBus

internal class SpaceModeClickListener(private val context: Activity, private val dialog: Dialog,
                                      private val chatListItem: ChatListItem?, private val cid: Long, private val friendModel: FriendModel?) : View.OnClickListener {

    override fun onClick(v: View) {
        // With no privacy password set, the user is asked to set one and the space mode is not
        // changed.
        if (TextUtils.isEmpty(Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString()).privacyPwd)) {
            DialogUtils.showSetPrivacyDialog(context, dialog)
        } else {
            DialogUtils.showLoading(context)
            // Toggle between the privacy space (2) and the normal space (1)
            val spaceMode = if (chatListItem?.spaceMode == 2) 1 else 2
            userService().setSpaceMode(SpaceModeCode(chatListItem!!.ctype, cid, spaceMode)).compose(mainCompose()).subscribe(
                HTTPCallback(
                    {
                        // A separate analytics event is sent for moving in and for moving out.
                        if (spaceMode == 2) GsMangerUtils.onEvent(GsMangerUtils.BTN_INTO_PRIVICY, "location", 1) else GsMangerUtils.onEvent(GsMangerUtils.BTN_OUT_PRIVICY, "location", 1)
                        if (chatListItem != null) {
                            chatListItem.spaceMode = spaceMode
                            // Entering the privacy space also turns on do-not-disturb. Leaving it
                            // keeps the current setting.
                            if (spaceMode == 2) chatListItem.disturb = 1
                            chatListItem.save()
                        }
                        if (friendModel != null) {
                            friendModel.spaceMode = spaceMode
                            if (spaceMode == 2) friendModel.disturb = 1
                            friendModel.save()
                        }
                        // Listeners reload friend and chat views with the new space mode.
                        EventBus.getDefault().post(AddFriendFinishEvent())
                        DialogUtils.hideLoading()
                        dialog.dismiss()
                    },
                    {
                        // On failure, local values stay unchanged and the dialog stays open.
                        ToastUtils.showTast("会话空间设置失败：" + it.message)
                        DialogUtils.hideLoading()
                    }))
        }
    }
}
