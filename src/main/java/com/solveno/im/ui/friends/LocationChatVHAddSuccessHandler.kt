/*
 * Success path for a friend request from a location row. It hides the loading dialog, toasts
 * success, and posts AddFriendFinishEvent on the default EventBus for its subscribers.
 */
package com.solveno.im.ui.friends

import com.solveno.im.BaseResponseModel
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

internal object LocationChatVHAddSuccessHandler : (Response<BaseResponseModel>) -> Unit {
    override fun invoke(it: Response<BaseResponseModel>) {
        DialogUtils.hideLoading()
        ToastUtils.showTast("发送好友请求成功")
        EventBus.getDefault().post(AddFriendFinishEvent())
    }
}
