/*
 * Lets the user set a remark name for a friend. A name-change dialog, prefilled with the friend's
 * current uiName, returns the entered name, and that name is sent to the server together with the
 * friend's id. On success the name is saved in the local FriendModel and shown in the noteNick
 * view of rootView. The change is also announced with AddFriendFinishEvent and passed to the
 * application's refreshSendFriend, and then the menu dialog closes.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.solveno.im.FriendModel
import com.solveno.im.SolvenoApplication
import com.solveno.im.R
import com.solveno.im.SetNoteNickRequest
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

class NoteNickClickListener(
    private val context: Activity,
    private val friendModel: FriendModel,
    private val rootView: View,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View) {

        DialogUtils.showChangeNickDialog(context, "设置备注名", friendModel.uiName) { name ->
            DialogUtils.showLoading(context)
            userService().setNoteNick(SetNoteNickRequest(friendModel.id, name))
                .compose(mainCompose())
                .subscribe(HTTPCallback({
                    DialogUtils.hideLoading()
                    // Local state changes only after the server accepts the name, so a failure
                    // keeps the old remark name in both the model and the view and leaves the menu
                    // open.
                    friendModel.noteNick = name
                    friendModel.save()
                    rootView.findViewById<TextView>(R.id.noteNick).text = name
                    EventBus.getDefault()
                        .post(AddFriendFinishEvent())
                    ToastUtils.showTast("设置备注名成功")
                    SolvenoApplication.getContext().refreshSendFriend()
                    dialog.dismiss()
                }, {
                    DialogUtils.hideLoading()
                    ToastUtils.showTast("设置备注名失败：${it.message}")
                }))
        }
    }
}
