/*
 * Shows the chat list as a RecyclerView of rows plus a dock strip of avatars, kept in step with
 * the server and with EventBus events. syncChatList pulls the server's list, merges each entry
 * with the locally stored row, saves it and calls refreshlist. refreshlist redraws the adapter,
 * toggles the empty view, rebuilds the dock and then invokes ChatListLoader. Subscribers,
 * registered between onCreateView and onDestroyView, patch stored rows, resync or just rebind.
 * ChatListAdapter picks one of two row layouts per item, and ChatVH binds names, avatars, tags,
 * blur and the status line.
 */
package com.solveno.im.ui.main

import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.postDelayed
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solveno.im.FreindVo
import com.solveno.im.GetChatListRequest
import com.solveno.im.SolvenoApplication
import com.solveno.im.R
import com.solveno.im.RoomUser
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.MessageWithDraw
import com.solveno.im.data.NetworkChangeEvent
import com.solveno.im.data.NewMessageCome
import com.solveno.im.data.NewMessageComeFromChatList
import com.solveno.im.data.PageChangedEvent
import com.solveno.im.data.QuitGroupChatEvent
import com.solveno.im.data.RefreshChatList
import com.solveno.im.data.RefreshChatListItem
import com.solveno.im.data.RefreshNoticeMessage
import com.solveno.im.data.RefreshStrageMessageDot
import com.solveno.im.data.UpdateGroupChatInfo
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.model.Message
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.data.pipeline.ServerMessage
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.chat.GroupManager
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.dock.DockLayoutV2
import com.solveno.im.ui.friends.StrangerFriendsActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.ImageUtils
import com.solveno.im.ui.widget.StringUtils
import com.solveno.im.ui.widget.SwipeLinearLayout
import com.solveno.im.utils.GsMangerUtils
import com.solveno.im.utils.GsonUtils
import com.solveno.im.utils.Utils
import com.netease.nim.avchatkit.common.util.TimeUtil
import com.orhanobut.hawk.Hawk

import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 会话界面
 */
class ChatListFragment : Fragment() {
    /**
     * Created in initViews; containsCid and chatListItems are read from it by several event
     * handlers, so they are no-ops until the view exists.
     */
    var chatAdapter: ChatListAdapter? = null
    var recycler: RecyclerView? = null
    var permission = false

