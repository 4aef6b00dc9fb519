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
import com.orhanobut.hawk.Hawk

import org.greenrobot.eventbus.EventBus

class SpaceModeClickListener(
    private val context: Activity,
    private val dialog: Dialog,
    private val friendModel: FriendModel?,
    private val cid: Long,
    private val chatListItem: ChatListItem?
) : View.OnClickListener {

    override fun onClick(view: View) {

        // Both entering and leaving private space need a privacy password. Without one, the
        // set-password dialog opens and no request is sent.
        val accountUserInfo: AccountUserInfo = Hawk.get(Keys.USER_CENTER_INFO.toString())
        if (TextUtils.isEmpty(accountUserInfo.privacyPwd)) {
            DialogUtils.showSetPrivacyDialog(context, dialog)
            return
        }


        DialogUtils.showLoading(context)
        // Toggle: leave private space (1) if already in it (2), otherwise enter it
        val i = if (friendModel != null && friendModel.spaceMode == 2) {
            1
        } else {
            2
        }
        // With no friendModel the target is always 2 (enter). The request carries the target mode,
        // not a toggle flag.
        userService().setSpaceMode(SpaceModeCode(1, cid, i))
            .compose(mainCompose())
            .subscribe(HTTPCallback({
                if (i == 2) {
                    GsMangerUtils.onEvent(GsMangerUtils.BTN_INTO_PRIVICY, "location", 1)
                } else {
                    GsMangerUtils.onEvent(GsMangerUtils.BTN_OUT_PRIVICY, "location", 1)
                }
                // Local rows change only after the server accepts. Entering also forces disturb to
                // 1; leaving keeps the current disturb value.
                chatListItem?.let {
                    it.spaceMode = i
                    if (i == 2) {
                        it.disturb = 1
                    }
                    it.save()
                }
                friendModel?.let {
                    it.spaceMode = i
                    if (i == 2) {
                        it.disturb = 1
                    }
                    it.save()
                }
                EventBus.getDefault().post(AddFriendFinishEvent())
                DialogUtils.hideLoading()
                dialog.dismiss()
            }, {
                // On failure only the loading indicator goes away. The dialog stays open and no
                // local row changes.
                DialogUtils.hideLoading()
            }))
    }
}
