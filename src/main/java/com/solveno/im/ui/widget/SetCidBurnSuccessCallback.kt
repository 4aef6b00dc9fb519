/*
 * Success handler for a conversation's burn setting. indexInner selects entries in
 * UserCache.burnList and burnListDesc, so it must be in range for both. The chosen value is
 * applied to the chat item, MessageCenter, the label and the friend record, and each record is
 * saved.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.widget.TextView
import com.solveno.im.BaseResponseModel
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.GsMangerUtils
import com.solveno.im.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

class SetCidBurnSuccessCallback(private val indexInner: Int,
                                private val chatListItem: ChatListItem?,
                                private val cid: Long,
                                private val textView: TextView?,
                                private val dialog: Dialog,
                                private val callback:() -> Unit) : (Response<BaseResponseModel>) -> Unit {
    override fun invoke(it: Response<BaseResponseModel>) {
        GsMangerUtils.onEvent(GsMangerUtils.BTN_MESSAGE_SAVE, "save", UserCache.burnListDesc[indexInner], "location", 1)
        DialogUtils.hideLoading()
        // chatListItem and textView may be null; their steps are then skipped, while the rest
        // still runs.
        chatListItem?.burn = UserCache.burnList[indexInner]
        MessageCenter.setBurnIndex(cid, indexInner)
        textView?.setText(UserCache.burnListDesc[indexInner])
        ToastUtils.showTast("会话消息保存设置成功")
        // The friend record is updated and saved only if MessageCenter finds one for cid.
        MessageCenter.findFriendModelForFid(cid)?.let { friend ->
            friend.burnEnum = UserCache.burnList[indexInner]
            friend.save()
        }
        chatListItem?.save()
        // Posted after both saves, then the dialog closes and the callback runs last.
        EventBus.getDefault().post(AddFriendFinishEvent())
        dialog.dismiss()
        callback()
    }
}
