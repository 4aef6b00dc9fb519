/*
 * Lets the user pick friends from a searchable list, then either creates a new group room with
 * them or invites them into an existing room, depending on whether a "cid" extra was passed.
 * onCreate loads the friends into friendModelsTotal and copies them into friendModels, the
 * filtered list the adapter shows; the search box rebuilds friendModels on every edit. Each row's
 * check box adds or removes its friend in friendSelectList, which the done button reads. On
 * success the result is saved locally, an EventBus event is posted and the screen finishes.
 */
package com.solveno.im.ui.friends

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solveno.im.CreateRoomRequest
import com.solveno.im.FriendModel
import com.solveno.im.InviteMembersRequest
import com.solveno.im.R
import com.solveno.im.RoomUser
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.RefreshChatList
import com.solveno.im.data.UpdateGroupChatInfo
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.mainCompose
import com.solveno.im.data.model.RoomInfo
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.chat.GroupManager
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.ui.widget.ImageUtils
import com.solveno.im.utils.ToastUtils

import com.raizlabs.android.dbflow.config.FlowManager

import org.greenrobot.eventbus.EventBus

class SelectFriendsActivity : BaseActivity() {
    /**
     * Filled from local group info when cid points to an existing room; rows use it to disable
     * friends who are already members.
     */
    var roomInfo: RoomInfo? = null
    /**
     * Full friend list, loaded once in onCreate; the search filter always starts again from it.
     */
    var friendModelsTotal = mutableListOf<FriendModel>()
    /**
     * Filtered view of friendModelsTotal that the adapter displays.
     */
    var friendModels = mutableListOf<FriendModel>()
    /**
     * Friends ticked by the user, in tick order; kept across search changes because filtering
     * never touches it.
     */
    var friendSelectList = mutableListOf<FriendModel>()
    /**
     * -1 means create a new room, anything else means invite into that room.
     */
    var cid: Long = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_friends)
        this.findViewById<RecyclerView>(R.id.selectFriendList).layoutManager = LinearLayoutManager(this)
        cid = intent.getLongExtra("cid", -1)
        // Optional extra member added only when a room is created; -1 means none.
        val fid = intent.getLongExtra("fid", -1)
        val adapter = SelectFriendAdapter()
        this.findViewById<RecyclerView>(R.id.selectFriendList).adapter = adapter
        // The callback sets roomInfo, and rows check it at bind time, so only rows bound after it
        // is set can be disabled.
        GroupManager.getGroupInfoLocal(cid) {
            roomInfo = it
        }
        // If getFriends returns null, both lists stay empty and the adapter shows nothing.
        FriendManager.getFriends()?.let {
            this.friendModelsTotal.addAll(it)
            this.friendModels.addAll(this.friendModelsTotal)
            adapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.done).setOnClickListener {
            val list = arrayListOf<RoomUser>()
            val listAdd = arrayListOf<RoomUser>()
            val name = StringBuilder()
            // The current user always leads the create list, with role value 1; every selected
            // friend gets 2.
            list.add(RoomUser(UserCache.userId.toLong(), 1))
            name.append(UserCache.uiName)
            for (friend in friendSelectList) {
                // The name lists at most two friends: with A, B and C selected, list grows 1→2→3,
                // so only A and B are appended, giving "me、 A、 B".
                if (list.size < 3) {
                    name.append("、 ${friend.uiName}")
                }
                list.add(RoomUser(friend.id, 2))
                // listAdd holds only the selected friends, without the current user, and is what
                // the invite request sends.
                listAdd.add(RoomUser(friend.id, 2))
            }
            // Added after the loop, so fid is in the created room but never in the name or in an
            // invite.
            if (fid != -1L){
                list.add(RoomUser(fid, 2))
            }
            DialogUtils.showLoading(this)
            // With unlockState 2 the privacy dialog picks spaceMode through its callback;
            // otherwise spaceMode 1 is used directly.
            if (cid == -1L){
                if (UserCache.unlockState == 2){
                    DialogUtils.showPrivacyDialog(this){
                        createroom(it, name.toString(), list)
                    }
                }else{
                    createroom(1, name.toString(), list)
                }
            }else{
                userService().inviteMembers(InviteMembersRequest(cid, listAdd))
                    .compose(mainCompose())
                    .subscribe(
                        HTTPCallback({
                            // After a successful invite, group info is fetched again; a non-null
                            // result is saved to the RoomInfo table and posted so open chat
                            // screens can update.
                            GroupManager.getGroupInfo(cid){
                                if (it != null){
                                    ToastUtils.showTast("邀请入群成功")
                                    FlowManager.getModelAdapter(RoomInfo::class.java)
                                        .save(it, FlowManager.getWritableDatabaseForTable(RoomInfo::class.java))
                                    EventBus.getDefault().post(UpdateGroupChatInfo(it))
                                    finish()
                                }else{
                                    ToastUtils.showTast("邀请入群失败")
                                    DialogUtils.hideLoading()
                                }
                            }
                        }, {
                            ToastUtils.showTast("邀请入群失败${it.message}")
                            DialogUtils.hideLoading()
                        })
                    )
            }
        }
        findViewById<EditText>(R.id.searchFriend).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Each edit clears friendModels and refills it, so a blank query restores the full
                // list.
                val query = s.toString()
                friendModels.clear()
                if (query.isBlank()){
                    friendModels.addAll(friendModelsTotal)
                }else {
                    for (friend in friendModelsTotal) {
                        // Plain String.contains, so matching is case-sensitive across username,
                        // nick and noteNick.
                        if (friend.username.contains(query) || friend.nick.contains(query) || friend.noteNick.contains(query)) {
                            friendModels.add(friend)
                        }
                    }
                }
                adapter.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * toString is the room name built in the done handler; spaceMode is passed both to the request
     * and to the new chat list item.
     */
    fun createroom(spaceMode: Int, toString: String, roomUser: List<RoomUser>) {
        userService().createRoom(CreateRoomRequest(spaceMode, toString, roomUser.toMutableList()))
            .compose(mainCompose())
            .subscribe(
                HTTPCallback({
                    GroupManager.getGroupInfo(it.body()!!.rid){
                        if (it != null){
                            ToastUtils.showTast("创建群聊成功")
                            // An existing chat list item for the room is reused; a new one is
                            // created with ctype 2 and matching create and update times.
                            var item = MessageCenter.findChatListItem(it.rid)
                            if (item == null){
                                item = ChatListItem()
                                item.cid = it.rid
                                item.ctype = 2
                                item.createTime = System.currentTimeMillis()
                                item.updateTime = item.createTime
                                item.spaceMode = spaceMode
                                item.burn = "ByMyCenter"
                            }
                            // Derived from spaceMode: mode 1 gives disturb 0, and any other mode
                            // from the privacy dialog gives mode minus one.
                            item.disturb = spaceMode - 1
                            item.updateTime = System.currentTimeMillis()
                            item.save()
                            EventBus.getDefault().post(RefreshChatList())
                            // The new room's chat opens before this screen finishes, so the user
                            // lands in it.
                            MessageListActivity.open(this, item)
                            finish()
                        }else{
                            ToastUtils.showTast("创建群聊失败")
                            DialogUtils.hideLoading()
                        }
                    }
                }, {
                    ToastUtils.showTast("创建群聊失败${it.message}")
                    DialogUtils.hideLoading()
                })
            )
    }

    fun updateDoneBtn(){
        // Uses one colour while nothing is selected and another once at least one friend is
        // ticked.
        this.findViewById<TextView>(R.id.done).setTextColor(Color.parseColor(if (friendSelectList.size == 0) "#141C25" else "#3BB2D8"))
    }

    inner class SelectFriendAdapter : RecyclerView.Adapter<FriendVH>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendVH {
            return FriendVH(LayoutInflater.from(this@SelectFriendsActivity).inflate(R.layout.select_friend_list_item, parent, false))
        }

        override fun getItemCount(): Int {
            return friendModels.size
        }

        override fun onBindViewHolder(holder: FriendVH, position: Int) {
            // Binds from the filtered list, so positions refer to friendModels, not
            // friendModelsTotal.
            holder.update(position, friendModels[position])
        }

    }

    inner class FriendVH(itemView: View) : RecyclerView.ViewHolder(itemView){
        val itemLayout = itemView.findViewById<View>(R.id.itemLayout)
        val avatarImage = itemView.findViewById<ImageView>(R.id.chatListAvatar)
        val chatListName = itemView.findViewById<TextView>(R.id.chatListName)
        val chatListEngName = itemView.findViewById<TextView>(R.id.chatListEngName)
        val selectRadio = itemView.findViewById<AppCompatCheckBox>(R.id.selectRadioButton)

        fun update(position: Int, friendModel: FriendModel) {
            ImageUtils.circle(itemView.context, friendModel.headImg, avatarImage)
            chatListName.text = friendModel.uiName
            chatListEngName.text = friendModel.username
            selectRadio.isEnabled = true
            // Friends already in the group cannot be selected again
            if (roomInfo != null){
                val exist = roomInfo?.users?.users?.contains(RoomUser(friendModel.id))
                if (exist == true){
                    selectRadio.isEnabled = false
                }
            }
            // The tick is bound from friendSelectList with no listener set, so a recycled holder
            // neither keeps nor changes the selection of the friend it showed before.
            selectRadio.setOnCheckedChangeListener(null)
            selectRadio.isChecked = friendSelectList.contains(friendModel)
            // Ticking or unticking changes friendSelectList and recolours the done button right
            // away.
            selectRadio.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked){
                    friendSelectList.add(friendModel)
                }else{
                    friendSelectList.remove(friendModel)
                }
                updateDoneBtn()
            }
        }
    }

    override fun finish() {
        super.finish()
        // Pairs with the slide-in used by startFrom, so the screen leaves with its own exit
        // animation.
        overridePendingTransition(R.anim.anim_window_fade_in, R.anim.push_bottom_out)
    }
    companion object{
        /**
         * A null context does nothing; fid defaults to -1 so callers that only invite can omit it.
         */
        fun startFrom(context: Activity?, cid: Long, fid: Long = -1){
            context?.let {
                val intent = Intent(it, SelectFriendsActivity::class.java)
                intent.putExtra("cid", cid)
                intent.putExtra("fid", fid)
                it.startActivity(intent)
                it.overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_window_none)
            }
        }
    }
}
