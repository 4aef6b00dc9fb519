/*
 * Asks for confirmation before blacklisting a friend, then sends the request and reports the
 * outcome with toasts. Confirming shows a loading indicator and calls the user service with the
 * friend's id. Both callbacks come back through mainCompose, and each one hides the indicator
 * again.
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

class BlacklistClickListener(
    private val context: Activity,
    private val friendModel: FriendModel
) : View.OnClickListener {

    override fun onClick(view: View) {
        AlertDialog.Builder(context)
            .setMessage("确认拉黑好友？")
            .setPositiveButton("确定") { di, _ ->
                DialogUtils.showLoading(context)
                userService().blackFriends(BlackFriend(1, friendModel.id))
                    .compose(mainCompose())
                    .subscribe(HTTPCallback({
                        DialogUtils.hideLoading()
                        // Only the first callback posts AddFriendFinishEvent, so EventBus
                        // subscribers are not notified when the call fails.
                        EventBus.getDefault().post(AddFriendFinishEvent())
                        ToastUtils.showTast("拉黑成功")
                        di.dismiss()
                    }, {
                        ToastUtils.showTast("拉黑失败：${it.message}")
                        DialogUtils.hideLoading()
                    }))
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
