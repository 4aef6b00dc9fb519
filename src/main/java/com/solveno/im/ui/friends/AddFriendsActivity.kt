/*
 * Builds the add-friends screen from four stacked panels: pending friend requests, keyword search,
 * nearby users and phone contacts. onCreate sets up the request, search and contact panels. The
 * request panel first draws the request list cached in Hawk, then draws it again once the server
 * answer has refreshed that cache. Search rows are filled through SearchTextWatcher and
 * SearchButtonClickListener, which work with this activity's lastSearchPreId and lastKeyWorkd. The
 * nearby panel appears only when UserCache.isShowNear() allows it and the location permission
 * check passes; onResume repeats that check each time the screen returns and triggers the nearby
 * request, which the isGetLocation flag limits to one per activity. Each panel's adapter holds a
 * mutable list that is replaced or appended to before notifyDataSetChanged.
 */
package com.solveno.im.ui.friends

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.solveno.im.AddFriend
import com.solveno.im.AgreeFriendRequest
import com.solveno.im.FriendModel
import com.solveno.im.GetFriendListRequest
import com.solveno.im.LocationFriendModel
import com.solveno.im.LocationFriendRequest
import com.solveno.im.R
import com.solveno.im.SearchFriendModel
import com.solveno.im.SearchFriends
import com.solveno.im.SearchFriendsResponse
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.qrcode.DecoderActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.ui.widget.ImageUtils
import com.solveno.im.utils.ContactUtils
import com.solveno.im.utils.LocationUtils
import com.orhanobut.hawk.Hawk

import retrofit2.Response

class AddFriendsActivity : BaseActivity() {


