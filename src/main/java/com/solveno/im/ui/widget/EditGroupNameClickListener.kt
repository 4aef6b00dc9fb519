/*
 * Lets the user rename a group chat. An edit dialog, prefilled with the current name, yields the
 * new name, which is sent to the server. On success, the local RoomInfo is updated, saved to the
 * database, broadcast on EventBus and handed to the updateGroupChatName callback. A second server
 * fetch then repeats the event and the callback. On failure, only an error toast is shown.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.view.View
import com.solveno.im.ChangeGroupChatNameRequest
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.UpdateGroupChatInfo
import com.solveno.im.data.mainCompose
import com.solveno.im.data.model.RoomInfo
import com.solveno.im.data.userService
import com.solveno.im.ui.chat.GroupManager
import com.solveno.im.utils.ToastUtils
import com.raizlabs.android.dbflow.config.FlowManager
import org.greenrobot.eventbus.EventBus

class EditGroupNameClickListener(
    private val context: Activity,
    private val roomInfo: RoomInfo,
    private val cid: Long,
    private val updateGroupChatName: (roomInfo: RoomInfo) -> Unit
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        DialogUtils.showEditDialog(context, "修改群聊名称", roomInfo.name) { groupName ->
            userService().changeRoomName(ChangeGroupChatNameRequest(cid, groupName))
                .compose(mainCompose())
                .subscribe(HTTPCallback({
                    ToastUtils.showTast("修改群名称成功")
                    // This changes the shared roomInfo object, so every holder of this instance
                    // sees the new name before the event is posted.
                    roomInfo.name = groupName
                    FlowManager.getModelAdapter(RoomInfo::class.java)
                        .save(roomInfo, FlowManager.getWritableDatabaseForTable(RoomInfo::class.java))
                    EventBus.getDefault().post(UpdateGroupChatInfo(roomInfo))
                    updateGroupChatName(roomInfo)
                    // Refreshes from the server afterwards. The callback and the event both get
                    // the server copy.
                    GroupManager.updateGroupInfoFromServer(cid) {
                        EventBus.getDefault().post(UpdateGroupChatInfo(it!!))
                        updateGroupChatName(it!!)
                    }
                }, {
                    ToastUtils.showTast("修改群名称失败" + it.message)
                }))
        }
    }
}
