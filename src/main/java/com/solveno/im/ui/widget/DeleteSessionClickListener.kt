/*
 * Confirms and deletes a chat session on the server, then updates the local chat list to match.
 * After the user confirms, the request carries the cid and the item's ctype. The first callback
 * either flags the item as hidden and saves it or removes it through MessageCenter, then notifies
 * EventBus subscribers with RefreshChatList.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.solveno.im.DeleteCidRequest
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.RefreshChatList
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.utils.ToastUtils
import org.greenrobot.eventbus.EventBus

class DeleteSessionClickListener(
    private val context: Activity,
    private val cid: Long,
    private val chatListItem: ChatListItem?,
    private val dialog: Dialog,
    private val hideLocal: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        AlertDialog.Builder(context)
            .setMessage("确认删除会话？")
            .setPositiveButton("确定") { _, _ ->
                DialogUtils.showLoading(context)
                // chatListItem must be non-null here: the !! throws before the request is made,
                // even though the type allows null.
                userService().deleteChat(DeleteCidRequest(cid, chatListItem!!.ctype))
                    .compose(mainCompose())
                    .subscribe(HTTPCallback({
                        dialog.dismiss()
                        chatListItem?.let {
                            // hideLocal == 1 only hides the entry locally instead of deleting it
                            if (hideLocal == 1) {
                                it.hideLocal = hideLocal
                                it.save()
                            } else {
                                // Removal uses the item's own cid, not the cid given to the
                                // constructor.
                                MessageCenter.deleteChatList(it.cid)
                            }
                        }
                        // Posted only after the item was saved or removed.
                        EventBus.getDefault().post(RefreshChatList())
                        DialogUtils.hideLoading()
                        ToastUtils.showTast("删除会话成功")
                        dialog.dismiss()
                    }, {
                        ToastUtils.showTast("删除会话失败：${it.message}")
                        DialogUtils.hideLoading()
                    }))
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