    companion object {

        /**
         * Does nothing for a null caller; otherwise it opens this screen and swaps the default
         * transition for the push_bottom_in enter animation and anim_window_none for the caller.
         */
        fun startFrom(context: Activity?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, AddFriendsActivity::class.java))
            // overridePendingTransition must come right after startActivity to apply to that
            // transition.
            context.overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_window_none);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            R.layout.activity_add_friends,
        )
        setDownFinishSwitch(true)
        findViewById<AppCompatImageButton>(R.id.scan).setOnClickListener {
            startActivity(Intent(this, DecoderActivity::class.java))
        }
        setupFriendsPanel()
        setupSearchPanel()
        // The nearby section and its two separators show only when UserCache allows nearby search;
        // the rows load at once only if the location permission check already passes.
        if (UserCache.isShowNear()) {
            findViewById<LinearLayout>(R.id.friendsFromLocation).visibility = View.VISIBLE
            findViewById<View>(R.id.friendsFromLocation_top).visibility = View.VISIBLE
            findViewById<View>(R.id.friendsFromLocation_bottom).visibility = View.VISIBLE
            if (XXPermissions.isHasPermission(
                    this, Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION
                )
            ) {
                setupLocationPanel()
            } else {
                // Without permission the spinner, "more" entry and list are hidden and the empty
                // text is shown; onResume loads the panel later if the permission becomes
                // available.
                findViewById<ProgressBar>(R.id.loadingFromLocation).visibility = View.GONE
                findViewById<TextView>(R.id.moreFromLocation).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerViewFromLocation).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.emptyFromLocation).visibility = View.VISIBLE
            }
        } else {
            findViewById<LinearLayout>(R.id.friendsFromLocation).visibility = View.GONE
            findViewById<View>(R.id.friendsFromLocation_top).visibility = View.GONE
            findViewById<View>(R.id.friendsFromLocation_bottom).visibility = View.GONE
        }
        // The permission callback is empty, so a grant takes effect only through the permission
        // check in onResume.
        findViewById<TextView>(R.id.setting).setOnClickListener {
            XXPermissions.with(this).permission(
                Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION
            ).request { permissions, all ->
            }
        }
    }

    /**
     * Each call creates a fresh adapter, and the more-lambda and listeners below all capture that
     * same instance, so they fill the list the RecyclerView shows.
     */
    private fun setupSearchPanel() {
        findViewById<ProgressBar>(R.id.loadingFromSearch).visibility = View.VISIBLE
        val adapter = SearchFriendListAdapter()
        findViewById<RecyclerView>(R.id.recyclerViewFriendsFromSearch).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerViewFriendsFromSearch).layoutManager =
            LinearLayoutManager(this)

        // Shows the "more" entry, remembers the last loaded id for paging and shows the appended
        // rows
        val moreLogic = { hasMore: Boolean ->
            findViewById<TextView>(R.id.moreFromSearch).visibility =
                if (hasMore) View.VISIBLE else View.GONE
            lastSearchPreId = adapter.friendsFromSearch.last().id
            adapter.notifyDataSetChanged()
        }

        // "More" loads the page after lastSearchPreId for the current keyword and appends it.
        findViewById<TextView>(R.id.moreFromSearch)
            .setOnClickListener(SearchButtonClickListener(this, SearchFriendsRequest, adapter, moreLogic))
        // Every non-empty text starts a new search from the first page; its answer replaces the
        // rows, shows "more" and moves lastKeyWorkd and lastSearchPreId together.
        findViewById<AppCompatEditText>(R.id.search)
            .addTextChangedListener(SearchTextWatcher(this, SearchFriendsRequest, adapter))
    }

    /**
     * A nested, non-inner adapter, so it holds no activity reference; search listeners replace or
     * append its list, and every row uses add_friend_list_item.
     */
    class SearchFriendListAdapter : RecyclerView.Adapter<SearchVH>() {

        var friendsFromSearch = mutableListOf<SearchFriendModel>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchVH {

            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.add_friend_list_item, parent, false)

            return SearchVH(view)
        }

        override fun getItemCount(): Int {
            return friendsFromSearch.size
        }

        /**
         * hideHolderView is true for every row except the last: with 3 rows, positions 0 and 1
         * pass true and position 2 passes false.
         */
        override fun onBindViewHolder(holder: SearchVH, position: Int) {
            holder.update(
                position, itemCount != position + 1, friendsFromSearch[position]
            )
        }

    }

    /**
     * Binds one search result, with add, chat and profile actions.
     */
    class SearchVH(view: View) : RecyclerView.ViewHolder(view) {
        private val avatar = itemView.findViewById<ImageView>(R.id.chatListAvatar)
        private val statusDesc = itemView.findViewById<TextView>(R.id.chatListStatusDesc)
        private val name = itemView.findViewById<TextView>(R.id.chatListName)
        private val addBtn = itemView.findViewById<View>(R.id.friendListItemBtn)
        private val chatBtn = itemView.findViewById<View>(R.id.friendChatItem)
        fun update(
            position: Int, hideHolderView: Boolean, searchFriendModel: SearchFriendModel
        ) {
            // The cast assumes the row was inflated with an Activity context, as the adapter does
            // with the RecyclerView's context.
            ImageUtils.circle(
                itemView.context as Activity, searchFriendModel.headImg, avatar
            )
            statusDesc.text = searchFriendModel.username
            name.text = searchFriendModel.nick
            // A tap copies the result's id, avatar, username and nick into a FriendModel, calls
            // save() on it, and opens the detail screen with a flag saying whether this user is
            // already a friend.
            this.avatar.setOnClickListener {
                val friend = FriendModel().also {
                    it.id = searchFriendModel.id
                    it.headImg = searchFriendModel.headImg
                    it.username = searchFriendModel.username
                    it.nick = searchFriendModel.nick
                }
                friend.save()
                FriendDetailActivityV2.startFrom(
                    itemView.context as Activity, friend,
                    FriendManager.isMyAllFriend(searchFriendModel.id)
                )
            }
            // Friendship is rechecked on every bind, so a recycled row drops the add button once
            // the user becomes a friend.
            addBtn.visibility =
                if (FriendManager.isMyAllFriend(searchFriendModel.id)) View.GONE else View.VISIBLE
            chatBtn.setOnClickListener {
                MessageCenter.createSession(itemView.context, searchFriendModel.id)
            }
            // The loading dialog opens before the request; the outcome goes to
            // SearchVHAddSuccessHandler or SearchVHAddFailureHandler through HTTPCallback on the
            // thread mainCompose selects.
            addBtn.setOnClickListener {
                DialogUtils.showLoading(itemView.context as Activity)
                userService().addFriends(AddFriend(searchFriendModel.id, 2))
                    .compose(mainCompose()).subscribe(
                        HTTPCallback(SearchVHAddSuccessHandler, SearchVHAddFailureHandler)
                    )

            }
        }
    }

    /**
     * Redraws the request panel from the Hawk-cached request list and shows at most three rows
     * until "more" is tapped.
     */
    internal fun refreshFriendsPanelUI() {
        val reqList = Hawk.get<MutableList<FriendModel>>(Keys.FRIEND_REQ_LIST.toString())
        if (reqList.isNullOrEmpty()) {
            // The first call runs before the server has answered, so an empty cache shows the
            // spinner; later calls with an empty cache show the empty text instead.
            if (isFirstRefreshFriendsUI) {
                findViewById<ProgressBar>(R.id.loadingFromAdd).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.emptyFromAdd).visibility = View.GONE
            } else {
                findViewById<ProgressBar>(R.id.loadingFromAdd).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.emptyFromAdd).visibility = View.VISIBLE
            }
            findViewById<RecyclerView>(R.id.recyclerViewFriendsFromAdd)
                .visibility = View.GONE
        } else {
            findViewById<ProgressBar>(R.id.loadingFromAdd).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.emptyFromAdd).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewFriendsFromAdd)
                .visibility = View.VISIBLE
            // Example: with 5 cached requests, rows 0 to 2 show and "more" is visible; tapping it
            // refills the adapter with all 5.
            findViewById<TextView>(R.id.moreFromAdd).visibility =
                if (reqList.size > 3) View.VISIBLE else View.GONE
            addFriendAdapter.friendsFromAdd.clear()
            if (reqList.size > 3) {
                addFriendAdapter.friendsFromAdd.addAll(reqList.subList(0, 3))
            } else addFriendAdapter.friendsFromAdd.addAll(reqList)
            addFriendAdapter.notifyDataSetChanged()

            // The listener is set again on each refresh and captures this call's reqList, so
            // "more" always expands the latest cached list.
            findViewById<TextView>(R.id.moreFromAdd).setOnClickListener {
                addFriendAdapter.friendsFromAdd.clear()
                addFriendAdapter.friendsFromAdd.addAll(reqList)
                addFriendAdapter.notifyDataSetChanged()
            }
        }
        // Cleared after the first draw, so the spinner-for-empty case happens only once.
        isFirstRefreshFriendsUI = false
    }

    /**
     * Draws cached requests first so the panel is filled before the network call, then attaches
     * the contact list.
     */
    private fun setupFriendsPanel() {
        findViewById<RecyclerView>(R.id.recyclerViewFriendsFromAdd)
            .apply {
                adapter = addFriendAdapter
                layoutManager = LinearLayoutManager(this@AddFriendsActivity)
            }
        refreshFriendsPanelUI()
        // A non-empty answer overwrites the cached request list; an empty one leaves the old cache
        // in place, and the refresh that follows shows either the cached rows or, as
        // isFirstRefreshFriendsUI is now false, the empty text. On error only the spinner is
        // hidden.
        userService().getFriendLists(
            GetFriendListRequest("", 4, 2)
        ).compose(mainCompose()).subscribe(
            HTTPCallback(onSuccess = {
                if (!it.body()?.friends.isNullOrEmpty()) {
                    Hawk.put(Keys.FRIEND_REQ_LIST.toString(), it.body()?.friends)
                }
                refreshFriendsPanelUI()
            }, onError = {
                findViewById<ProgressBar>(R.id.loadingFromAdd).visibility = View.GONE
            })

        )
        // The contact adapter starts with an empty data list, and this method adds nothing to it.
        findViewById<RecyclerView>(R.id.recyclerViewFriendsFromContact)
            .apply {
                adapter = ContactListAdapter()
                layoutManager = LinearLayoutManager(
                    this@AddFriendsActivity
                )
            }

    }

    /**
     * Loads nearby users at most once per activity instance; both onCreate and the delayed call
     * from onResume go through here.
     */
    private fun setupLocationPanel() {
        if (isGetLocation) {
            return;
        }
        // The flag is set before the request, so later resumes return early even while the request
        // is running or after it has failed.
        isGetLocation = true
        locationFriendAdapter = LocationFriendListAdapter()
        findViewById<RecyclerView>(R.id.recyclerViewFromLocation).apply {
            adapter = locationFriendAdapter
            layoutManager = LinearLayoutManager(this@AddFriendsActivity)
        }
        // Shared by the empty-answer and error paths: it hides the spinner, "more" and the list,
        // and shows the empty text.
        fun showLocaFailed() {
            findViewById<ProgressBar>(R.id.loadingFromLocation).visibility = View.GONE
            findViewById<TextView>(R.id.moreFromLocation).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewFromLocation).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.emptyFromLocation).visibility = View.VISIBLE
        }
        // The coordinates are read from LocationUtils at the moment of the call.
        userService().getLocationFriends(
            LocationFriendRequest(
                LocationUtils.longitude, LocationUtils.latitude
            )
        ).compose(mainCompose()).subscribe(HTTPCallback(onSuccess = {
            if (it.body()?.accounts.isNullOrEmpty()) {
                showLocaFailed()
            } else {
                // The !! operators depend on the isNullOrEmpty check above having ruled out a null
                // body and null accounts.
                locationFriendAdapter?.friendsFromAdd?.clear()
                locationFriendAdapter?.friendsFromAdd?.addAll(it.body()!!.accounts!!)
                locationFriendAdapter?.notifyDataSetChanged()

                findViewById<ProgressBar>(R.id.loadingFromLocation).visibility = View.GONE
                // "More" stays hidden, because nearby results are never paged.
                findViewById<TextView>(R.id.moreFromLocation).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerViewFromLocation).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.emptyFromLocation).visibility = View.GONE
            }
        }, onError = {
            showLocaFailed()
        })
        )
    }

    /**
     * Set once setupLocationPanel has started its request.
     */
    var isGetLocation = false

    /**
     * Id of the last loaded search row, used as the paging cursor for "more".
     */
    var lastSearchPreId: Long = 0

    /**
     * Null until setupLocationPanel first runs.
     */
    var locationFriendAdapter: LocationFriendListAdapter? = null

    var searchData: SearchFriendsResponse? = null

    /**
     * Keyword of the current search; starts empty.
     */
    var lastKeyWorkd = ""

    /**
     * True only until the first refreshFriendsPanelUI call finishes.
     */
    var isFirstRefreshFriendsUI = true

    /**
     * Runs on every return to the screen, so granting permission elsewhere and coming back shows
     * the nearby panel.
     */
    override fun onResume() {
        super.onResume()
        if (UserCache.isShowNear() && XXPermissions.isHasPermission(
                this, Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION
            )
        ) {
            // With permission present, the settings button and its hint are hidden.
            findViewById<TextView>(R.id.setting).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.setting_text).visibility = View.GONE
            // Starts the location upload, then calls setupLocationPanel after 500 ms on the main
            // looper; that call returns at once if the panel has already loaded.
            LocationUtils.startUploadLocation(this)
            Handler().postDelayed({
                setupLocationPanel()
            }, 500)
        } else {
            // Without permission or nearby search, the settings button and its hint are shown.
            findViewById<TextView>(R.id.setting).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.setting_text).visibility = View.VISIBLE
        }
    }

    /**
     * An inner adapter for nearby users; setupLocationPanel replaces its list wholesale on each
     * successful answer.
     */
    inner class LocationFriendListAdapter : RecyclerView.Adapter<LocationChatVH>() {

        var friendsFromAdd = mutableListOf<LocationFriendModel>()

        override fun getItemCount(): Int = friendsFromAdd.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationChatVH {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.add_friend_list_item, parent, false
            )
            return LocationChatVH(view)
        }

        /**
         * The last argument is false only for the final row.
         */
        override fun onBindViewHolder(holder: LocationChatVH, position: Int) {
            holder.update(
                position, friendsFromAdd[position], itemCount != position + 1
            )
        }

    }

    /**
     * Binds a nearby user with the same profile, chat and add actions as a search row.
     */
    inner class LocationChatVH(view: View) : RecyclerView.ViewHolder(view) {
        val friendListItemBtn = itemView.findViewById<View>(R.id.friendListItemBtn)
        val friendChatItem = itemView.findViewById<View>(R.id.friendChatItem)
        val avatarImage = itemView.findViewById<ImageView>(R.id.chatListAvatar)
        val chatListName = itemView.findViewById<TextView>(R.id.chatListName)
        val chatListStatusDesc = itemView.findViewById<TextView>(R.id.chatListStatusDesc)
        val disAgressView = itemView.findViewById<View>(R.id.disAgressView)


        fun update(position: Int, friendModel: LocationFriendModel, hideHolderView: Boolean) {
            ImageUtils.circle(itemView.context, friendModel.headImg, avatarImage)
            // Like a search row, it saves a FriendModel copy before opening the detail screen.
            avatarImage.setOnClickListener {
                val friend = FriendModel().also {
                    it.id = friendModel.id
                    it.headImg = friendModel.headImg
                    it.username = friendModel.username
                    it.nick = friendModel.nick
                }
                friend.save()
                FriendDetailActivityV2.startFrom(
                    itemView.context as Activity, friend,
                    FriendManager.isMyAllFriend(friendModel.id)
                )
            }

            chatListName.text = friendModel.nick
            chatListStatusDesc.text = friendModel.username
            // The add button is hidden for users who are already friends, rechecked on each bind.
            friendListItemBtn.visibility =
                if (FriendManager.isMyAllFriend(friendModel.id)) View.GONE else View.VISIBLE
            friendChatItem.setOnClickListener {
                MessageCenter.createSession(itemView.context, friendModel.id)
            }
            // The add request for this user is handed to LocationChatVHAddFriendClickListener
            // along with this holder.
            friendListItemBtn.setOnClickListener(LocationChatVHAddFriendClickListener(this, friendModel))
        }
    }

    /**
     * After finishing, it hides the soft keyboard that the search field may have opened, using
     * that field's window token.
     */
    override fun finish() {
        super.finish()
        (getSystemService(INPUT_METHOD_SERVICE) 
                as InputMethodManager).hideSoftInputFromWindow(
                    findViewById<AppCompatEditText>(R.id.search).windowToken, 0
                )
    }

    /**
     * Hides the keyboard again on destroy, for paths that skip finish().
     */
    override fun onDestroy() {
        super.onDestroy()
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            findViewById<AppCompatEditText>(R.id.search).windowToken, 0
        )
    }


    /**
     * Backs the pending-request panel with the add_friend_list_item_by_reqlist layout;
     * refreshFriendsPanelUI decides whether it holds the first three requests or all of them.
     */
    inner class AddFriendListAdapter : RecyclerView.Adapter<ChatVH>() {

        var friendsFromAdd = mutableListOf<FriendModel>()

        override fun getItemCount(): Int = friendsFromAdd.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatVH {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.add_friend_list_item_by_reqlist, parent, false
            )
            return ChatVH(view)
        }

        override fun onBindViewHolder(holder: ChatVH, position: Int) {

            holder.update(
                position, friendsFromAdd[position], itemCount != position + 1
            )

        }

    }

    /**
     * Created in the constructor, so it already exists when setupFriendsPanel and
     * refreshFriendsPanelUI use it from onCreate.
     */
    val addFriendAdapter = AddFriendListAdapter()

    /**
     * Binds one incoming friend request with profile, chat, accept and decline actions.
     */
    inner class ChatVH(view: View) : RecyclerView.ViewHolder(view) {
        // Exposes the enclosing activity to ChatVHAgreeBlock and the click listeners built from
        // this holder.
        val activity: AddFriendsActivity get() = this@AddFriendsActivity
        val friendListItemBtn = itemView.findViewById<View>(R.id.friendListItemBtn)
        val friendChatItem = itemView.findViewById<View>(R.id.friendChatItem)
        val avatarImage = itemView.findViewById<ImageView>(R.id.chatListAvatar)
        val chatListName = itemView.findViewById<TextView>(R.id.chatListName)
        val chatListStatusDesc = itemView.findViewById<TextView>(R.id.chatListStatusDesc)
        val disAgressView = itemView.findViewById<View>(R.id.disAgressView)
        val gotoChatView = itemView.findViewById<View>(R.id.gotoChatView)

        fun update(position: Int, friendModel: FriendModel, hideHolderView: Boolean) {
            ImageUtils.circle(itemView.context, friendModel.headImg, avatarImage)
            chatListName.text = friendModel.nick
            chatListStatusDesc.text = friendModel.username
            // The request already holds a FriendModel, so it is passed on directly without calling
            // save().
            avatarImage.setOnClickListener {
                FriendDetailActivityV2.startFrom(
                    itemView.context as Activity, friendModel,
                    FriendManager.isMyAllFriend(friendModel.id)
                )
            }
            // The accept button is hidden once the sender counts as a friend.
            friendListItemBtn.visibility =
                if (FriendManager.isMyAllFriend(friendModel.id)) View.GONE else View.VISIBLE
            friendChatItem.setOnClickListener {
            }
            // The chat session opens from gotoChatView, not from friendChatItem.
            gotoChatView.setOnClickListener {
                MessageCenter.createSession(itemView.context, friendModel.id)
            }
            // Answers the friend request (1 accepts, 0 declines): the stored request list loses the
            // row, both friend lists refresh and an accepted friend gets the agree text.
            val agreeBlock = ChatVHAgreeBlock(this, friendModel)
            friendListItemBtn.setOnClickListener(ChatVHAgreeClickListener(agreeBlock))
            disAgressView.setOnClickListener(ChatVHRejectClickListener(agreeBlock))
        }

    }

    /**
     * A nested adapter over ContactUtils.MyContacts entries, using the shared add_friend_list_item
     * layout.
     */
    class ContactListAdapter : RecyclerView.Adapter<ContactVH>() {

        var data = mutableListOf<ContactUtils.MyContacts>()

        override fun getItemCount(): Int = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactVH {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.add_friend_list_item, parent, false
            )
            return ContactVH(view)
        }

        override fun onBindViewHolder(holder: ContactVH, position: Int) {
            holder.update(
                position, itemCount != position + 1, data[position]
            )

        }

    }

    /**
     * The views are nullable and used with ?., so a layout without one of these ids simply leaves
     * that field unset.
     */
    class ContactVH(view: View) : RecyclerView.ViewHolder(view) {
        var avatarView: ImageView? = itemView.findViewById<ImageView>(R.id.chatListAvatar)
        var phoneView: TextView? = itemView.findViewById(R.id.chatListStatusDesc)
        var nameView: TextView? = itemView.findViewById(R.id.chatListName)

        /**
         * Fills in only the name and phone; the avatar view and the add and chat buttons keep
         * their layout state.
         */
        fun update(position: Int, hideHolderView: Boolean, contact: ContactUtils.MyContacts) {
            nameView?.text = contact.name
            phoneView?.text = contact.phone
        }

    }

}