    companion object {
        /**
         * Companion state is shared by every instance of this fragment; change() refills this list
         * with four fixed day labels each time it runs.
         */
        var dateStr: ArrayList<String>? = ArrayList()
        /**
         * Starts true and is cleared by the first onStop of any instance. ChatVH reads it to
         * decide whether group rows ask the server for messages, so that request happens only
         * before the fragment is first stopped.
         */
        var fetchFirst = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_chat_list_layout, container, false)
        initViews(view)
        // Registration happens once per created view and is undone in onDestroyView, so every
        // subscriber below runs only while the view and its adapter exist. EventBus rejects a
        // second registration of the same subscriber, so the two calls must stay paired.
        EventBus.getDefault().register(this)
        return view;
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
    }

    var dockLayoutV2: DockLayoutV2? = null
    var networkBar: View? = null
    var chatListEmpty: View? = null
    /**
     * Last connectivity state reported by NetworkChangeEvent; the retry button reads it a second
     * after the tap to decide whether to show the toast.
     */
    var network = true
    private fun initViews(view: View) {
        // Fills the shared day labels before the first bind, since rows may show a day header.
        change()
        recycler = view.findViewById(R.id.chatList)
        chatAdapter = ChatListAdapter()
        recycler?.adapter = chatAdapter
        recycler?.layoutManager = LinearLayoutManager(context)
        chatListEmpty = view.findViewById(R.id.chatListEmpty)
        networkBar = view.findViewById<View>(R.id.network_bar)
        // Initial visibility comes from a direct connectivity check; after that only
        // NetworkChangeEvent updates the bar.
        networkBar?.visibility = if (Utils.isNetworkConnected(context)) View.GONE else View.VISIBLE
        val doNetworkConnect = view.findViewById<TextView>(R.id.doNetworkConnect)
        doNetworkConnect?.setOnClickListener {
            // The rotation plays once (repeatCount 0) as tap feedback. After 1000 ms it is
            // cleared, and if the last reported state is still disconnected a toast is shown.
            networkBar?.startAnimation(
                AnimationUtils.loadAnimation(
                    context,
                    R.anim.anim_rotation_repeat
                ).apply { repeatCount = 0 })
            doNetworkConnect?.postDelayed(1000) {
                networkBar?.clearAnimation()
                if (!network) {
                    Utils.showToast("网络未恢复连接,去设置网络连接?")
                }
            }
        }

        // Draws whatever the adapter already holds before the network sync finishes, so the empty
        // view and dock are correct from the start.
        refreshlist()

        view.findViewById<View>(R.id.go).setOnClickListener { }

        indicateLayout = view.findViewById<View>(R.id.indicateLayout)

        //拉取chatlist
        syncChatList()
    }

    override fun onStop() {
        super.onStop()
        // Clearing the shared flag stops later binds of group rows from loading messages from the
        // server.
        fetchFirst = false
    }

    /**
     * 拉取会话列表
     */
    fun syncChatList() {
        // Each server entry is normalized and saved one by one. refreshlist runs only after the
        // whole list has been saved, and failures go to ChatListSyncErrorHandler without touching
        // stored rows.
        userService().getChatLists(GetChatListRequest(0)).compose(mainCompose())
            .subscribe(HTTPCallback(
                {
                    it.body()?.cids?.forEach {
                        // The user's own cid is stored under the system chat id, so it merges with
                        // the system row rather than forming a separate chat.
                        if (it.cid == UserCache.getUserId().toLong()) {
                            //自己的会话保存成系统消息对应的chatId
                            it.cid = ChatListItem.STATIC_CID_SYSTEM
                            it.friendUid = ChatListItem.STATIC_CID_SYSTEM
                        }
                        // For a known row the local updateTime wins, falling back to the local
                        // createTime when it is zero or less. Example: local updateTime 0 and
                        // local createTime 100 give 100; a server createTime of 150 then lifts it
                        // to 150 at the check below.
                        if (it.exists()) {
                            val findChatListItem = MessageCenter.findChatListItem(it.cid)
                            if (findChatListItem != null) {
                                it.updateTime = findChatListItem.updateTime
                                if (findChatListItem.updateTime <= 0) {
                                    it.updateTime = findChatListItem.createTime
                                }
                            }
                            //同步好友免打扰设置
                            if (it.ctype == 1) {
                                // For ctype 1 rows the server's mute flag is copied onto the
                                // stored friend model, which keeps the friend record's disturb
                                // setting in line with the list.
                                val findFriendModel = MessageCenter.findFriendModel(it.friendUid)
                                if (findFriendModel != null) {
                                    findFriendModel.disturb = it.disturb
                                    findFriendModel.save()
                                }
                            }
                            // Without a local row there is no time to keep, and a kept time older
                            // than the server's createTime is raised to it, so a row never sorts
                            // earlier than its creation.
                            if (findChatListItem == null || it.updateTime < it.createTime) {
                                it.updateTime = it.createTime
                            }
                        } else {
                            // Rows that do not exist locally take their creation time as the
                            // update time.
                            it.updateTime = it.createTime
                        }
                        it.save()
                    }
                    // Called once after the loop, so the adapter redraws a single time per sync.
                    refreshlist()
                },
                ChatListSyncErrorHandler
            ));

    }

    /**
     * Both this method and onNewMessageComeEvent subscribe to NewMessageCome, so EventBus calls
     * both for the same event. This one handles only the friend-accepted resync and the stranger
     * dot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshChatList(event: NewMessageCome) {
        // An accepted friend request changes which chats count as friends, so the whole list is
        // pulled again.
        if (event.serverMessage.proto == ServerMessage.SYSTEM_ADD_FRIEND_AGREE) {
            //好友通知CHatList
            onRefreshChatList(RefreshChatList());
        }
        var item: ChatListItem? =
            MessageCenter.findChatListItem(event.serverMessage.cid.toLong())
        if (item != null) {
            // A message in a known row that is not a friend's chat, not a group and not sent by
            // the current user sets the persistent stranger dot flag in Hawk before rebinding.
            if (!FriendManager.isMyFriend(item.friendUid) && !item.isGroupChat && !UserCache.isMe(
                    event.serverMessage.fromUid
                )
            ) {
                Hawk.put(Keys.STRANGE_MESSAGE_DOT.toString(), true)
                change()
                chatAdapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPageChanged(event: NetworkChangeEvent) {
        // Stores the state for the retry button and shows the bar only while disconnected.
        network = event.connected
        networkBar?.setVisibility(if (event.connected) View.GONE else View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuitGroupChat(event: QuitGroupChatEvent) {
        // Leaving a group changes the server's chat list, so it is pulled again rather than
        // patched locally.
        onRefreshChatList(RefreshChatList())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPageChanged(event: PageChangedEvent) {
        // Each page change triggers a full server sync of the list.
        onRefreshChatList(RefreshChatList())
    }

    /**
     * 刷新系统消息小条数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshNoticeChatList(event: RefreshNoticeMessage) {
        // Nothing happens when no notice message is stored. Otherwise the static notice row is
        // initialized first, and then the block is applied to the newest message; its returned
        // item is not used here.
        val itemBlock: (Message) -> ChatListItem? = NoticeChatItemBlock
        var noticeMessage: Message? = MessageCenter.loadNewestNoticeMessage()
        if (noticeMessage != null) {
            //init
            ChatListItem.doStaticNoticeInit()
            itemBlock(noticeMessage)
        }
    }

    /**
     * 重新拉取会话列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshChatList(event: RefreshChatList) {
        // All refresh requests go through the same server sync, which ends in refreshlist.
        syncChatList()
    }

    /** A chat's or friend's settings changed in a menu (mute, space, remark, burn): the rows reload. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFriendChanged(event: com.solveno.im.data.AddFriendFinishEvent) {
        refreshlist()
    }

    /**
     * The current adapter contents are drawn immediately and the dock is rebuilt from the same
     * list, before ChatListLoader is invoked with this fragment.
     */
    fun refreshlist() {
        val loadMessages = {
            chatAdapter?.notifyDataSetChanged()
            chatListEmpty?.visibility =
                if ((chatAdapter?.itemCount ?: 0) > 0) View.GONE else View.VISIBLE
            refreshDockLayout(chatAdapter?.chatListItems ?: listOf())
        }
        loadMessages()
        ChatListLoader(this)()
    }

    /**
     * Builds one DockImages entry per chat in list order, so dock position i always refers to
     * chatListItems[i]; the listener below relies on that to open the right chat.
     */
    fun refreshDockLayout(chatListItems: List<ChatListItem>) {
        var images = mutableListOf<DockLayoutV2.DockImages>()
        var context = SolvenoApplication.getContext()
        var screenHeight = context.resources.displayMetrics.heightPixels
        // Usable height is the screen height minus 55dp, and each dock slot is 25dp. The
        // indicator's top margin is capped 190dp (120dp + 70dp) above the bottom of that height.
        val realHeight = screenHeight - Utils.dp2px(55f)
        val eachHeight = Utils.dp2px(25f)
        val splitCount = realHeight / eachHeight
        val dockTopMaxBigSmall = realHeight - Utils.dp2px(120f) - Utils.dp2px(70f)
        chatListItems.forEach {
            if (it.ctype == 2) {
                // Group chats (ctype 2) add their avatars when local group info exists, else an
                // empty url.
                val before = images.size
                GroupManager.getGroupInfoLocal(it.cid) { info ->
                    if (info != null) {
                        images.add(DockLayoutV2.DockImages(info.headImgs))
                    }
                }
                // The size check detects whether the local lookup already added an entry. If it
                // did not, an empty url is added, so the one-entry-per-chat alignment still holds.
                if (images.size == before) {
                    images.add(DockLayoutV2.DockImages(listOf("")))
                }
            } else if (it.isGroupChat() || FriendManager.isMyAllFriend(it.friendUid)) {
                // Groups and any friend get the friend model's head image, with an empty url when
                // it is missing; others get a single empty url.
                images.add(DockLayoutV2.DockImages(listOf(it.friendModel?.headImg ?: "")))
            } else {
                images.add(DockLayoutV2.DockImages(listOf("")))
            }
        }

        // The third argument is the entry count, which equals chatListItems.size because exactly
        // one entry is added per chat.
        dockLayoutV2?.setupData(images, eachHeight, images.size, object : DockLayoutV2.OnDockListener {
            override fun onOpenChat(currentPosition: Int) {
                // Selecting a row that is neither a group nor any kind of friend opens the
                // stranger list instead of a conversation.
                if (!chatListItems.get(currentPosition)
                        .isGroupChat() && !FriendManager.isMyAllFriend(
                        chatListItems.get(
                            currentPosition
                        ).friendUid
                    )
                ) {
                    //stranger
                    StrangerFriendsActivity.open(this@ChatListFragment.activity!!)

                } else {
                    MessageListActivity.open(
                        this@ChatListFragment.activity,
                        chatListItems.get(currentPosition)
                    )
                }
            }

            override fun onTouch(touched: Boolean) {
                // The floating indicator is visible only while the dock is being touched.
                indicateLayout?.visibility = if (touched) View.VISIBLE else View.GONE
            }

            override fun onPositionChanged(currentPosition: Int, relativePosition: Int) {
                indicateLayout?.visibility = View.VISIBLE
                val layout = indicateLayout
                // The index is checked against images before reading it.
                if (layout != null && currentPosition < images.size) {
                    // The indicator reuses the six avatar slots of a row layout, filled from the
                    // images of the dock position under the finger.
                    GroupManager.updateGroupChatItemAvatar(
                        layout.context,
                        images[currentPosition].images,
                        arrayOf(indicateLayout!!.findViewById<ImageView>(R.id.chatListAvatar),
                        indicateLayout!!.findViewById<ImageView>(R.id.chatListAvatar1),
                        indicateLayout!!.findViewById<ImageView>(R.id.chatListAvatar2),
                        indicateLayout!!.findViewById<ImageView>(R.id.chatListAvatar3),
                        indicateLayout!!.findViewById<ImageView>(R.id.chatListAvatar4),
                        indicateLayout!!.findViewById<ImageView>(R.id.chatListAvatar5))
                    )
                }

                // Example: if eachHeight comes out as 75 px and relativePosition is 30, the margin
                // is 2250 px, and it is lowered to dockTopMaxBigSmall when that is smaller.
                var position = relativePosition * eachHeight
                if (position > dockTopMaxBigSmall) {
                    position = dockTopMaxBigSmall
                }
                // The cast assumes the indicator sits inside a RelativeLayout; requestLayout
                // applies the new top margin.
                var layoutParams =
                    indicateLayout?.layoutParams as RelativeLayout.LayoutParams
                layoutParams.topMargin = position
                indicateLayout?.requestLayout()
            }
        })

    }

    /**
     * The floating avatar indicator moved by the dock listener; it is null until initViews finds
     * it.
     */
    var indicateLayout: View? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessageComeEvent(event: MessageWithDraw) {
        //不改变位置,直接更新内容
        val find = chatAdapter?.containsCid(event.cid.toLong())
        // A withdrawn message changes only the row's last-message type, taken from the chat's
        // newest stored message. The row keeps its position and time, and a sync follows either
        // way.
        if (find != null) {
            var message =
                MessageCenter.getLastMessageForChat(find.cid)
            if (message != null) {
                find.proto = message.serverMessageType
                find.save()
            }
        }
        syncChatList()
    }

    /**
     * 更新ChatList
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessageComeEvent(event: NewMessageCome) {
        //不改变位置,直接更新内容
        val find = chatAdapter?.containsCid(event.message.chatId)
        // The row in the adapter is patched in place: its time becomes now, its fields copy the
        // incoming server message, and readState 0 marks it unread before it is saved.
        if (find != null) {
            find.updateTime = System.currentTimeMillis()
            find.content = event.serverMessage.content.toString();
            find.fromResource = event.serverMessage.fromResource;
            find.proto = event.serverMessage.proto;
            find.fromUid = event.serverMessage.fromUid;
            find.uuid = event.serverMessage.uuid;
            find.readState = 0
            find.save()
        } else {
            // When the chat is not in the adapter yet, the stored row is patched the same way, so
            // the following sync keeps the new time.
            val chatItem = MessageCenter.findChatListItem(event.message.chatId)
            if (chatItem != null) {
                chatItem.updateTime = System.currentTimeMillis()
                chatItem.content = event.serverMessage.content.toString();
                chatItem.fromResource = event.serverMessage.fromResource;
                chatItem.proto = event.serverMessage.proto;
                chatItem.fromUid = event.serverMessage.fromUid;
                chatItem.uuid = event.serverMessage.uuid;
                chatItem.readState = 0
                chatItem.save()
            }
        }
        //最少拉取一次
        syncChatList()
        //通知首页
        EventBus.getDefault().post(NewMessageComeFromChatList(event.message, event.serverMessage))
    }

    /**
     * Refreshes only the shared day labels and rebinds; nothing is reloaded from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshChatListItemEvent(event: RefreshChatListItem) {
        //不改变位置,直接更新内容
        change()
        chatAdapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupChatInfoUpdate(groupChatInfo: UpdateGroupChatInfo) {
        //群信息更新
        change()
        chatAdapter?.notifyDataSetChanged()
    }

    /**
     * Holds the rows in display order. The fragment reads and patches these objects directly, so
     * changes show on the next notify.
     */
    class ChatListAdapter : RecyclerView.Adapter<ChatVH>() {
        val chatListItems = mutableListOf<ChatListItem>()

        /**
         * Linear scan returning the first row with this cid, or null; callers patch the returned
         * object in place.
         */
        fun containsCid(cid: Long): ChatListItem? {
            for (chatItem in chatListItems) {
                if (chatItem.cid == cid) {
                    return chatItem
                }
            }
            return null
        }

        /**
         * Friends and group chats use type 0, the full row. Every other chat uses type 1, the
         * single stranger row layout.
         */
        override fun getItemViewType(position: Int): Int {
            if (FriendManager.isMyFriend(chatListItems.get(position).friendUid)) {
                return 0
            } else if (chatListItems.get(position).isGroupChat()) {
                return 0
            }
            return 1
        }

        /**
         * The first argument counts from the end. With 5 rows, adapter position 4 gives 1, which
         * is the only value that shows holderView in update. The view type is passed along to
         * choose the stranger or normal binding.
         */
        override fun onBindViewHolder(holder: ChatVH, position: Int) {
            holder.update(
                chatListItems.size - position,
                chatListItems[position],
                holder.getItemViewType()
            )
        }

        override fun getItemCount(): Int {
            return chatListItems.size
        }

        /**
         * Type 1 inflates the stranger row layout; any other value gets the normal chat row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatVH {
            if (viewType == 1) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_list_item_empty, parent, false)
                return ChatVH(view)
            }
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_list_item, parent, false)
            return ChatVH(view)
        }
    }

    /**
     * Binds one row. Nullable lookups let the same holder serve both layouts, since each layout
     * may lack some of these ids.
     */
    class ChatVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chatUpdateTime =
            itemView.findViewById<TextView>(R.id.chatUpdateTime)
        val chatListName = itemView.findViewById<TextView>(R.id.chatListName)
        val tag = itemView.findViewById<TextView>(R.id.tag)
        val holderView = itemView.findViewById<View>(R.id.holderView)
        /**
         * yellowDot and newChatMessageDot look up the same view id. For stranger rows, update sets
         * it first and updateMessageStatus sets it again afterwards, so the later value is what
         * stays.
         */
        val yellowDot = itemView.findViewById<View>(R.id.newChatMessageDot)
        val headerText = itemView.findViewById<TextView>(R.id.headerText)

        val line = itemView.findViewById<View>(R.id.line)

        val swipe: SwipeLinearLayout? = itemView.findViewById(R.id.swipe)
        val more: LinearLayout? = itemView?.findViewById(R.id.more)

        val chatListStatus = itemView.findViewById<ImageView>(R.id.chatListStatus)
        val chatListStatusDesc = itemView.findViewById<TextView>(R.id.chatListStatusDesc)
        val chatListStatusTime = itemView.findViewById<TextView>(R.id.chatListStatusTime)
        val itemLayout: View? = itemView.findViewById(R.id.itemLayout)
        val disturbFlag: View? = itemView.findViewById(R.id.disturbFlag)

        val newChatMessageDot: View? = itemView.findViewById(R.id.newChatMessageDot)
        /**
         * Six avatar slots. Group rows fill them through GroupManager, while friend rows show only
         * the first and hide the other five.
         */
        val avatarView =
            itemView.findViewById<ImageView?>(R.id.chatListAvatar)
        val avatarView1 =
            itemView.findViewById<ImageView?>(R.id.chatListAvatar1)
        val avatarView2 =
            itemView.findViewById<ImageView?>(R.id.chatListAvatar2)
        val avatarView3 =
            itemView.findViewById<ImageView?>(R.id.chatListAvatar3)
        val avatarView4 =
            itemView.findViewById<ImageView?>(R.id.chatListAvatar4)
        val avatarView5 =
            itemView.findViewById<ImageView?>(R.id.chatListAvatar5)

        /**
         * 更新会话条目的消息状态描述
         * type: 1 为陌生人条目
         */
        fun updateMessageStatus(listItem: ChatListItem, type: Int) {
            //来自于我
            val isFromMe: Boolean =
                (UserCache.getUserId().equals(listItem.fromUid.toString()))
            // Type 1 is the stranger row; its status icon is hidden at the end and its text is set
            // in the stranger block below.
            if (type != 1) {
                chatListStatus?.visibility = View.VISIBLE
                chatListStatusDesc?.visibility = View.VISIBLE
            }
            chatUpdateTime?.visibility = View.VISIBLE
            // Group rows ask the server for recent messages only while the shared fetchFirst flag
            // is still true, with this holder wrapped in the callback.
            if (listItem.isGroupChat() && fetchFirst) {
                MessageCenter.loadMessageFromServer(
                    0, listItem.cid, listItem.ctype, false, false, ChatVhMessageStatusCallback(this)
                )
            }
            // Uses updateTime when positive, else createTime.
            chatUpdateTime?.setText(
                TimeUtil.getTimeShowString(
                    if (listItem.updateTime > 0) listItem.updateTime else listItem.createTime
                )
            )
            // A disturb value of 1 shows the mute flag.
            disturbFlag?.setVisibility(if (listItem.disturb == 1) View.VISIBLE else View.GONE)

            // Padding is reset on every bind because the call-end branch adds 3dp, and a recycled
            // holder would otherwise keep it.
            chatListStatus?.setPadding(
                Utils.dp2px(0f),
                Utils.dp2px(0f),
                Utils.dp2px(0f),
                Utils.dp2px(0f)
            )

            // readState 1 draws the icon and text gray and hides the new-message dot; any other
            // value uses blue and shows the dot.
            if (listItem.readState == 1) {
                chatListStatus?.setColorFilter(SolvenoApplication.getContext().resources.getColor(R.color.message_status_gray))
                chatListStatusDesc?.setTextColor(SolvenoApplication.getContext().resources.getColor(R.color.message_status_gray))
                newChatMessageDot?.visibility = View.GONE
            } else {
                chatListStatus?.setColorFilter(SolvenoApplication.getContext().resources.getColor(R.color.message_status_blue))
                chatListStatusDesc?.setTextColor(SolvenoApplication.getContext().resources.getColor(R.color.message_status_blue))
                newChatMessageDot?.visibility = View.VISIBLE
            }

            // Each unread @ message for this chat is checked: an empty atUids list, or one
            // containing the current user as RoomUser(id, 2), sets the mention text.
            var unReadAtMessage = MessageCenter.loadUnReadAtMessage(listItem.cid)
            unReadAtMessage?.forEach {
                val messageAt = it?.messageAT
                var atUids = messageAt?.atUids
                if (it != null && messageAt != null && atUids != null && atUids.isEmpty()) {
                    chatListStatusDesc?.text = "有人@我"
                } else if (it?.messageAT?.atUids?.contains(RoomUser(UserCache.getUserId().toLong(), 2)) ?: false) {
                    chatListStatusDesc?.text = "有人@我"
                }
            }

            if (type != 1) {
                // The specific protos are tested first, so they take precedence over the generic
                // positive-proto branch further down.
                if (listItem.proto == ServerMessage.MESSAGE_PROTO_PIC) {
                    if (isFromMe) {
                        chatListStatusDesc?.text = "已发送图片"
                        chatListStatus?.setImageResource(R.drawable.chat_item_message_pic)
                    } else {
                        chatListStatusDesc?.text = "已接收图片"
                        chatListStatus?.setImageResource(R.drawable.chat_item_message_pic)
                    }
                } else if (listItem.proto == ServerMessage.MESSAGE_PROTO_VIDEO) {
                    if (isFromMe) {
                        chatListStatusDesc?.text = "已发送视频"
                        chatListStatus?.setImageResource(R.drawable.chat_item_message_video)
                    } else {
                        chatListStatusDesc?.text = "已接收视频"
                        chatListStatus?.setImageResource(R.drawable.chat_item_message_video)
                    }
                } else if (listItem.proto == ServerMessage.MESSAGE_PROTO_CALL_END) {
                    if (isFromMe) {
                        chatListStatusDesc?.text = "对方未接听"
                    } else {
                        chatListStatusDesc?.text = "未接来电"
                    }
                    // The call-end icon gets 3dp padding, which is undone on the next bind.
                    chatListStatus?.setPadding(
                        Utils.dp2px(3f),
                        Utils.dp2px(3f),
                        Utils.dp2px(3f),
                        Utils.dp2px(3f)
                    )
                    // Call-end content is parsed as JSON: type "1" picks one icon and anything
                    // else picks the video icon. A null result or a parse exception falls back to
                    // the first icon.
                    try {
                        val serverCallEndContent = GsonUtils.gson
                            .fromJson<Message.ServerCallEndContent>(
                                listItem.content,
                                Message.ServerCallEndContent::class.java
                            )
                        if (serverCallEndContent != null) {
                            chatListStatus?.setImageResource(
                                if (serverCallEndContent.type == "1") R.drawable.ic_call_end_outcomming else R.drawable.ic_call_end_video
                            )
                        } else {
                            chatListStatus?.setImageResource(R.drawable.ic_call_end_outcomming)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        chatListStatus?.setImageResource(R.drawable.ic_call_end_outcomming)
                    }
                } else if (listItem.proto == ServerMessage.MESSAGE_PROTO_SCREEN_SHOT) {
                    if (isFromMe) {
                        chatListStatusDesc?.text = "已截图"
                        chatListStatus?.setImageResource(R.drawable.ic_screen_shot)
                    } else {
                        chatListStatusDesc?.text = "对方已截图"
                        chatListStatus?.setImageResource(R.drawable.ic_screen_shot)
                    }
                } else if (listItem.proto == ServerMessage.MESSAGE_PROTO_AT) {
                    if (isFromMe) {
                        chatListStatusDesc?.text = "已发送"
                        chatListStatus?.setImageResource(R.drawable.chat_item_message_send)
                    } else {
                        // Content may arrive as a quoted, escaped JSON string. Example:
                        // "{\"atUids\":[]}" loses its outer quotes and is unescaped to
                        // {"atUids":[]}, which then parses with an empty atUids list.
                        var content = listItem.content
                        if (content.startsWith("\"")) {
                            if (content.startsWith("\"")) {
                                content = content.removePrefix("\"")
                            }
                            var unescapeJava = StringEscapeUtils.unescapeJava(if (content.endsWith("\"")) content.removeSuffix("\"") else content)
                            var jsonObject = JSONObject(unescapeJava)
                            var severAtMessageContent =
                                GsonUtils.gson.fromJson<Message.SeverAtMessageContent>(
                                    jsonObject.toString(),
                                    Message.SeverAtMessageContent::class.java
                                )
                            // The mention text shows when the raw text contains the current user
                            // id and the row is not read, or when the parsed atUids list is empty;
                            // otherwise the plain received text shows.
                            if ((unescapeJava.contains(UserCache.getUserId()) && listItem.readState != 1) || (severAtMessageContent != null && severAtMessageContent.atUids != null && severAtMessageContent.atUids.size == 0)) {
                                chatListStatusDesc?.text = "有人@我"
                            } else {
                                chatListStatusDesc?.text = "已接收"
                            }
                        } else {
                            // Unquoted content is parsed directly, with the same mention rule as
                            // above.
                            var jsonObject = JSONObject(content)
                            var severAtMessageContent =
                                GsonUtils.gson.fromJson<Message.SeverAtMessageContent>(
                                    jsonObject.toString(),
                                    Message.SeverAtMessageContent::class.java
                                )
                            if ((content.contains(UserCache.getUserId()) && listItem.readState != 1) || (severAtMessageContent != null && severAtMessageContent.atUids != null && severAtMessageContent.atUids.size == 0)) {
                                chatListStatusDesc?.text = "有人@我"
                            } else {
                                chatListStatusDesc?.text = "已接收"
                            }
                        }

                        chatListStatus?.setImageResource(R.drawable.chat_item_message_receive)
                    }
                } else if (listItem.proto > 0 && listItem.proto != 2004) {
                    // Any other positive proto except 2004 shows a plain sent or received status,
                    // depending on whether the current user sent the last message.
                    if (isFromMe) {
                        chatListStatusDesc?.text = "已发送"
                        chatListStatus?.setImageResource(R.drawable.chat_item_message_send)
                    } else {
                        chatListStatusDesc?.text = "已接收"
                        chatListStatus?.setImageResource(R.drawable.chat_item_message_receive)
                    }
                } else if (listItem.proto == -1) {
                    // proto -1 is a welcome row; its text depends on FriendManager.IS_NEW_USER,
                    // and both the time and the icon are hidden.
                    chatListStatusDesc?.text =  if (FriendManager.IS_NEW_USER) "欢迎使用聊无影" else "欢迎老用户回归"
                    chatUpdateTime?.visibility = View.GONE
                    chatListStatus?.visibility = View.GONE
                } else if (listItem.proto == -2 || listItem.proto == 2004) {
                    chatListStatusDesc?.text = "系统消息"
                    chatUpdateTime?.visibility = View.GONE
                    chatListStatus?.visibility = View.GONE
                } else if (listItem.proto == 0) {
                    // proto 0 keeps the time and shows an empty description. Any remaining value
                    // hides the description, the time and the icon.
                    chatUpdateTime?.visibility = View.VISIBLE
                    chatListStatus?.visibility = View.GONE
                    chatListStatusDesc?.text = ""
                } else {
                    chatListStatus?.visibility = View.INVISIBLE
                    chatListStatusDesc?.visibility = View.GONE
                    chatUpdateTime?.visibility = View.GONE
                }
            }

            // This block runs last for stranger rows and replaces any earlier description text.
            if (type == 1) {
                chatListStatusDesc?.visibility = View.VISIBLE
                if (listItem.readState == 1) {
                    chatListStatusDesc?.text = "你好陌生人"
                } else {
                    // reward is parsed only when it is non-empty and not the literal text null;
                    // otherwise it is treated as absent.
                    val reward: FreindVo? =
                        if (TextUtils.isEmpty(listItem.reward) || "null" == listItem.reward) null else GsonUtils.gson
                            .fromJson(
                                listItem.reward,
                                FreindVo::class.java
                            )
                    // The sender's name is masked when the threshold lock is shown and set, or
                    // when the row is anonymous.
                    val isLock: Boolean = reward != null &&
                            reward.thresholdInfoVo != null &&
                            reward.needShowThresholdInfo == 1 &&
                            reward.thresholdInfoVo.isThresholdLock == 1
                    val isAnony: Boolean = listItem.isAnony == 1
                    // A remark name takes precedence over the friend's nick.
                    val noteNick: String? =
                        FriendManager.getFriendFromLocal(listItem.friendUid)?.noteNick
                    if (TextUtils.isEmpty(noteNick)) {
                        if (!isLock && !isAnony) {
                            chatListStatusDesc?.text =
                                "来自" + FriendManager.getFriendFromLocal(listItem.friendUid)?.nick + "的新消息"
                        } else {
                            // Masked form keeps only the first character. Example: a nick of Alice
                            // gives A followed by five asterisks.
                            chatListStatusDesc?.text = "来自" + FriendManager.getFriendFromLocal(listItem.friendUid)?.nick?.subSequence(0, 1) + "*****的新消息"
                        }
                    } else {
                        if (!isLock && !isAnony) {
                            chatListStatusDesc?.text =
                                "来自" + FriendManager.getFriendFromLocal(listItem.friendUid)?.noteNick + "的新消息"
                        } else {
                            chatListStatusDesc?.text =
                                "来自" + FriendManager.getFriendFromLocal(listItem.friendUid)?.noteNick?.subSequence(0, 1) + "*****的新消息"

                        }
                    }
                }
                chatListStatus?.visibility = View.GONE
            }
            // dayType 1 marks a row that starts a day group, and its dayStr is shown as the
            // header.
            if (listItem.dayType == 1) {
                headerText?.visibility = View.VISIBLE
                headerText?.text = listItem.dayStr
            } else {
                headerText?.visibility = View.GONE
            }

        }

        fun update(position: Int, listItem: ChatListItem, hideHolderView: Int) {
            // The cid stored in the tag lets the asynchronous group-info callback check that this
            // holder still shows the same chat.
            itemLayout?.setTag(listItem.cid)
            // A value of 1 means the stranger row. Its time comes from
            // MessageCenter.lastChatListItemForStranger, using updateTime when positive and
            // createTime otherwise.
            if (hideHolderView == 1) {
                if (MessageCenter.lastChatListItemForStranger != null) {
                    chatListStatusTime?.text = TimeUtil.getTimeShowString(
                        if (MessageCenter.lastChatListItemForStranger?.updateTime!! > 0) MessageCenter.lastChatListItemForStranger?.updateTime!! else MessageCenter.lastChatListItemForStranger?.createTime!!
                    )
                }
                // Tapping the stranger row vibrates and opens the stranger list. Long press and
                // the more button both ask before deleting all stranger messages.
                itemLayout?.setOnClickListener {
                    SolvenoApplication.getContext().vibrate()
                    StrangerFriendsActivity.open(itemView.context)
                }
                itemLayout?.setOnLongClickListener {
                    GsMangerUtils.onEvent(GsMangerUtils.BTN_MENU_LONGPRESS)
                    AlertDialog.Builder(itemView.context).setMessage("确认删除全部陌生人消息？")
                        .setPositiveButton("确定", DeleteStrangerDialogClick)
                        .setNegativeButton("取消", null)
                        .show()
                    true
                }
                yellowDot?.visibility =
                    if (MessageCenter.lastChatListItemForStranger?.readState == 1) View.VISIBLE else View.GONE
                more?.setOnClickListener {
                    GsMangerUtils.onEvent(GsMangerUtils.BTN_MENU_RIGHT)
                    AlertDialog.Builder(itemView.context).setMessage("确认删除全部陌生人消息？")
                        .setPositiveButton("确定", DeleteStrangerDialogClick)
                        .setNegativeButton("取消", null)
                        .show()
                }
                updateMessageStatus(listItem, 1)
            } else {
                // Normal rows get listeners bound to this holder and row, replacing any listeners
                // left from a previous bind.
                itemLayout?.setOnLongClickListener(ChatVhLongClickListener(this, listItem))
                more?.setOnClickListener(ChatVhClickListener(this, listItem))
                if (listItem.isGroupChat()) {
                    // The blur is cleared first because a recycled holder may carry one from a
                    // friend row.
                    chatListName?.paint?.maskFilter = null
                    // The callback may arrive after the holder has been rebound. The tag
                    // comparison drops results for a different cid, so a recycled row never shows
                    // another group's name or avatars.
                    GroupManager.getGroupInfo(
                        listItem.cid
                    ) { info ->
                        if (listItem.cid == itemLayout?.getTag() && info != null) {
                            chatListName?.text = StringUtils.getSubString(info.name)
                            GroupManager.updateGroupChatItemAvatar(
                                itemView.context,
                                info,
                                arrayOf(avatarView!!, avatarView1!!,
                                avatarView2!!, avatarView3!!,
                                avatarView4!!, avatarView5!!)
                            )
                            tag?.visibility = View.GONE
                        }
                    }

                } else if (listItem.friendModel != null) {
                    val reward: FreindVo? =
                        if (TextUtils.isEmpty(listItem.reward) || "null" == listItem.reward) null else GsonUtils.gson
                            .fromJson(
                                listItem.reward,
                                FreindVo::class.java
                            )
                    // The tag is hidden unless a threshold is present and marked to show.
                    // thresholdMtype 1 and 2 choose the two tag styles.
                    if (reward == null || reward.thresholdInfoVo == null || reward.needShowThresholdInfo != 1) {
                        tag?.visibility = View.GONE
                    } else {
                        tag?.visibility = View.VISIBLE
                        if (reward.thresholdInfoVo.thresholdMtype == 1) {
                            tag?.setBackgroundResource(R.drawable.bg_ffaf0f_4dp)
                            tag?.setTextColor(0xffffaf0f.toInt())
                            tag?.text = "悬赏"
                        } else if (reward.thresholdInfoVo.thresholdMtype == 2) {
                            tag?.setBackgroundResource(R.drawable.bg_f15c6c_4dp)
                            tag?.setTextColor(0xfff15c6c.toInt())
                            tag?.text = "门槛"
                        }
                        if (reward.thresholdInfoVo.isThresholdLock == 1) {
                            // The layer switches to software because BlurMaskFilter is not drawn
                            // under hardware acceleration. Example: with a 42 px text size the
                            // blur radius is 14 px.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                chatListName?.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            }
                            var radius: Float = chatListName?.getTextSize()!! / 3
                            var blurMaskFilter =
                                BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                            chatListName?.paint?.maskFilter = blurMaskFilter
                        } else {
                            chatListName?.paint?.maskFilter = null
                        }
                    }
                    // This block runs after the threshold block. For non-anonymous items without a
                    // threshold tag it clears any blur and hides the tag.
                    if (listItem.isAnony == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            chatListName?.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        var radius: Float = chatListName?.getTextSize()!! / 3
                        var blurMaskFilter =
                            BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                        chatListName?.paint?.maskFilter = blurMaskFilter
                        tag?.visibility = View.VISIBLE
                        tag?.setBackgroundResource(R.drawable.bg_99a1aa_4dp)
                        tag?.setTextColor(Color.parseColor("#99A1AA"))
                        tag?.text = "匿名"
                    } else if (reward == null || reward.thresholdInfoVo == null || reward.needShowThresholdInfo != 1) {
                        chatListName?.paint?.maskFilter = null
                        tag?.visibility = View.GONE
                    }
                    // uiName goes through String.valueOf, so a null becomes the text null instead
                    // of failing.
                    chatListName?.text = java.lang.String.valueOf(listItem.friendModel?.uiName)

                    // Friend rows show a single circular avatar and hide the five group slots a
                    // recycled holder may have shown.
                    avatarView?.visibility = View.VISIBLE
                    ImageUtils.circle(
                        itemView.context,
                        listItem.friendModel?.headImg,
                        avatarView!!
                    )
                    avatarView1?.visibility = View.GONE
                    avatarView2?.visibility = View.GONE
                    avatarView3?.visibility = View.GONE
                    avatarView4?.visibility = View.GONE
                    avatarView5?.visibility = View.GONE
                }
                // Shows the spacer only on the last row, where the reversed position equals 1.
                holderView?.visibility = if (position == 1) View.VISIBLE else View.GONE
                // Tapping vibrates and opens this row's conversation; updateMessageStatus then
                // fills the status line as a normal row.
                itemLayout?.setOnClickListener {
                    SolvenoApplication.getContext().vibrate()
                    MessageListActivity.open(itemView.context, listItem)
                }
                updateMessageStatus(listItem, 0)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStrangeMessageCome(event: RefreshStrageMessageDot) {
        // A new stranger message only needs a rebind; the dot state is read again while binding.
        change()
        chatAdapter?.notifyDataSetChanged()
    }

    /**
     * Refills the shared day labels in a fixed order, and clearing first keeps repeated calls from
     * adding duplicates.
     */
    fun change() {
        dateStr?.clear()
        dateStr?.add("今天的消息")
        dateStr?.add("昨天的消息")
        dateStr?.add("前天的消息")
        dateStr?.add("更早的消息")
    }
}
