/*
 * Lets the user change their own nickname in a group. An edit dialog prefilled with the current
 * nick collects the new name, which is sent to the server with cid. On success the in-memory
 * RoomUser nick is updated, roomInfo is saved through DBFlow and UpdateGroupChatInfo is posted.
 * The group info is then refreshed from the server.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.view.View

import com.solveno.im.ChangeGroupMemberNickRequest
import com.solveno.im.RoomUser
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.data.UpdateGroupChatInfo
import com.solveno.im.data.model.RoomInfo
import com.solveno.im.ui.chat.GroupManager
import com.solveno.im.utils.ToastUtils
import com.raizlabs.android.dbflow.config.FlowManager

import org.greenrobot.eventbus.EventBus

/**
 * 群成员昵称点击监听器
 */
internal class GroupNickClickListener(
    private val roomUser: RoomUser,
    private val binding: View,
    private val context: Activity,
    private val cid: Long,
    private val roomInfo: RoomInfo,
    private val updateMyNick:  (roomInfo: RoomInfo) -> Unit
) : View.OnClickListener {
    
    override fun onClick(view: View?) {
        // Nothing is sent until the edit dialog returns a name; the lambda receives the entered
        // text.
        DialogUtils.showEditDialog(context,"修改我在群里的昵称",roomUser.nick) { nickName ->
            DialogUtils.showLoading(context)
            userService().changeRoomName(ChangeGroupMemberNickRequest(cid,nickName))
                .compose(mainCompose())
                .doOnTerminate { DialogUtils.hideLoading() }
                .subscribe(
                    HTTPCallback({
                        ToastUtils.showTast("修改我在群里的昵称成功")
                        roomUser.nick = nickName
                        FlowManager.getModelAdapter(RoomInfo::class.java)
                            .save(roomInfo, FlowManager.getWritableDatabaseForTable(RoomInfo::class.java))
                        EventBus.getDefault().post(UpdateGroupChatInfo(roomInfo))
                        // After the local change is posted, the group info is fetched again, posted
                        // and handed to updateMyNick. A null result throws instead of calling it.
                        GroupManager.updateGroupInfoFromServer(cid){info->
                            EventBus.getDefault().post(UpdateGroupChatInfo(info))
                            updateMyNick(info?: throw  NullPointerException())
                        }
                    },NickChangeErrorHandler)
                )
        }
    }
}
