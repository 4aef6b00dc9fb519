/*
 * Runs two account requests through userService with mainCompose: one refreshes the profile cached
 * in Hawk, the other saves a picture or video to the user's store and shows a toast with the
 * result.
 */
package com.solveno.im.data.pipeline

import com.solveno.im.AccountUserInfo
import com.solveno.im.BaseRequestModel
import com.solveno.im.BaseResponseModel
import com.solveno.im.addDanmaInfo
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.RefreshUserInfoMessage
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.utils.ToastUtils
import com.orhanobut.hawk.Hawk
import com.wanglu.photoviewerlibrary.MediaContent
import org.greenrobot.eventbus.EventBus

object UserManager {
    fun fetchUserInfo() {
        userService().getUserInfo(BaseRequestModel()).compose(mainCompose()).subscribe(HTTPCallback({
            // The cached label is copied onto the fresh profile so it survives the refresh; with a
            // null body the cache is left unchanged, yet RefreshUserInfoMessage is still posted.
            val obj = Hawk.get(Keys.USER_CENTER_INFO.toString()) as AccountUserInfo?
            val userInfo = obj?.label
            val backUserInfo = it.body()
            backUserInfo?.let {
                if (userInfo != null) backUserInfo.label = userInfo
                Hawk.put(Keys.USER_CENTER_INFO.toString(), backUserInfo)
            }
            EventBus.getDefault().post(RefreshUserInfoMessage())
        }, {

        }))
    }

    fun addStoreContent(mPicData: MediaContent) {
        var uploadStoreInfo = StringBuilder()
        // TYPE 0 builds an img tag from coverUrl alone; any other value builds a video tag, e.g.
        // mediaUrl "a.mp4" and coverUrl "b.jpg" give <video url="a.mp4" thumb-pic="b.jpg"/>.
        if (mPicData.TYPE == 0)
            uploadStoreInfo.append("<img url=\"")
                .append(mPicData.coverUrl)
                .append("\"/>")
        else
            uploadStoreInfo.append("<video url=\"")
                .append(mPicData.mediaUrl + "\"")
                .append(" thumb-pic=\"")
                .append(mPicData.coverUrl)
                .append("\"/>")
        // The tag string is wrapped by addDanmaInfo before being sent.
        userService().addStoreContent(
            addDanmaInfo(
                uploadStoreInfo.toString()
            )
        ).compose(mainCompose()).subscribe(HTTPCallback<BaseResponseModel>({
            ToastUtils.showTast("收藏成功")
        }, {
            ToastUtils.showTast("收藏失败：${it.message}")
        }))
    }
}
