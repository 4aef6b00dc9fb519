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

    /**
     * Asks for confirmation first. The delete request is sent only from the confirm button.
     */
    override fun onClick(view: View) {
        AlertDialog.Builder(context)
            .setMessage("确认删除好友？")
            .setPositiveButton("确定") { di, _ ->
                DialogUtils.showLoading(context)
                userService().deleteFriends(ActionFriend(friendModel.id))
                    .compose(mainCompose())
                    .subscribe(HTTPCallback({
                        // Both events are posted, so subscribers to either one are notified of the
                        // removal.
                        EventBus.getDefault().post(AddFriendFinishEvent())
                        EventBus.getDefault().post(DeleteFriendFinishEvent())
                        DialogUtils.hideLoading()
                        // The local record's ship is set to 4 and persisted with save(), but only
                        // after the server confirms the delete.
                        friendModel.ship = 4
                        ToastUtils.showTast("删除好友成功")
                        friendModel.save()
                        di.dismiss()
                    }, {
                        ToastUtils.showTast("删除好友失败：${it.message}")
                        DialogUtils.hideLoading()
                    }))
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
