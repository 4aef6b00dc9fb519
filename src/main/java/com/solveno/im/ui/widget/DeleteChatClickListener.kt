/*
 * Asks the user to confirm, then asks the server to delete the chat by cid and chat type. On
 * success it removes the local chat list row and its MessageCenter entry, posts RefreshChatList
 * and closes the hosting dialog.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.solveno.im.DeleteCidRequest
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.data.RefreshChatList
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

/**
 * 删除会话点击监听器
 */
internal class DeleteChatClickListener(
    private val context: Activity,
    private val cid: Long,
    private val chatListItem: ChatListItem?,
    private val dialog: Dialog
) : View.OnClickListener {
    
    /**
     * Each click builds a fresh confirmation alert; the cancel button closes only that alert and
     * leaves the hosting dialog open.
     */
    override fun onClick(view: View?) {
        AlertDialog.Builder(context)
            .setMessage("确认删除会话？")
            .setPositiveButton("确定") { _, _ ->
                DialogUtils.showLoading(context)
                // The loading indicator shown above is hidden either in the success block or by
                // DeleteChatErrorHandler, so both paths must keep calling hideLoading.
                userService().deleteChat(DeleteCidRequest(
                    cid,
                    chatListItem!!.ctype
                ))
                    .compose(mainCompose())
                    .subscribe(
                        HTTPCallback({
                            chatListItem?.let { 
                                it.delete()
                                MessageCenter.deleteChatList(it.cid)
                            }
                            // The local row is deleted before RefreshChatList is posted, so a
                            // subscriber that reloads the list reads it after the removal.
                            EventBus.getDefault().post(RefreshChatList())
                            DialogUtils.hideLoading()
                            ToastUtils.showTast("删除会话成功")
                            // The hosting dialog closes only on success; after a failure it stays
                            // open.
                            dialog.dismiss()
                        },DeleteChatErrorHandler)
                    )
            }
            .setNegativeButton("取消",null)
            .show()
    }
}
