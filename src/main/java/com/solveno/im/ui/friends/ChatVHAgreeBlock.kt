/*
 * Sends an accept or reject decision for a pending friend request. invoke shows a loading dialog,
 * posts the decision with the friend's id to the user service, and hands the reply to
 * HTTPCallback. AgreeResponseHandler handles success and ChatVHAgreeFailureHandler handles
 * failure, and both hide the dialog.
 */
package com.solveno.im.ui.friends

import com.solveno.im.AgreeFriendRequest
import com.solveno.im.BaseResponseModel
import com.solveno.im.FriendModel
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

internal class ChatVHAgreeBlock(
    private val holder: AddFriendsActivity.ChatVH,
    private val friendModel: FriendModel
) : (Int) -> Unit {
    /**
     * isAgree is sent unchanged. On success, 1 counts as accepted and any other value as rejected;
     * this picks the toast text and whether a message is sent.
     */
    override fun invoke(isAgree: Int) {
        DialogUtils.showLoading(holder.activity)
        userService().agreeFriends(
            AgreeFriendRequest(
                isAgree,
                friendModel.id
            )
        )
            .compose(mainCompose())
            .subscribe(
                HTTPCallback(
                    AgreeResponseHandler(isAgree),
                    ChatVHAgreeFailureHandler
                )
            )
    }

    private inner class AgreeResponseHandler(private val isAgree: Int) : (Response<BaseResponseModel>) -> Unit {
        override fun invoke(it: Response<BaseResponseModel>) {
            // Copying into an ArrayList gives a mutable list to remove from. remove drops only the
            // first entry equal to friendModel, then the result is written back under the same
            // key.
            val list = Hawk.get<List<FriendModel>>(Keys.FRIEND_REQ_LIST.toString())
            val tempList = arrayListOf<FriendModel>()
            tempList.addAll(list)
            tempList.remove(friendModel)
            Hawk.put(Keys.FRIEND_REQ_LIST.toString(), tempList)
            holder.activity.refreshFriendsPanelUI()
            DialogUtils.hideLoading()
            EventBus.getDefault().post(AddFriendFinishEvent())
            ToastUtils.showTast("${if (isAgree == 1) "添加好友成功" else "已拒绝"}")
            // Only an accept sends the agree text message; a reject ends after the toast.
            if (isAgree == 1) {
                MessageCenter.sendAgreeTextMessage(friendModel)
            }
        }
    }
}
