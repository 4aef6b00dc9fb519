/*
 * Confirms and performs the deletion of a friend. After the user accepts the prompt, it sends
 * ActionFriend with the friend's id to userService and shows a loading indicator while waiting. On
 * success it posts both AddFriendFinishEvent and DeleteFriendFinishEvent so listeners of either
 * event are told, then sets ship to 4 on the local FriendModel and saves it. On failure it only
 * reports the error and hides the loading indicator.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.solveno.im.ActionFriend
import com.solveno.im.FriendModel
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.DeleteFriendFinishEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

class DeleteFriendClickListener(
    private val context: Activity,
    private val friendModel: FriendModel
) : View.OnClickListener {

    override fun onClick(view: View) {
        AlertDialog.Builder(context)
            .setMessage("确认删除好友？")
            .setPositiveButton("确定") { dialog, which ->
                DialogUtils.showLoading(context)
                userService().deleteFriends(ActionFriend(friendModel.id))
                    .compose(mainCompose())
                    .subscribe(HTTPCallback({
                        EventBus.getDefault().post(AddFriendFinishEvent())
                        EventBus.getDefault().post(DeleteFriendFinishEvent())
                        DialogUtils.hideLoading()
                        ToastUtils.showTast("删除好友成功")
                        // The local record changes only after the server confirms, so a failed
                        // request leaves the stored friend as it was.
                        friendModel.ship = 4
                        friendModel.save()
                        dialog.dismiss()
                    }, {
                        ToastUtils.showTast("删除好友失败：${it.message}")
                        DialogUtils.hideLoading()
                    }))
            }
            .setNegativeButton("取消",null)
            .show()
    }
}
