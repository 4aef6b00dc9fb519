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

/**
 * "Private space" item of the menus. The friend form toggles by the friend's space mode and sends
 * ctype 1; the chat forms toggle by the chat's own space mode, send the chat's ctype and report a
 * failure with a toast.
 */
class SpaceModeClickListener(
    private val context: Activity,
    private val dialog: Dialog,
    private val friendModel: FriendModel?,
    private val cid: Long,
    private val chatListItem: ChatListItem?
) : View.OnClickListener {

    private var byChat = false

    /** Chat form: only the chat row changes. */
    constructor(context: Activity, dialog: Dialog, chatListItem: ChatListItem?, cid: Long) : this(context, dialog, null, cid, chatListItem) {
        byChat = true
    }

    /** Chat form that also updates the friend. */
    constructor(context: Activity, dialog: Dialog, chatListItem: ChatListItem?, cid: Long, friendModel: FriendModel?) : this(context, dialog, friendModel, cid, chatListItem) {
        byChat = true
    }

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
        val i = if (byChat) {
            if (chatListItem?.spaceMode == 2) 1 else 2
        } else if (friendModel != null && friendModel.spaceMode == 2) {
            1
        } else {
            2
        }
        // With no friendModel the target is always 2 (enter). The request carries the target mode,
        // not a toggle flag.
        userService().setSpaceMode(SpaceModeCode(if (byChat) chatListItem!!.ctype else 1, cid, i))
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
                if (byChat) ToastUtils.showTast("会话空间设置失败：" + it.message)
                DialogUtils.hideLoading()
            }))
    }
}
