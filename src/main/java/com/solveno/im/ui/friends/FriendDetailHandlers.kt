package com.solveno.im.ui.friends

import android.widget.TextView
import com.solveno.im.BaseResponseModel
import com.solveno.im.getviewaccountResponse
import com.solveno.im.utils.ToastUtils
import retrofit2.Response

/**
 * Request handlers of FriendDetailActivityV2.
 */

/** Recording a profile view needs no display. */
val ViewAccountDetailSuccess: (Response<BaseResponseModel>) -> Unit = {}

/** A failed view record is not worth telling the user. */
val ViewAccountDetailError: (Throwable) -> Unit = {}

/** Writes the friend's view and gift counts into the two header labels. */
class GetViewAccountSuccess(private val viewCount: TextView, private val giftCount: TextView) :
    (Response<getviewaccountResponse>) -> Unit {
    override fun invoke(result: Response<getviewaccountResponse>) {
        val body = result.body() ?: return
        viewCount.text = (body.viewCount).toString()
        giftCount.text = (body.giftCount).toString()
    }
}

/** The counts keep their layout text when the request fails. */
val GetViewAccountError: (Throwable) -> Unit = {}

val GetDynamicLstError: (Throwable) -> Unit = {
    ToastUtils.showTast("获取动态失败：${it.message}")
}
