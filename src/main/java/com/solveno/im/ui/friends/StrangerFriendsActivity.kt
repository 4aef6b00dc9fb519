/*
 * Shows the user's one-to-one chats with people who are not in their friend list. On create, the
 * activity registers with EventBus, attaches the nested adapter to a RecyclerView and loads chats
 * from MessageCenter, keeping only non-group items whose friendUid fails
 * FriendManager.isMyAllFriend. It reloads on resume and on each of four bus events. Opening and
 * destroying the screen clear the stranger-message dot flag in Hawk and post
 * RefreshStrageMessageDot so other listeners can update. The adapter reuses ChatListFragment's row
 * holder, and a long press opens a user or group dialog in its normal or anonymous form.
 */
package com.solveno.im.ui.friends

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solveno.im.FreindVo
import com.solveno.im.R
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.Keys
import com.solveno.im.data.MessageWithDraw
import com.solveno.im.data.NewMessageCome
import com.solveno.im.data.RefreshChatList
import com.solveno.im.data.RefreshStrageMessageDot
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.chat.GroupManager
import com.solveno.im.ui.main.ChatListFragment
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.GsonUtils
import com.solveno.im.utils.ThreadUtils
import com.orhanobut.hawk.Hawk

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StrangerFriendsActivity : BaseActivity() {
    var chatAdapter: ChatListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here must stay paired with the unregister in onDestroy, or the bus keeps a
        // reference to the destroyed activity.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_stranger_friends)
        chatAdapter = ChatListAdapter()
        val listView = findViewById<RecyclerView>(R.id.list)
        listView.adapter = chatAdapter
        listView.layoutManager = LinearLayoutManager(this)
        // This first load is deferred through ThreadUtils.post, and onResume also loads, so the
        // list is requested more than once when the screen first appears.
        ThreadUtils.post { this.refreshChatList() }
        // Opening the screen counts as seeing stranger messages: the dot flag is cleared, then the
        // event tells subscribers to re-read it.
        Hawk.put(Keys.STRANGE_MESSAGE_DOT.toString(), false)
        EventBus.getDefault().post(RefreshStrageMessageDot())
    }

    private fun refreshChatList() {
        // The list is requested for the current UserCache.unlockState, and the filtering happens
        // in the callback.
        MessageCenter.getChatList(UserCache.unlockState) { chatList: List<ChatListItem> ->
            val filterChatList: MutableList<ChatListItem> = ArrayList()
            // The shared field is reset first so it stays null when no stranger chat remains.
            // After the loop it holds the last matching item in list order; for chats [group G,
            // stranger A, friend B, stranger C] the rows are [A, C] and the field is C.
            MessageCenter.lastChatListItemForStranger = null
            for (it in chatList) {
                if (!it.isGroupChat
                    && !FriendManager.isMyAllFriend(it.friendUid)
                ) {
                    filterChatList.add(it)
                    MessageCenter.lastChatListItemForStranger = it
                }
            }
            // The rows are replaced wholesale and fully redrawn, so repeated refreshes never
            // duplicate items.
            chatAdapter?.chatListItems?.clear()
            chatAdapter?.chatListItems?.addAll(filterChatList)
            chatAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * A nested class rather than an inner one, so it holds no reference to the activity; the
     * activity fills chatListItems directly.
     */
    class ChatListAdapter : RecyclerView.Adapter<ChatListFragment.ChatVH>() {
        val chatListItems: MutableList<ChatListItem> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatListFragment.ChatVH {
            val root = LayoutInflater.from(parent.context).inflate(R.layout.chat_list_item, parent, false)
            return ChatListFragment.ChatVH(root)
        }

        override fun getItemCount(): Int {
            return chatListItems.size
        }

        override fun onBindViewHolder(holder: ChatListFragment.ChatVH, position: Int) {
            // The shared holder fills the row, and the header text is hidden once the listener is
            // attached.
            holder.update(2, chatListItems[position], 0)
            val item = chatListItems[position]
            // The listener captures the item bound at this position, so a rebind replaces it with
            // the new row's item.
            holder.itemLayout?.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // For group chats, group info is fetched locally and the dialog is shown from
                    // that callback.
                    if (item.isGroupChat) { //群聊
                        GroupManager.getGroupInfoLocal(item.cid) {
                            DialogUtils.showGroupDialog(
                                holder.itemLayout?.context as Activity,
                                it!!,
                                item,
                                item.cid
                            )
                        }
                    } else {
                        // Nothing is shown for a one-to-one chat without a friendModel.
                        if (item.friendModel != null) {
                            // A reward is treated as absent when it is empty or holds the literal
                            // text "null"; only then is isAnony alone used to pick the dialog.
                            if (TextUtils.isEmpty(item.reward) || item.reward == "null") {
                                //没有悬赏令
                                if (item.isAnony == 1) {
                                    //匿名
                                    DialogUtils.showUserDialog(
                                        holder.itemLayout?.context as Activity,
                                        item.friendModel,
                                        item,
                                        item.cid,
                                        1
                                    )
                                } else {
                                    DialogUtils.showUserDialog(
                                        holder.itemLayout?.context as Activity,
                                        item.friendModel,
                                        item,
                                        item.cid,
                                    )
                                }
                            } else {
                                //有悬赏令
                                val vo =
                                    GsonUtils.gson.fromJson(item.reward, FreindVo::class.java)
                                // With no threshold info, or with needShowThresholdInfo not 1,
                                // anonymity follows isAnony. Otherwise the normal dialog appears
                                // only when isThresholdLock is not 1 and isAnony is not 1. For
                                // example, isThresholdLock 1 with isAnony 0 falls through to the
                                // anonymous form, which passes 1.
                                if (vo.thresholdInfoVo == null || vo.needShowThresholdInfo != 1) {
                                    if (item.isAnony == 1) {
                                        //匿名
                                        DialogUtils.showUserDialog(
                                            holder.itemLayout?.context as Activity,
                                            item.friendModel,
                                            item,
                                            item.cid,
                                            1
                                        )
                                    } else {
                                        DialogUtils.showUserDialog(
                                            holder.itemLayout?.context as Activity,
                                            item.friendModel,
                                            item,
                                            item.cid,
                                        )
                                    }
                                } else if (vo.thresholdInfoVo.isThresholdLock != 1 && item.isAnony != 1) {
                                    DialogUtils.showUserDialog(
                                        holder.itemLayout?.context as Activity,
                                        item.friendModel,
                                        item,
                                        item.cid,
                                    )
                                } else {
                                    DialogUtils.showUserDialog(
                                        holder.itemLayout?.context as Activity,
                                        item.friendModel,
                                        item,
                                        item.cid,
                                        1
                                    )
                                }
                            }
                        }
                    }

                    // Returning false reports the long press as not consumed.
                    return false
                }
            })

            // The header is hidden on every bind because the row layout is shared with the main
            // chat list.
            holder.headerText?.visibility = View.GONE
        }

    }


    /**
     * All four subscribers do the same reload, delivered on the main thread so the adapter is
     * touched there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessageComeEvent(event: NewMessageCome) {
        refreshChatList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageStatusChange(event: MessageWithDraw) {
        refreshChatList()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessageComeEvent(event: AddFriendFinishEvent) {
        refreshChatList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessageComeEvent(event: RefreshChatList) {
        refreshChatList()
    }

    /**
     * Reloading on each return picks up friendship changes made on other screens.
     */
    override fun onResume() {
        super.onResume()
        refreshChatList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dot flag is cleared again on the way out, and the event is posted before
        // unregistering.
        Hawk.put(Keys.STRANGE_MESSAGE_DOT.toString(), false)
        EventBus.getDefault().post(RefreshStrageMessageDot())
        EventBus.getDefault().unregister(this)
    }

    override fun finish() {
        super.finish()
        // The exit animation pairs with the entry animation set in open.
        overridePendingTransition(R.anim.anim_window_fade_in, R.anim.slide_left_out)
    }

    companion object {

        /**
         * The entry transition is applied only when the caller is an Activity, because
         * overridePendingTransition exists only on Activity.
         */
        fun open(context: Context) {
            val intent = Intent(context, StrangerFriendsActivity::class.java)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(
                    R.anim.slide_right_in,
                    R.anim.anim_window_fade
                )
            }
        }
    }
}
