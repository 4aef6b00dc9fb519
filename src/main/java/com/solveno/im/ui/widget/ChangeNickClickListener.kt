/*
 * Lets the user edit a friend's note name. A dialog prefilled with the current display name
 * collects the text, which is then sent to the user service while a loading indicator shows.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.solveno.im.FriendModel
import com.solveno.im.SetNoteNickRequest
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.utils.ToastUtils

class ChangeNickClickListener(
    private val context: Activity,
    private val friendModel: FriendModel,
    private val view: View,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        DialogUtils.showChangeNickDialog(context, "设置备注名", friendModel.uiName) { inputText ->
            DialogUtils.showLoading(context)
            userService().setNoteNick(SetNoteNickRequest(friendModel.id, inputText))
                .compose(mainCompose())
                .subscribe(HTTPCallback({
                    DialogUtils.hideLoading()
                    ToastUtils.showTast("备注修改成功")
                    // The dialog passed to the constructor is closed only in this callback; if the
                    // other callback runs, it stays open.
                    dialog.dismiss()
                }, {
                    ToastUtils.showTast("备注修改失败")
                    DialogUtils.hideLoading()
                }))
        }
    }
}
