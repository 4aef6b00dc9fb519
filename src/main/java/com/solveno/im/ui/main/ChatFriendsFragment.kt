/*
 * Shows the user's friends as letter sections, with a row for pending friend requests above them.
 * Friends come from a local cache first and then from the network. initViews wires the views and
 * calls updateListStatus, which draws from the cache, and then fetchFriendsData. fetchFriendsData
 * stores pending requests in Hawk, and pages through the whole friend list with loadMoreFriends.
 * showFriends then groups the list by pinyin initial, persists it and draws it again. The list
 * lives in friendsData, mirrored into FriendManager, and in Hawk keys. EventBus events and
 * onResume trigger fresh fetches while the view exists.
 */
package com.solveno.im.ui.main

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.reflect.TypeToken
import com.solveno.im.FriendModel
import com.solveno.im.GetFriendListRequest
import com.solveno.im.GetFriendListResponse
import com.solveno.im.SolvenoApplication
import com.solveno.im.R
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.NetworkChangeEvent
import com.solveno.im.data.NewMessageCome
import com.solveno.im.data.PageChangedEvent
import com.solveno.im.data.RefreshChatList
import com.solveno.im.data.RefreshFriendDot
import com.solveno.im.data.User
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.data.pipeline.ServerMessage
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.friends.FriendDetailActivityV2
import com.solveno.im.ui.widget.ImageUtils
import com.solveno.im.utils.Utils
import com.github.promeg.pinyinhelper.Pinyin
import com.lwkandroid.widget.indexbar.IndexBar
import com.orhanobut.hawk.Hawk

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.Type
import java.util.TreeMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Response

class ChatFriendsFragment : Fragment() {
    var permission = false
    /**
     * Replaced with a new adapter on every updateListStatus call, so the index bar listener reads
     * this field to find the adapter that is on screen now.
     */
    var sectionedAdapter: SectionedRecyclerViewAdapter? = null
    var chatFriendEmpty: View? = null
    var indexBar: IndexBar? = null
    var recycler: RecyclerView? = null
    var chatAvatar: ImageView? = null

    var swipeLayout: SwipeRefreshLayout? = null
    var networkBar: View? = null

    companion object {
        // Only the first request fetch compares against the stored list to flag new requests
        var fistFetchStrangeList = true
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.fragment_chat_friend_layout, container, false)
        initViews(layout)
        // Registered here and unregistered in onDestroyView, so subscriptions follow the view's
        // lifetime and events posted while no view exists are not received.
        EventBus.getDefault().register(this)
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Reuses the add-friend handler, so every return to the foreground redraws from memory and
        // starts both network requests, including right after the fetch already started by
        // initViews.
        onMessageEvent(AddFriendFinishEvent())
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPageChanged(event: NetworkChangeEvent) {
        networkBar?.visibility = if (event.connected) View.GONE else View.VISIBLE
    }

    /**
     * Section letter to friends in that section; null until filled from the Hawk cache or the
     * network, and only set through setFriendsData.
     */
    private var friendsData: Map<String, List<FriendModel>>? = null


