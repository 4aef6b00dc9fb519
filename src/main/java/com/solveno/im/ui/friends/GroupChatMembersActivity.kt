/*
 * Shows the members of one group chat as a list and lets the group leader remove members. The
 * group id arrives in the "cid" extra; onCreate loads the room once and creates the adapter, and
 * later EventBus events replace roomInfo and redraw the list. The adapter and view holders read
 * the shared roomInfo on every bind, so a new room object appears after notifyDataSetChanged. A
 * kick calls the server first; on success it removes the user locally, saves the room, posts
 * UpdateGroupChatInfo and then refreshes from the server.
 */
package com.solveno.im.ui.friends

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solveno.im.R
import com.solveno.im.RoomUser
import com.solveno.im.BaseResponseModel
import com.solveno.im.KickMembersRequest
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.UpdateGroupChatInfo
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.model.RoomInfo
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.data.userService
import com.solveno.im.data.mainCompose
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.chat.GroupManager
import com.solveno.im.ui.widget.ImageUtils
import com.solveno.im.utils.ThreadUtils
import com.solveno.im.utils.ToastUtils
import com.raizlabs.android.dbflow.config.FlowManager

import kotlinx.android.synthetic.main.activity_group_chat_members.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupChatMembersActivity : BaseActivity() {
    companion object {
        /**
         * A null context does nothing; the id is stored under "cid", which onCreate and
         * updateFriendModel read back.
         */
        public fun startFrom(context: Activity?, rid: Long) {
            if (context != null) {
                var intent = Intent(context, GroupChatMembersActivity::class.java)
                intent.putExtra("cid", rid)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Null until GroupManager's callback fills it, and getItemCount returns 0 while it is null.
     */
    var roomInfo: RoomInfo? = null
    var adpater: SelectFriendAdapter? = null

    /**
     * Runs on the main thread and also receives the events this screen posts after a kick; the !!
     * throws if the event or its roomInfo is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onGroupChatInfoUpdate(groupChatInfo: UpdateGroupChatInfo?) {
        updateRoomInfo(groupChatInfo?.roomInfo!!)
    }


    /**
     * With no thread mode, this runs on the posting thread; it ignores the event's contents and
     * reloads the group by id.
     */
    @Subscribe
    public fun updateFriendModel(event: AddFriendFinishEvent) {
        val currentGroup: Long = intent.getLongExtra("cid", -1)
        GroupManager.getGroupInfo(currentGroup, {
            roomInfo = it
            roomInfo?.let { info -> updateRoomInfo(info) }
        })




    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus no longer holds the destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_chat_members)
        EventBus.getDefault().register(this)
        // Falls back to -1 when the extra is missing, and that value is passed on unchanged.
        val currentGroup: Long = intent.getLongExtra("cid", -1)
        // The adapter is created only once room info arrives; until then adpater is null, so
        // updateRoomInfo only stores the room.
        GroupManager.getGroupInfo(currentGroup, {
            roomInfo = it
            adpater = SelectFriendAdapter()
            membersList.adapter = adpater
            membersList.layoutManager = LinearLayoutManager(this)
        })

        addGroupMembers.setOnClickListener {
            SelectFriendsActivity.startFrom(this, currentGroup)

        }

    }

    /**
     * The adapter is not rebuilt; the new room is picked up because the adapter reads roomInfo on
     * each call.
     */
    fun updateRoomInfo(newroomInfo: RoomInfo) {
        roomInfo = newroomInfo

        adpater?.notifyDataSetChanged()

    }


    inner class SelectFriendAdapter() : RecyclerView.Adapter<FriendVH>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendVH {
            val inflater = LayoutInflater.from(this@GroupChatMembersActivity)
            val itemView =
                inflater.inflate(R.layout.group_member_list_item, parent, false)
            return FriendVH(itemView)

        }


        override fun getItemCount(): Int {
            // A room with 3 users gives 3 rows; a null room or user list gives 0.
            return roomInfo?.users?.users?.size ?: 0
        }

        override fun onBindViewHolder(holder: FriendVH, position: Int) {
            // The !! relies on getItemCount having counted the same non-null list.
            holder.update(position, roomInfo?.users?.users!![position])
        }


    }

    inner class FriendVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout = itemView.findViewById<View>(R.id.itemLayout)
        val avatarImage: ImageView = itemView.findViewById<ImageView>(R.id.chatListAvatar);
        val chatListName: TextView = itemView.findViewById<TextView>(R.id.chatListName);
        val chatListEngName: TextView = itemView.findViewById<TextView>(R.id.chatListEngName);
        val deleteMembers: ImageView = itemView.findViewById<ImageView>(R.id.deleteMembers);
        /**
         * Records which uid this reused holder shows, so a late lookup result for an earlier row
         * can be dropped.
         */
        private var boundUid: Long? = null


        fun update(position: Int, friendModel: RoomUser) {
            boundUid = friendModel.uid
            // Clears the previous row's English name and click handler so a reused row shows no
            // stale data before the lookup returns.
            chatListEngName.text = ""
            itemLayout.setOnClickListener(null)
            FriendManager.getUserInfoLocalAndServer(friendModel.uid, { friend ->
                ThreadUtils.post {
                    // If the holder was bound to uid 5 and then rebound to uid 9 before 5's lookup
                    // returned, boundUid is 9 and the result for 5 is ignored.
                    if (boundUid != friendModel.uid) return@post
                    chatListEngName.text = friend.username


                    itemLayout.setOnClickListener {
                        // Tapping your own row does nothing.
                        if(!friendModel.isMe()){
                            friend.save() // the profile screen reads the user back from local storage
                            FriendDetailActivityV2.startFrom(itemView.context as Activity, friend, false)

                        }


                    }

                }
            }, {
            })


            ImageUtils.circle(itemView.context, friendModel.image, avatarImage)
            // A non-empty noteNick wins; otherwise the plain nick is shown.
            if (friendModel.noteNick.isNullOrEmpty().not()) {
                chatListName.text = friendModel.noteNick
            } else {
                chatListName.text = friendModel.nick

            }
            // The remove button is shown only to the group leader and never on the leader's own
            // row.
            deleteMembers.visibility = if (roomInfo!!.amILeader() && !friendModel.isMe()) View.VISIBLE else View.GONE
            deleteMembers.setOnClickListener {
                AlertDialog.Builder(itemView.context)
                    .setMessage("确定将${friendModel.nick}提出群聊？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定") { i, p ->
                        userService()
                            .kickMembers(KickMembersRequest(roomInfo!!.rid!!, arrayOf(friendModel.uid)))
                            .compose(mainCompose())
                            .subscribe(HTTPCallback<BaseResponseModel>(
                                {
                                    ToastUtils.showTast("踢出群聊成功")
                                    // After the server confirms the kick, the user is removed from
                                    // the shared room object before it is saved and broadcast.
                                    var roomInfo1 = roomInfo!!
                                    roomInfo1.removeRoomUser(friendModel.uid)
                                    var roomInfo = roomInfo1
                                    val db = FlowManager.getWritableDatabaseForTable(RoomInfo::class.java)
                                    roomInfo.let {
                                        FlowManager.getModelAdapter(RoomInfo::class.java).save(it!!, db)
                                    }
                                    // This activity is registered too, so onGroupChatInfoUpdate
                                    // receives this event and stores the same object again.
                                    EventBus.getDefault().post(UpdateGroupChatInfo(roomInfo1!!))
                                    updateRoomInfo(roomInfo1)
                                    // The server copy is posted as a second event, which replaces
                                    // the locally edited room with the server's version.
                                    GroupManager.updateGroupInfoFromServer(roomInfo.rid!!, {
                                        EventBus.getDefault().post(UpdateGroupChatInfo(it!!))
                                    })
                                }, {
                                    // On failure only a toast with the error message is shown; the
                                    // local list and database stay unchanged.
                                    ToastUtils.showTast("踢出群聊失败"+it.message)

                                }))
                    }.show()

            }
        }

    }


}
