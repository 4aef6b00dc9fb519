/*
 * Shows a friend's profile screen: a header with name, gender icon, ID, tags and action buttons, a
 * photo pager with a thumbnail strip, and a paged list of the friend's articles. onCreate takes
 * the model from the intent, or from MessageCenter when it holds one, and builds the list with its
 * header. getheadview binds the header views and calls updateFriendUI, so those fields are only
 * usable after it runs. The getFid request then refreshes the model, or falls back to the local
 * copy, fills myPhotos and calls initTop. The screen is registered on EventBus from onCreate to
 * onDestroy, and events refresh the header, close the screen or patch one article row.
 */
package com.solveno.im.ui.friends

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solveno.im.AddFriend
import com.solveno.im.FriendModel
import com.solveno.im.GetFidRequest
import com.solveno.im.SolvenoApplication
import com.solveno.im.BaseResponseModel
import com.solveno.im.R
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.Close
import com.solveno.im.data.DeleteFriendFinishEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.LikeChangedEvent
import com.solveno.im.data.PhotoChangedEvent
import com.solveno.im.data.RefreshChatListItemState
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.getArticleListByUidModel
import com.solveno.im.getTagsByUidModel
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.chat.GiftActivity
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.explore.adapter.FriendPhotoDetailAdapterV2
import com.solveno.im.ui.explore.adapter.FriendPhotoDetailTopAdapter
import com.solveno.im.ui.main.ContentDetailsActivityV2
import com.solveno.im.ui.main.adapter.ViewpagerAdapter
import com.solveno.im.ui.widget.CenterAlignImageSpan
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.ui.widget.SpacesItemDecoration
import com.solveno.im.utils.GsonUtils
import com.solveno.im.utils.Utils
import com.solveno.im.viewaccountdetailModel
import com.zhengsr.tablib.view.adapter.LabelFlowAdapter
import com.zhengsr.tablib.view.flow.LabelFlowLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FriendDetailActivityV2 : BaseActivity()  {
    /**
     * Header views stay null until getheadview assigns them from the inflated header layout.
     */
    var showScanView: ImageButton? = null
    var nameView: TextView? = null
    var idView: TextView? = null
    var friendModel: FriendModel? = null
    var gotoAdd: LinearLayout? = null
    var send_gift: LinearLayout? = null
    var gotoCallVideo: LinearLayout? = null
    var gotoCallAudio: LinearLayout? = null
    var gotoChat: LinearLayout? = null
    /**
     * Paging cursor for getDynamicLst: 0 means the first page, and each non-empty page moves it to
     * the id of that page's last article.
     */
    private var startTime: Int = 0
    lateinit var adapter: FriendPhotoDetailAdapterV2
    lateinit var adapter2: FriendPhotoDetailTopAdapter
    /**
     * Images for both the pager and the thumbnail strip; when the friend has no photos it holds
     * the single entry "d".
     */
    private var myPhotos: ArrayList<String> = ArrayList()
    /**
     * One fragment per photo, appended by initTop; the list is never cleared.
     */
    private val mFragments = ArrayList<Fragment>()
    /**
     * Index of the selected photo, shared by the pager listener and the thumbnail click handler to
     * move the img2 marker.
     */
    var checkitem: Int = 0
    var singleflow: LabelFlowLayout? = null

    companion object {
        /**
         * Data position of the last tapped article, kept on the companion so LikeChangedEvent can
         * find the row to patch.
         */
        var click: Int = 0
        fun startFrom(context: Activity?, friendModel: FriendModel, needAdd: Boolean) {
            // The two reserved chat ids never open a profile.
            if (friendModel.fid == ChatListItem.STATIC_CID || friendModel.fid == ChatListItem.STATIC_CID_SYSTEM) {
                return
            }
            if (context != null) {
                val intent = Intent(context, FriendDetailActivityV2::class.java)
                // onCreate reads these extras back under the same keys.
                intent.putExtra("friend", friendModel)
                intent.putExtra("needAdd", needAdd)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Appends a space to the text and replaces that space with the icon span. For "Amy" the string
     * is "Amy ", length 4, so the span covers [3, 4).
     */
    fun addsex(text: TextView, string: String, id: Int) {
        val spannableString = SpannableString("$string ")
        var start: Int = spannableString.length
        var drawable: Drawable = getResources().getDrawable(id)
        var mLeft: Int = Utils.dp2px(5f)
        var mTop: Int = 0
        var mBottom: Int = Utils.dp2px(14f)
        var mRight: Int = Utils.dp2px(19f)
        // Bounds run from 5dp to 19dp across and 0 to 14dp down, so the icon is 14dp square with a
        // 5dp gap before it.
        drawable.setBounds(mLeft, mTop, mRight, mBottom)
        var image: CenterAlignImageSpan = CenterAlignImageSpan(drawable)
        var end = start
        start = end - 1
        spannableString.setSpan(
            image,
            start,
            end,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        text.setText(spannableString)
    }

    /**
     * Rebinds the header text and every click listener each time it runs. It needs the header
     * fields from getheadview and a non-null model id, and it runs again after getFid and on
     * AddFriendFinishEvent.
     */
    private fun updateFriendUI() {
        // Reloads the model from local storage when a saved copy exists; otherwise the current
        // model is kept.
        FriendManager.getFriendFromLocal(this.friendModel?.id!!)?.let { this.friendModel = it }
        idView?.text = "ID:" + this.friendModel?.username
        nameView?.text = this.friendModel?.uiName
        if (this.friendModel?.sex == 2) {
            addsex(nameView!!, friendModel?.uiName!!, R.drawable.girl_symbol)
        } else {
            addsex(nameView!!, friendModel?.uiName!!, R.drawable.boy_symbol)
        }
        gotoChat?.setOnClickListener {
            SolvenoApplication.getContext().vibrate()

            MessageCenter.createSession(this@FriendDetailActivityV2, friendModel?.id!!)

        }
        showScanView?.setOnClickListener(ScanClickListener(this))
        gotoAdd?.setOnClickListener {
            SolvenoApplication.getContext().vibrate()

            DialogUtils.showLoading(this)
            // The loading dialog shown above is dismissed on both success and failure; failures go
            // to processError.
            userService().addFriends(AddFriend(friendModel?.id!!, 2))
                .compose(mainCompose())
                .subscribe(HTTPCallback<BaseResponseModel>({
                    DialogUtils.dismissProgress(this)
                    ToastUtils.showShort(R.string.friend_request_sent)
                }, {
                    DialogUtils.dismissProgress(this)
                    processError(it)
                }))
        }
        send_gift?.setOnClickListener{
            // Reuses the existing chat item when there is one. Otherwise it builds and saves one
            // from the friend's fid. If fid is still null, nothing happens.
            val chatItem = FriendManager.findChatListItemByFriendId(friendModel?.id!!)
            if (chatItem != null){
                GiftActivity.startFrom(this, chatItem)
            }else if (friendModel?.fid != null){
                val item = ChatListItem()
                item.cid = friendModel?.fid!!
                item.ctype = 1
                item.friendUid = friendModel?.id!!
                item.disturb = friendModel?.disturb!!
                item.burn = friendModel?.burnEnum
                item.spaceMode = 1
                item.createTime = System.currentTimeMillis()
                item.updateTime = System.currentTimeMillis()
                item.save()
                GiftActivity.startFrom(this, item)
            }

        }
        // The call buttons show only for friends, and the add button only for non-friends.
        val isMyAllFriend: Boolean = FriendManager.isMyAllFriend(friendModel?.id!!)
        gotoCallAudio?.visibility = if (isMyAllFriend) View.VISIBLE else View.GONE
        gotoCallVideo?.visibility = if (isMyAllFriend) View.VISIBLE else View.GONE
        gotoAdd?.visibility = if (isMyAllFriend) View.GONE else View.VISIBLE

        findViewById<AppCompatImageButton>(R.id.more).setOnClickListener{
            var item = FriendManager.findChatListItemByFriendId(friendModel?.id!!)
            // A missing fid is passed as 0.
            DialogUtils.showFriendDetailDialog(this, friendModel!!, item, friendModel?.fid ?: 0)
        }
        // Setting a listener, even an empty one, makes each of these layouts clickable.
        findViewById<ConstraintLayout>(R.id.constraintCollaps).setOnClickListener {
        }
        findViewById<ConstraintLayout>(R.id.disConstraintTitle).setOnClickListener {
        }
        findViewById<ConstraintLayout>(R.id.constraintNoCollaps).setOnClickListener {
        }

    }



    @Subscribe
    fun updateFriendModel(event: AddFriendFinishEvent) {
        // Reloads the model from local storage and redraws the header.
        updateFriendUI()
    }

    @Subscribe
    fun deleteFriendModel(event: DeleteFriendFinishEvent) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The refresh request is posted before this screen leaves the bus.
        EventBus.getDefault().post(RefreshChatListItemState())
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun close(event: Close) {
        // Handler() binds to the current thread's looper, which is the main one because of
        // ThreadMode.MAIN, and the close waits 300 ms.
        Handler().postDelayed({
            finish()
        }, 300)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_friend_detail_v2)
        this.friendModel = intent.getSerializableExtra("friend") as FriendModel?
        if (MessageCenter.findFriendModel(this.friendModel?.id!!) != null){
            this.friendModel = MessageCenter.findFriendModel(this.friendModel?.id!!)
        }
        intent.getBooleanExtra("needAdd", false)
        if (this.friendModel == null) {
            finish()
            return
        }
        gotoAdd?.visibility = View.GONE
        // List setup: the header goes in before the first load; load-more triggers automatically,
        // but not while the first page is shorter than the screen.
        findViewById<RecyclerView>(R.id.recycler_view2).setLayoutManager(LinearLayoutManager(this))
        adapter = FriendPhotoDetailAdapterV2().apply {
        }
        findViewById<RecyclerView>(R.id.recycler_view2).setAdapter(adapter)
        adapter.addHeaderView(getheadview());
        adapter.loadMoreModule.setOnLoadMoreListener {
            getDynamicLst()
        }
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        // Records the tapped position in click and passes the article as JSON under the "date"
        // key.
        adapter?.setOnItemClickListener { adapter, view, position ->
            click = position
            val intent = Intent(this@FriendDetailActivityV2, ContentDetailsActivityV2::class.java)
            intent.putExtra("date",GsonUtils.gson.toJson(adapter.data.get(position))
            )
            startActivity(intent)
        }
        getDynamicLst()
        val isMyAllFriend: Boolean = FriendManager.isMyAllFriend(this.friendModel!!.id)
        gotoAdd?.visibility = if (isMyAllFriend) View.GONE else View.VISIBLE
        gotoCallAudio?.setOnClickListener {
            SolvenoApplication.getContext().vibrate()
            gotoNim(false)
        }
        gotoCallVideo?.setOnClickListener {
            SolvenoApplication.getContext().vibrate()
            gotoNim(true)
        }

        // On success, copies the friend's fields from friendVo into the model, saves it, then
        // builds myPhotos. An empty photo list becomes the placeholder "d"; otherwise the server
        // list is used as is.
        userService().getFid(GetFidRequest(friendModel?.id!!))
            .compose(mainCompose()).subscribe(HTTPCallback({
                friendModel?.disturb = it.body()?.friendVo?.disturb!!
                friendModel?.fid = it.body()?.fid
                friendModel?.burnEnum = it.body()?.friendVo?.burnEnum!!
                friendModel?.ship = it.body()?.friendVo?.ship
                friendModel?.spaceMode = it.body()?.friendVo?.spaceMode!!
                friendModel?.sex = it.body()?.friendVo?.sex!!
                friendModel?.headImg = it.body()?.friendVo?.headImg!!
                friendModel?.photos = Gson().toJson(it.body()?.friendVo?.myPhotos!!)
                friendModel?.save()
                if (it.body()?.friendVo?.myPhotos != null && it.body()?.friendVo?.myPhotos!!.size == 0){
                    myPhotos.add("d")
                }
                else{
                    myPhotos = it.body()?.friendVo?.myPhotos as ArrayList<String>
                }
                updateFriendUI()
                initTop()
            }, {
                // On failure, falls back to the locally stored model. Stored photo JSON is parsed
                // when it is not empty or "[]"; otherwise the head image, or "d" when it is blank,
                // becomes the only photo. With no local model, friendModel becomes null and the
                // photo area is not built.
                val model = FriendManager.getFriendFromLocal(this.friendModel?.id!!)
                friendModel = model
                if (model != null){
                    updateFriendUI()
                    if (!TextUtils.isEmpty(friendModel?.photos) && friendModel?.photos != "[]"){
                        myPhotos = Gson().fromJson(friendModel?.photos, object : TypeToken<ArrayList<String>?>() {}.type)
                    }
                    else{
                        if (friendModel?.headImg!!.equals("")){
                            myPhotos.add("d")
                        }
                        else{
                            myPhotos.add(friendModel?.headImg!!)
                        }
                    }
                    initTop()
                }
            }))
        viewaccountdetail()
        initTitle()
    }
    /**
     * Builds the pager and the thumbnail strip from myPhotos, so it must run after myPhotos is
     * filled. Both the pager page and the thumbnail position index the same list.
     */
    fun initTop(){
        var i = 0
        for (item in myPhotos) {
            mFragments.add(FriendDetailTopFragment.newInstance(myPhotos, i))
            i++
        }
        findViewById<ViewPager>(R.id.viewpager)?.adapter = ViewpagerAdapter(
            supportFragmentManager, mFragments
        )
        findViewById<ViewPager>(R.id.viewpager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Only while the selected index is 5 does a page change also scroll the strip 400
                // px in the direction of travel.
                if (checkitem == 5 && position > checkitem){
                    findViewById<RecyclerView>(R.id.top_recyclerview).scrollBy(400,0)
                }
                else if (checkitem == 5 && position < checkitem){
                    findViewById<RecyclerView>(R.id.top_recyclerview).scrollBy(-400,0)
                }
                if (checkitem != position){
                    // Moves the img2 marker from the old thumbnail to the new one. The safe calls
                    // skip positions that have no bound view.
                    adapter2.getViewByPosition(checkitem,R.id.img2)?.visibility = View.GONE
                    adapter2.getViewByPosition(position,R.id.img2)?.visibility = View.VISIBLE
                    checkitem = position
                }
            }

        })

        findViewById<RecyclerView>(R.id.top_recyclerview).setLayoutManager(LinearLayoutManager(this ,LinearLayoutManager.HORIZONTAL,false))
        val itemDecoration: SpacesItemDecoration = SpacesItemDecoration(this, 0, 3, 0)
        findViewById<RecyclerView>(R.id.top_recyclerview).addItemDecoration(itemDecoration)
        adapter2 = FriendPhotoDetailTopAdapter().apply {
        }
        findViewById<RecyclerView>(R.id.top_recyclerview).setAdapter(adapter2)
        // The strip shows the same myPhotos list the fragments were built from.
        adapter2.addData(myPhotos)
        adapter2.setOnItemClickListener { adapter, view, position ->
            if (!TextUtils.isEmpty(adapter.data.get(position).toString())){
                findViewById<ViewPager>(R.id.viewpager).setCurrentItem(position)
                if (checkitem != position){
                    // The tapped view is marked directly, and the old marker is looked up by
                    // index.
                    view.findViewById<ImageView>(R.id.img2).visibility = View.VISIBLE
                    adapter.getViewByPosition(checkitem,R.id.img2)?.visibility = View.GONE
                    checkitem = position
                }
            }
            else{
                FriendDetailTopImageUploadActivity.startFrom(this, myPhotos)
            }

        }

    }
    private fun initTitle(){
        // Fills the label flow with tag names. An empty tag list or a failed request hides it.
        userService().getTagsByUid(getTagsByUidModel(friendModel?.id!!))
            .compose(mainCompose()).subscribe(HTTPCallback({
                if (it.body()!!.tags.size > 0){
                    val itemlist = ArrayList<String>()
                    for (item in it.body()!!.tags){
                        itemlist.add(item.name)
                    }
                    singleflow?.visibility = View.VISIBLE
                    singleflow?.isClickable = false
                    val adapter: LabelFlowAdapter<String> =
                        TitleLabelAdapter(itemlist, R.layout.item_label, itemlist)
                    singleflow?.adapter = adapter
                }
                else{
                    singleflow?.visibility = View.GONE
                }
            }, {
                singleflow?.visibility = View.GONE
            }
            ))
    }

    fun getDynamicLst() {
        // Requests 20 articles older than the startTime cursor. Example: the first call with 0
        // returns 20 articles whose last id is 812, so startTime becomes 812 and more can load. A
        // later page of 7 is appended and ends loading.
        userService().getArticleListByUid(getArticleListByUidModel(startTime,friendModel?.id!!, 20))
            .compose(mainCompose()).subscribe(
                HTTPCallback({
                    // Re-enabled on every response so a later page can load again.
                    adapter?.loadMoreModule?.isEnableLoadMore = true

                    if (it.body()?.articleVos?.size!! > 0) {
                        if (startTime == 0) {
                            // The first page replaces the list, and later pages append.
                            adapter?.setList(it.body()?.articleVos!!)
                        } else {
                            adapter?.addData(it.body()?.articleVos!!)
                        }
                        startTime = it.body()?.articleVos?.get(it.body()?.articleVos?.size!! - 1)?.id!!
                        // A page shorter than 20 means no more pages.
                        if (it.body()?.articleVos!!.size < 20) {
                            adapter?.loadMoreModule?.loadMoreEnd()
                        } else {
                            adapter?.loadMoreModule?.loadMoreComplete()
                        }
                    } else {
                        // An empty first page shows the footer view instead of a list. An empty
                        // later page ends load-more.
                        if (startTime == 0) {
                            adapter.addFooterView(getfootview())
                        } else {
                            adapter?.loadMoreModule?.loadMoreEnd()
                        }
                    }
                },GetDynamicLstError
                )
            )
    }

    /**
     * Inflates against the list's parent only for layout params, without attaching. It assigns the
     * header fields before updateFriendUI uses them, and it starts the gift/view count request.
     */
    private fun getheadview(): View {
        val inflater: LayoutInflater = getLayoutInflater()
        val view: View = inflater.inflate(
            R.layout.friendhead_view,
            findViewById<RecyclerView>(R.id.recycler_view2).parent as ViewGroup,
            false
        )
        showScanView = view.findViewById(R.id.scanV2View)
        nameView = view.findViewById<TextView>(R.id.userName)
        idView = view.findViewById<TextView>(R.id.userID)
        gotoChat = view.findViewById<LinearLayout>(R.id.chat)
        gotoAdd = view.findViewById<LinearLayout>(R.id.add)
        send_gift = view.findViewById<LinearLayout>(R.id.send_gift)
        gotoCallAudio = view.findViewById<LinearLayout>(R.id.call_audio)
        gotoCallVideo = view.findViewById<LinearLayout>(R.id.call_video)
        singleflow = view.findViewById(R.id.singleflow)
        val giftCount = view.findViewById<TextView>(R.id.giftCount)
        val viewCount = view.findViewById<TextView>(R.id.viewCount)
        getviewaccount(giftCount,viewCount)
        updateFriendUI()
        return view
    }
    /**
     * A new footer view is inflated on every call.
     */
    private fun getfootview(): View {
        val inflater: LayoutInflater = getLayoutInflater()
        val view: View = inflater.inflate(
            R.layout.friendfoot_view,
            findViewById<RecyclerView>(R.id.recycler_view2).parent as ViewGroup,
            false
        )
        return view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LikeChangedEvent(event:LikeChangedEvent ) {
        // The data index comes from `click`.
        adapter?.data?.get(click)?.haveLiked = event.like
        // The adapter position adds headerLayoutCount because header rows come before data rows.
        adapter?.data?.get(click)?.likeCount = event.count
        adapter?.notifyItemChanged(click + adapter?.headerLayoutCount!!)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LikeChangedEvent(event: PhotoChangedEvent) {
        // Removes the row at MyDetailActivity.click, not this screen's click, then shows the
        // footer when the list is empty.
        adapter?.remove(MyDetailActivity.click)
        change()
    }
    fun change(){
        // An empty list gets the footer view, just as an empty first page does.
        if (adapter?.data?.size == 0){
            adapter.addFooterView(getfootview())
        }
    }
    fun viewaccountdetail(){
        // The response is handled entirely by ViewAccountDetailSuccess and ViewAccountDetailError.
        userService().viewaccountdetail(viewaccountdetailModel(friendModel?.id!!))
            .compose(mainCompose()).subscribe(HTTPCallback(ViewAccountDetailSuccess,
                ViewAccountDetailError
            ))
    }
    fun getviewaccount(giftCount: TextView, viewCount: TextView){
        // The success handler takes viewCount first, then giftCount, which is the reverse of this
        // method's parameter order.
        userService().getviewaccount(viewaccountdetailModel(friendModel?.id!!))
            .compose(mainCompose()).subscribe(HTTPCallback(GetViewAccountSuccess(viewCount,giftCount),
                GetViewAccountError
            ))
    }

    /**
     * Finds or creates the chat item through a callback. The call starts, as video or audio per
     * isVideo, only when an item comes back non-null.
     */
    private fun gotoNim(isVideo: Boolean) {
        if (friendModel == null) {
            return
        }else {
            FriendManager.findChatListItemByFriendIdOrCreate(friendModel!!.id,object: Function1<ChatListItem?, Unit> {
                override fun invoke(item: ChatListItem?) {
                    if (item != null) {
                        MessageListActivity.startNimGlobal(this@FriendDetailActivityV2, isVideo, friendModel,  item.cid)
                    }
                }
            })
        }
    }
}