    private fun initViews(layout: View) {
        layout.findViewById<View>(R.id.go).setOnClickListener { }
        chatFriendEmpty = layout.findViewById(R.id.chatFriendEmpty)
        swipeLayout = layout.findViewById(R.id.swipeLayout)
        networkBar = layout.findViewById(R.id.network_bar)
        // Sets the initial state here, because NetworkChangeEvent only reports later changes.
        networkBar?.visibility = if (Utils.isNetworkConnected(context)) View.GONE else View.VISIBLE

        val doNetworkConnect = layout.findViewById<TextView>(R.id.doNetworkConnect)
        // A tap only spins doNetworkConnect once around its centre over 500 ms; fillAfter keeps
        // the final rotation.
        networkBar?.setOnClickListener {
            val rotate: Animation = RotateAnimation(
                    0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotate.duration = 500
            rotate.fillAfter = true
            doNetworkConnect.startAnimation(rotate)
        }
        swipeLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                fetchFriendsData()
                // The spinner is cleared at once, because the fetches are asynchronous and their
                // results redraw the list on their own.
                swipeLayout?.isRefreshing = false
            }
        })

        indexBar = layout.findViewById(R.id.indexBar)
        recycler = layout.findViewById(R.id.friendList)

        sectionedAdapter = SectionedRecyclerViewAdapter()
        val layoutManager = LinearLayoutManager(getContext())
        recycler?.adapter = sectionedAdapter
        recycler?.layoutManager = layoutManager
        recycler?.setNestedScrollingEnabled(false)
        indexBar?.setOnIndexLetterChangedListener(object : IndexBar.OnIndexLetterChangedListener {
            override fun onTouched(touched: Boolean) {
                if (touched)
                    // The letter indicator is visible only while the finger is on the index bar.
                    requireView().findViewById<TextView>(R.id.indicateTextView).visibility = View.VISIBLE
                else
                    requireView().findViewById<TextView>(R.id.indicateTextView).visibility = View.GONE

            }

            override fun onLetterChanged(indexChar: CharSequence?, index: Int, y: Float, indexCenter: Float) {
                (requireView().findViewById<TextView>(R.id.indicateTextView).layoutParams as RelativeLayout.LayoutParams).topMargin = indexCenter.toInt()
                requireView().findViewById<TextView>(R.id.indicateTextView).text = indexChar
                requireView().findViewById<TextView>(R.id.indicateTextView).requestLayout()
                sectionedAdapter?.let { adapter ->
                    var dataHelper = adapter.getAdapterForSection("$indexChar")
                    var position = dataHelper.sectionPosition

                    // sectionPosition is the adapter position of the section's header, so an
                    // offset of 0 puts that letter's header at the top of the list.
                    layoutManager.scrollToPositionWithOffset(
                            position, 0
                    )

                    Log.e("onLetterChanged", "$indexChar $indexCenter --- $position")
                }
            }
        })

        updateListStatus()
        fetchFriendsData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddFriendFinishEvent) {
        // Draws whatever is already held or cached at once, then refreshes from the network.
        updateListStatus()
        fetchFriendsData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPageChanged(event: PageChangedEvent) {
        onMessageEvent(AddFriendFinishEvent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshChatList(event: NewMessageCome) {
        // Friend request and accept system messages change the friend data, so they trigger a
        // refetch.
        if (event.serverMessage.proto == ServerMessage.SYSTEM_ADD_FRIEND_REQUEST
                || event.serverMessage.proto == ServerMessage.SYSTEM_ADD_FRIEND_AGREE) {
            fetchFriendsData()
        }

        // A message whose cid has no chat list item also refetches, so a request message with an
        // unknown cid starts two fetches.
        MessageCenter.findChatListItem(event.serverMessage.cid.toLong())
                ?: fetchFriendsData()
    }

    internal fun setFriendsData(value: Map<String, List<FriendModel>>?) {
        // Keeps the fragment's copy and FriendManager's copy pointing at the same map.
        friendsData = value
        FriendManager.friendsData = value
    }

    fun updateListStatus() {
        // Only on a cold start: the last list saved by showFriends is read back as JSON; with
        // nothing stored, Gson yields null and friendsData stays null.
        if (friendsData == null) {
            val storeFriendJson = Hawk.get<String>(Keys.FRIEND_LIST.toString())
            val type: Type = object : TypeToken<Map<String, List<FriendModel>>>() {}.type
            setFriendsData(
                    SolvenoApplication.getContext().gson.fromJson<Map<String, List<FriendModel>>>(
                            storeFriendJson,
                            type
                    )
            )
        }

        // Requests cached by fetchFriendsData; null when the key was deleted.
        val friendRequest: List<FriendModel>? = Hawk.get<List<FriendModel>>(Keys.FRIEND_REQ_LIST.toString())

        // The lambda parameter shadows the field with a snapshot, so the null and empty checks
        // below apply to one value.
        friendsData.also { friendsData ->
            sectionedAdapter = SectionedRecyclerViewAdapter()
            recycler?.adapter = sectionedAdapter;
            sectionedAdapter?.run {
                removeAllSections()
                notifyDataSetChanged()

                // A non-empty request list is written back and shown as a single row at index 0;
                // an empty list deletes the key, so later checks see null rather than an empty
                // list.
                if (friendRequest != null && friendRequest.isNotEmpty()) {
                    Hawk.put(Keys.FRIEND_REQ_LIST.toString(), friendRequest)
                    addSection(0, "\$0", ChatListSectionV2(friendRequest.size))
                } else {
                    Hawk.delete(Keys.FRIEND_REQ_LIST.toString())
                }

                if (friendsData != null && friendsData.isNotEmpty()) {
                    indexBar?.visibility = View.VISIBLE
                    var indextMap = mutableListOf<String>()

                    // Sections and index letters are added in the map's iteration order. For the
                    // TreeMap built by showFriends, "#" sorts before "A", so bar and list stay in
                    // the same order.
                    friendsData.forEach {
                        indextMap.add(it.key)
                        addSection(it.key, ChatListSection(it.key, it.value, false))
                    }
                    indexBar?.setTextArray(indextMap.toTypedArray())
                    indexBar?.requestLayout()
                } else {
                    indexBar?.visibility = View.GONE
                }

                notifyDataSetChanged()
            }
        }



        // The list is shown when there are requests or friends; the empty view is shown only when
        // both are missing or empty.
        if ((friendRequest != null && friendRequest.isNotEmpty()) || (friendsData != null && friendsData!!.isNotEmpty())) {
            recycler?.visibility = View.VISIBLE
            chatFriendEmpty?.visibility = View.GONE
        } else {
            recycler?.visibility = View.GONE
            chatFriendEmpty?.visibility = View.VISIBLE
        }
    }

    /**
     * Each friend is saved one by one before RefreshChatList is posted, so listeners of that event
     * see the stored friends.
     */
    fun saveFriendList(friendsMap: TreeMap<String, List<FriendModel>>) {
        for (friendList in friendsMap.values) {
            for (model in friendList) {
                model.save()
            }
        }
        EventBus.getDefault().post(RefreshChatList())
    }

    fun loadMoreFriends(friends: List<FriendModel>?) {
        val user: User = userService()
        // Page after the last friend already loaded
        val fid = friends?.let { it[it.size - 1] }?.fid
        // Same arguments as the first friend-list request in fetchFriendsData, apart from the
        // cursor.
        user.getFriendLists(GetFriendListRequest(fid.toString(), 2, 0))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .subscribe(HTTPCallback<GetFriendListResponse>({ resp ->
                    val more = resp.body()?.friends
                    if (more != null && more.isNotEmpty()) {
                        // Calls itself with the growing list until a page comes back empty. For
                        // example, 20 friends then 15 more then an empty page ends in showFriends
                        // with 35 friends. A failed page ends the chain without showing anything,
                        // since the error callback is empty.
                        loadMoreFriends(friends.orEmpty() + more)
                    } else {
                        showFriends(friends.orEmpty())
                    }
                }, {}))
    }

    /** The whole list is in: grouped by the first letter of the shown name's pinyin ("#" for the rest), stored and shown. */
    private fun showFriends(friends: List<FriendModel>) {
        // Worked example: "amy" gives 'A', a Chinese name gives its pinyin initial, and a name
        // starting with a digit or an empty name falls into "#". The TreeMap sorts the keys.
        val map = TreeMap(friends.groupBy { f ->
            Pinyin.toPinyin(f.uiName.firstOrNull() ?: '#').first().uppercaseChar().let { if (it in 'A'..'Z') "$it" else "#" }
        })
        // Runs on the computation thread: the database and JSON cache are written first, then the
        // screen is updated on the UI thread. If the fragment has no activity, only the storage
        // happens.
        saveFriendList(map)
        Hawk.put(Keys.FRIEND_LIST.toString(), SolvenoApplication.getContext().gson.toJson(map))
        activity?.runOnUiThread {
            setFriendsData(map)
            updateListStatus()
        }
    }

    /**
     * Starts two independent requests whose replies can arrive in either order; each reply redraws
     * the list through updateListStatus.
     */
    fun fetchFriendsData() {
        // Pending friend requests
        userService().getFriendLists(GetFriendListRequest("", 4, 2))
                .compose(mainCompose())
                .subscribe(HTTPCallback<GetFriendListResponse>({
                    val friends = it.body()?.friends
                    if (friends != null && friends.isNotEmpty()) {
                        val list = Hawk.get<List<FriendModel>>(Keys.FRIEND_REQ_LIST.toString())
                        // Only on the first fetch since the process started, and only if a request
                        // list was cached. A change in count, for example 2 cached and 3 now, sets
                        // FRIEND_ACTION and posts RefreshFriendDot. Replacing one request with
                        // another of the same count raises no flag.
                        if (fistFetchStrangeList && list != null) {
                            if (list.size != (it.body()?.friends?.size ?: 0)) {
                                Hawk.put(Keys.FRIEND_ACTION.toString(), true)
                                EventBus.getDefault().post(RefreshFriendDot())
                            }
                        }
                        Hawk.put(Keys.FRIEND_REQ_LIST.toString(), it.body()?.friends)
                    } else {
                        Hawk.delete(Keys.FRIEND_REQ_LIST.toString())
                    }
                    // Cleared after any successful reply, empty or not, so later fetches never
                    // raise the flag.
                    fistFetchStrangeList = false
                    updateListStatus()
                }, {}))
        // Friend list
        userService().getFriendLists(GetFriendListRequest("", 2, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(HTTPCallback<GetFriendListResponse>({ resp ->
                    val friends = resp.body()?.friends
                    if (friends != null && friends.isNotEmpty()) {
                        loadMoreFriends(friends)
                    } else {
                        // An empty first page still goes through showFriends, so the stored and
                        // shown list becomes an empty map.
                        showFriends(emptyList())
                    }
                }, {}))
    }

    /**
     * A single row showing the number of pending requests, with its header hidden when bound.
     */
    class ChatListSectionV2(val friends: Int) : Section(
        SectionParameters.builder()
            .itemResourceId(R.layout.friend_list_item_header)
            .headerResourceId(R.layout.chat_friend_empty_header)
            .build()
    ) {
        override fun getContentItemsTotal(): Int {
            return 1
        }

        override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
            return FriendVH(view)
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.setOnClickListener { }
            (holder?.itemView?.findViewById<TextView>(R.id.friendRequest))?.text = "${friends}个好友请求"
        }

        override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
            return HeaderViewHolderV2(view)
        }

        override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
            holder.itemView.visibility = View.GONE
        }
    }
    class HeaderViewHolderV2(view: View) : RecyclerView.ViewHolder(view)


    /**
     * One letter section: a header with the letter and one row per friend in the order given.
     */
    class ChatListSection(val title: String,
                          val sectionData: List<FriendModel>, val isLastSection: Boolean) : Section(
        SectionParameters.builder()
            .itemResourceId(R.layout.friend_list_item)
            .headerResourceId(R.layout.chat_friend_header_item)
            .build()) {

        override fun getContentItemsTotal(): Int {
            return sectionData.size
        }

        override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
            return FriendVH(view)
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as FriendVH).update(position, sectionData[position], !isLastSection || position != sectionData.size - 1)
        }

        override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
            return HeaderViewHolder(view)
        }

        override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
            var s = holder as HeaderViewHolder
            s.tvTitle.text = title
        }
    }
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val tvTitle: TextView = view.findViewById(R.id.headerText) as TextView
    }

    /**
     * Looks up its child views once in the constructor and reuses them on every bind.
     */
    open class FriendVH : RecyclerView.ViewHolder {
        val holderView: View
        val chatListName: TextView
        val chatListEngName: TextView
        val avatarImage: ImageView
        val itemLayout: View
        val friendListItemBtn: View
        constructor(view: View) : super(view) {
            itemLayout = itemView.findViewById(R.id.itemLayout)
            friendListItemBtn = itemView.findViewById(R.id.friendListItemBtn)
            avatarImage = itemView.findViewById(R.id.chatListAvatar)
            holderView = itemView.findViewById(R.id.holderView)
            chatListName = itemView.findViewById(R.id.chatListName)
            chatListEngName = itemView.findViewById(R.id.chatListEngName)
        }

        /**
         * Listeners are set again on each bind, because recycled holders are reused for other
         * friends. The row opens the friend's detail screen, which needs an Activity context; the
         * button opens a chat session by friend id.
         */
        fun update(position: Int, friendModel: FriendModel, hideHolderView: Boolean) {
            itemLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    FriendDetailActivityV2.startFrom(itemView.context as Activity, friendModel, false)
                }
            })

            friendListItemBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    MessageCenter.createSession(itemView.context, friendModel.id)
                }
            })

            itemView.context.also { context ->
                var headImg = friendModel.headImg
                ImageUtils.circle(
                    context,
                    headImg, avatarImage)
            }
            chatListName.text = friendModel.uiName
            chatListEngName.text = friendModel.username
            holderView.visibility = if (hideHolderView) View.GONE else View.VISIBLE
        }
    }
}
