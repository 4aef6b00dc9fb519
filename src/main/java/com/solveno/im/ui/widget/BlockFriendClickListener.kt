/*
 * Asks the user to confirm blocking the friend in friendModel and, once confirmed, sends a block
 * request carrying that friend's id through userService, with a loading indicator shown while it
 * runs. The reply passes through mainCompose into an HTTPCallback holding a success lambda and a
 * failure lambda; success posts AddFriendFinishEvent and shows a toast, while failure shows the
 * error message.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.solveno.im.BlackFriend
import com.solveno.im.FriendModel
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

class BlockFriendClickListener(
    private val context: Activity,
    private val friendModel: FriendModel
) : View.OnClickListener {

    override fun onClick(view: View) {
        AlertDialog.Builder(context)
            .setMessage("确认拉黑好友？")
            .setPositiveButton("确定") { dialog, which ->
                DialogUtils.showLoading(context)
                userService().blackFriends(
                    BlackFriend(
                        1,
                        friendModel.id
                    )
                )
                    .compose(mainCompose())
                    .subscribe(HTTPCallback({
                        DialogUtils.hideLoading()
                        EventBus.getDefault().post(AddFriendFinishEvent())
                        ToastUtils.showTast("拉黑成功")
                        dialog.dismiss()
                    }, {
                        ToastUtils.showTast("拉黑失败：${it.message}")
                        // Both outcomes hide the loading indicator, but only success dismisses the
                        // dialog.
                        DialogUtils.hideLoading()
                    }))
            }
            .setNegativeButton("取消",null)
            .show()
    }
}
