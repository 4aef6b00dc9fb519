/*
 * Success callback for a note-name request: it stores the new name on the owner's friend model,
 * shows it in the owner's view, posts an update event and closes the owner's dialog.
 */
package com.solveno.im.ui.widget

import android.widget.TextView

import com.solveno.im.BaseResponseModel
import com.solveno.im.SolvenoApplication
import com.solveno.im.R
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

import retrofit2.Response

internal class NoteNickSuccessCallback internal constructor(private val owner: NoteNickConfirmListener, private val name: String) :
    (retrofit2.Response<BaseResponseModel>) -> Unit {
    override fun invoke(p1: Response<BaseResponseModel>) {
        DialogUtils.hideLoading()
        // The response body is not read; the name given at construction is taken as applied.
        owner.owner.friendModel.noteNick = name
        owner.owner.friendModel.save()
        val userName = owner.owner.view.findViewById<TextView>(R.id.noteNick)
        userName.text = name
        EventBus.getDefault().post(AddFriendFinishEvent())
        ToastUtils.showTast("设置备注名成功")
        SolvenoApplication.getContext().refreshSendFriend()
        // Dismissal comes last, after the model, view and event updates.
        owner.owner.dialog.dismiss()
    }
}
