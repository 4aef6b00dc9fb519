package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.solveno.im.DeleteCidRequest
import com.solveno.im.data.RefreshChatList
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

internal class DeleteChatClickListener(private val context: Activity, private val cid: Long,
                                       private val chatListItem: ChatListItem?, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // The server call runs only after the user confirms. Cancelling does nothing.
        AlertDialog.Builder(context).setMessage("确认删除会话？")
            .setPositiveButton("确定", DialogInterface.OnClickListener { _, _ ->
                DialogUtils.showLoading(context)
                userService().deleteChat(DeleteCidRequest(cid, chatListItem!!.ctype)).compose(mainCompose())
                    .subscribe(HTTPCallback({
                        // Local rows and the in-memory list are removed only after the server
                        // accepts. A failed request leaves local state as it was.
                        dialog.dismiss()
                        if (chatListItem != null) {
                            chatListItem.delete()
                            MessageCenter.deleteChatList(chatListItem.cid)
                        }
                        // Listeners rebuild the chat list from the state after removal.
                        EventBus.getDefault().post(RefreshChatList())
                        DialogUtils.hideLoading()
                        ToastUtils.showTast("删除会话成功")
                    }, {
                        ToastUtils.showTast("删除会话失败：" + it.message)
                        DialogUtils.hideLoading()
                    }))
            }).setNegativeButton("取消", null).show()
    }
}
