/*
 * Turns a session reply into a chat list entry from the returned fid and friend data, hands it to
 * MessageCenter with the requested space mode, and on success opens the message list, otherwise
 * toasts a failure. A reply without a body skips all of that, and the loading dialog is hidden
 * either way.
 */
package com.solveno.im.ui.chat

import android.app.Activity
import android.content.Context
import com.solveno.im.GetFidResponse
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils
import retrofit2.Response

class QaSessionResponse(
    private val friendId: Long,
    private val spaceMode: Int,
    private val context: Context
) : (Response<GetFidResponse>) -> Unit {
    override fun invoke(result: Response<GetFidResponse>) {
        result.body()?.let {
            val newCid = it.fid
            val ci = ChatListItem()
            ci.cid = newCid
            ci.ctype = 1
            ci.friendUid = friendId
            // A missing friendVo leaves disturb, spaceMode and isAnony at their defaults.
            result.body()?.friendVo?.disturb?.let { d -> ci.disturb = d }
            // burn is assigned even without friendVo, so it can end up null.
            ci.burn = result.body()?.friendVo?.burnEnum
            result.body()?.friendVo?.spaceMode?.let { m -> ci.spaceMode = m }
            ci.createTime = System.currentTimeMillis()
            ci.updateTime = System.currentTimeMillis()
            result.body()?.friendVo?.isAnony?.let { a -> ci.isAnony = a }
            ci.doFriendInit()
            // The entry's spaceMode came from the server, but the mode applied here is the
            // caller's.
            MessageCenter.changeChatSpaceMode(ci, spaceMode) {
                if (it) {
                    // context must be an Activity, or this cast throws.
                    MessageListActivity.open(context as Activity, ci)
                } else {
                    ToastUtils.showTast("创建会话失败")
                }
            }
        }
        DialogUtils.hideLoading()
    }
}
