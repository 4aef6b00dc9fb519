package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.View
import com.solveno.im.AccountUserInfo
import com.solveno.im.SpaceModeCode
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.utils.GsMangerUtils
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus

/**
 * Toggles space mode for one chat. A privacy password must be set first, and the chat is only
 * changed after the server accepts the new mode.
 */
class SpaceModeClickListener(
    private val context: Activity,
    private val dialog: Dialog,
    private val chatListItem: ChatListItem?,
    private val cid: Long
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With no privacy password in the stored account info, the user is sent to set one and no
        // request is made.
        if (TextUtils.isEmpty(
                Hawk.get<AccountUserInfo>(
                    Keys.USER_CENTER_INFO.toString()
                ).privacyPwd
            )
        ) {
            DialogUtils.showSetPrivacyDialog(context, dialog)
        } else {
            DialogUtils.showLoading(context)
            // Toggle: space mode (2) goes back to normal (1), anything else enters space mode
            var newValue = 2
            if (chatListItem != null && chatListItem.spaceMode == 2) {
                newValue = 1
            }
            // The request carries the chat's ctype, the given cid and the target mode, either 1 or
            // 2.
            userService().setSpaceMode(SpaceModeCode(chatListItem!!.ctype, cid, newValue))
                .compose(mainCompose())
                .subscribe(
                    HTTPCallback(
                        { result ->
                            if (newValue == 2) {
                                GsMangerUtils.onEvent(
                                    GsMangerUtils.BTN_INTO_PRIVICY,
                                    "location", 1
                                )
                            } else {
                                GsMangerUtils.onEvent(
                                    GsMangerUtils.BTN_OUT_PRIVICY,
                                    "location", 1
                                )
                            }
                            // The local record changes only after the server succeeds. Entering
                            // mode 2 also sets disturb to 1 before saving.
                            chatListItem?.let {
                                it.spaceMode = newValue
                                //设置为空间模式自动打开免打扰
                                if (newValue == 2) {
                                    it.disturb = 1
                                }
                                it.save()
                            }
                            // The event is posted after the local save, so receivers see the new
                            // mode.
                            EventBus.getDefault().post(AddFriendFinishEvent())
                            // Loading is hidden and the dialog closed only on success. Failures go
                            // to SpaceModeErrorHandler.
                            DialogUtils.hideLoading()
                            dialog.dismiss()
                        }, SpaceModeErrorHandler
                    )
                )
        }
    }
}
