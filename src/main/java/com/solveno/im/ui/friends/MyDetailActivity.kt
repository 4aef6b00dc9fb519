/*
 * Shows the signed-in user's own profile screen. It has a pager of profile photos with a thumbnail
 * strip, a list of the user's danmaku lines, and a paged article feed. The feed's header holds the
 * avatar, nick, id and gift and view counts. onCreate reads the cached AccountUserInfo from Hawk
 * and then starts three requests. getUserInfo fills myPhotos and hands off to initTop, which
 * builds both the pager and the strip. getDynamicLst pages articles using startTime as a cursor.
 * checkitem is shared by the pager listener and the strip's click handler to mark the selected
 * photo. EventBus handlers update likes, remove items and rebuild the photo pager while the
 * activity is registered between onCreate and onDestroy.
 */
package com.solveno.im.ui.friends

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.solveno.im.AccountUserInfo
import com.solveno.im.BaseRequestModel
import com.solveno.im.R
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.LikeChangedEvent
import com.solveno.im.data.PhotoChangedEvent
import com.solveno.im.data.RefreshChatListItemState
import com.solveno.im.data.RefreshTopImage
import com.solveno.im.data.mainCompose
import com.solveno.im.data.pipeline.UserManager
import com.solveno.im.data.userService
import com.solveno.im.getArticleListByUidModel
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.explore.adapter.FriendPhotoDetailTopAdapter
import com.solveno.im.ui.explore.adapter.MyDetailAdapter
import com.solveno.im.getbroadcastinfolistbyuidInfo
import com.solveno.im.ui.explore.adapter.MyPhotoDetailAdapter
import com.solveno.im.ui.main.ContentDetailsActivityV2
import com.solveno.im.ui.main.adapter.ViewpagerAdapter
import com.solveno.im.ui.widget.SpacesItemDecoration
import com.solveno.im.utils.DownVideo
import com.solveno.im.utils.GsonUtils
import com.solveno.im.utils.ToastUtils
import com.solveno.im.viewaccountdetailModel
import com.orhanobut.hawk.Hawk
import com.wanglu.photoviewerlibrary.MediaContent
import com.wanglu.photoviewerlibrary.PhotoViewer
import kotlinx.android.synthetic.main.activity_my_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyDetailActivity : BaseActivity() {
    var showScanView: ImageView? = null
    var adapter: MyPhotoDetailAdapter? = null
    var adapter2: FriendPhotoDetailTopAdapter? = null
    var userCenterInfo: AccountUserInfo? = null
    /**
     * Photo URLs shown by both the pager and the strip, kept in the same order. The list is
     * replaced wholesale on a successful profile load or a RefreshTopImage event.
     */
    private var myPhotos: ArrayList<String> = ArrayList()
    /**
     * Holds one FriendDetailTopFragment per entry of myPhotos, at the same index. initTop appends
     * to it; RefreshTopImageEvent clears it before rebuilding.
     */
    private val mFragments = java.util.ArrayList<Fragment>()
    /**
     * Index of the marked photo. The img2 overlay is meant to be visible only on the strip cell at
     * this index, and both selection paths hide the old cell before showing the new one.
     */
    var checkitem = 0
    /**
     * Fills the header's name and id labels from userCenterInfo, with a fixed prefix on the id. It
     * also makes the avatar open a full-screen viewer. That viewer downloads as image or video by
     * the reported type, shows the default head image for an empty URL, and passes collected media
     * to UserManager.
     */
    private fun updateFriendUI(showScanView: ImageView, nameView: TextView, idView: TextView) {

        idView.setText("无影号:" + userCenterInfo?.username)

        nameView.setText(userCenterInfo?.nick)

        // userCenterInfo is read when the avatar is tapped, not when the listener is set, so a
        // later update to the field shows on the next tap.
        showScanView.setOnClickListener {
                val content = MediaContent(MediaContent.TYPE_IMAGE, userCenterInfo?.headImg)
                PhotoViewer.setClickSingleImg(content, showScanView)
                    .setFrom(PhotoViewer.FROM_NETWORK).setDownInterface(object : PhotoViewer.DownViewInterface {
                        override fun down(url: String, type: Int) {
                            if (type == MediaContent.TYPE_IMAGE) {
                                DownVideo.downLoadImage(this@MyDetailActivity, url)
                            } else {
                                DownVideo.downLoadVideo(this@MyDetailActivity, url)
                            }
                        }

                    }).setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                        override fun show(iv: ImageView, bitmap: Bitmap) {
                            Glide.with(iv.context).load(bitmap).into(iv)
                        }

                        override fun show(iv: ImageView, url: String) {
                            if (TextUtils.isEmpty(url))
                                Glide.with(iv.context).load(R.drawable.default_head_img).into(iv)
                            else
                                Glide.with(iv.context).load(url).into(iv)
                        }
                    }).setCollectionViewInterface(object : PhotoViewer.CollectionViewInterface {
                        override fun collection(url: MediaContent) {
                            UserManager.addStoreContent(url)
                        }

                    })
                    .start(this@MyDetailActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The refresh event is posted before unregistering, so other subscribers are told even as
        // this screen leaves.
        EventBus.getDefault().post(RefreshChatListItemState())
        EventBus.getDefault().unregister(this)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_detail)
        // Registration here pairs with the unregister in onDestroy; the @Subscribe handlers below
        // only run in between.
        EventBus.getDefault().register(this)
        // Precondition: a cached user with a non-null id must exist. getDynamicLst and getRainList
        // dereference userCenterInfo!!.id!! straight away.
        userCenterInfo = Hawk.get(Keys.USER_CENTER_INFO.toString())
        getDynamicLst()
        getRainList()
        getUserInfo()
        // Empty click listeners make these views clickable, so they consume taps that would
        // otherwise pass to what lies beneath.
        constraintCollaps.setOnClickListener({})
        disConstraintTitle.setOnClickListener({})
        constraintNoCollaps.setOnClickListener({})
    }

    /** My danmaku lines with their heat; MyDetailAdapter deletes them. */
    private fun getRainList() {
        val rains = MyDetailAdapter()
        rain_list.layoutManager = LinearLayoutManager(this)
        rain_list.adapter = rains
        // Requests up to 20 lines for this user's id. A failure is ignored and leaves the list
        // empty.
        userService().getbroadcastinfolistbyuid(getbroadcastinfolistbyuidInfo(20, userCenterInfo!!.id!!)).compose(mainCompose())
            .subscribe(HTTPCallback({ rains.setList(it.body()?.list) }, {}))
    }

    fun getUserInfo() {
        // On success, an empty photo list becomes a single "d" entry so the pager and strip each
        // get one item. Otherwise the server list replaces myPhotos and is also written into the
        // cached user info in Hawk.
        userService().getUserInfo(BaseRequestModel()).compose(mainCompose()).subscribe(
            HTTPCallback(
                { result ->
                    if (result.body()?.myPhotos?.size == 0) {
                        myPhotos.add("d")
                    } else {
                        myPhotos = result.body()?.myPhotos as ArrayList<String>
                        userCenterInfo?.apply {
                            myPhotos = result.body()?.myPhotos as ArrayList<String>
                        }
                        Hawk.put(Keys.USER_CENTER_INFO.toString(), userCenterInfo)

                    }
                    initTop()
                },
                { error: Throwable? ->
                    if (userCenterInfo!!.myPhotos!!.size > 0) {
                        myPhotos.addAll(userCenterInfo!!.myPhotos!!)
                    } else {
                        if (userCenterInfo!!.headImg!! == "") {
                            myPhotos.add("d")
                        } else {
                            myPhotos.add(userCenterInfo!!.headImg!!)
                        }
                    }
                    initTop()


                }
            ))
    }

    /**
     * Builds the pager and the strip from myPhotos. The strip gets every photo plus an empty
     * upload cell when there are 9 or fewer photos, so it never passes 10 cells. For example, 3
     * photos give 3 pages and 4 cells, and the fourth cell opens the upload screen.
     */
    fun initTop() {
        for (i in 0 until myPhotos.size) {
            mFragments.add(
                FriendDetailTopFragment.newInstance(myPhotos,i))
        }
        viewpager?.adapter = ViewpagerAdapter(
            supportFragmentManager,
            mFragments
        )
        viewpager?.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                @SuppressLint("WrongConstant")
                override fun onPageSelected(position: Int) {
                    // When the selection leaves index 5, the thumbnail strip shifts by 400 px in
                    // the swipe direction to keep the selection in view; seven thumbnails fill the
                    // width, so one shift shows the rest of the at most ten cells.
                    if (checkitem == 5 && position > checkitem) {
                        top_recyclerview.scrollBy(400, 0)
                    } else if (checkitem == 5 && position < checkitem) {
                        top_recyclerview.scrollBy(-400, 0)
                    }
                    // getViewByPosition yields null for cells without a bound view. The safe calls
                    // then skip hiding or showing, while checkitem still moves to the new
                    // position.
                    if (checkitem != position) {
                        adapter2?.getViewByPosition(checkitem, R.id.img2).apply {
                            this?.visibility = View.GONE
                        }
                        adapter2?.getViewByPosition(position, R.id.img2)?.apply {
                            visibility = View.VISIBLE
                        }
                        checkitem = position
                    }
                }
            })
        top_recyclerview?.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        val decoration =
            SpacesItemDecoration(this, 0, 3, 0)

        top_recyclerview.addItemDecoration(decoration)
        adapter2 = FriendPhotoDetailTopAdapter()
        top_recyclerview.adapter = adapter2
        // The empty-string cell added below is told apart from photo cells by its empty text in
        // the click handler.
        adapter2?.addData(myPhotos)
        // empty item serves as the upload slot
        if (myPhotos!!.size <= 9) {
            adapter2?.addData("")
        }
        // A photo cell moves the pager to the tapped index and moves the overlay from checkitem to
        // the tapped cell. The empty cell instead opens FriendDetailTopImageUploadActivity with
        // the current list.
        adapter2?.setOnItemClickListener { adapter, view, i ->
            if (!TextUtils.isEmpty(adapter.data[i].toString())) {
                viewpager.currentItem = i
                if (checkitem != i) {
                    val img2 = view.findViewById<ImageView>(R.id.img2)
                    img2.visibility = View.VISIBLE
                    adapter.getViewByPosition(checkitem, R.id.img2)?.apply {
                        visibility = View.GONE
                    }
                    checkitem = i
                }
            } else {
                FriendDetailTopImageUploadActivity.startFrom(this,myPhotos)
            }
        }
    }

    /**
     * Fills the header's view and gift counts for this user. A failed request leaves both labels
     * unchanged.
     */
    fun getviewaccount(giftCount: TextView,viewCount: TextView) {
        userService().getviewaccount(viewaccountdetailModel(userCenterInfo!!.id!!)).compose(mainCompose()).subscribe(
            HTTPCallback({ result ->
                viewCount.text = (result.body()?.viewCount).toString()
                giftCount.text = (result.body()?.giftCount).toString()
            }, { error ->

            })
        )
    }

    /**
     * Paging cursor: 0 means the first page, and any other value is the id of the last article
     * loaded. For example, a page whose last article has id 812 makes the next request start from
     * 812.
     */
    var startTime: Int = 0

    fun getDynamicLst() {

        userService().getArticleListByUid(getArticleListByUidModel(startTime,userCenterInfo!!.id!!,20))!!.compose(mainCompose())
            .subscribe(HTTPCallback({ result ->
                if (null == adapter) {
                    recycler_view.layoutManager =
                        LinearLayoutManager(this)
                    adapter =
                        MyPhotoDetailAdapter()
                    recycler_view.adapter = adapter
                    // Load-more calls this same method, which reads the startTime saved from the
                    // previous page.
                    adapter?.loadMoreModule?.setOnLoadMoreListener { getDynamicLst() }
                    adapter?.loadMoreModule?.isAutoLoadMore = true
                    // Load-more will not fire when the first page is too short to fill the screen.
                    adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
                    adapter?.setOnItemClickListener { adapter, view, position ->
                        click = position
                        val intent =
                            Intent(this, ContentDetailsActivityV2::class.java)
                        // The tapped item travels to the detail screen as JSON under the "date"
                        // extra.
                        intent.putExtra("date", GsonUtils.gson.toJson(adapter.data[position]))
                        startActivity(intent)

                    }
                    adapter?.addHeaderView(getheadview())
                }
                adapter?.loadMoreModule?.isEnableLoadMore = true
                // Only a non-empty page replaces the list (on the first page) or appends to it,
                // and then moves the cursor.
                if (result.body()!!.articleVos!!.size > 0) {

                    if (startTime == 0) {
                        adapter?.setList(result.body()!!.articleVos)
                    } else
                        adapter?.addData(result.body()!!.articleVos!!)
                    var articleVos = result.body()!!.articleVos!!
                    startTime = articleVos.get(articleVos.size-1).id!!
                    // A page shorter than the requested 20 is taken as the last. For example, 13
                    // items end load-more, while exactly 20 leave it open for another request.
                    if (result.body()!!.articleVos!!.size<20){
                        adapter?.loadMoreModule?.loadMoreEnd()
                    }else
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    // Only an empty first page shows the "no content" footer; an empty later page
                    // ends load-more.
                    if (startTime == 0) {
                        adapter?.addFooterView(getfootview())
                    } else {
                        adapter?.loadMoreModule?.loadMoreEnd()
                    }
                }


            }, { error: Throwable? ->

                if (startTime != 0 && adapter != null) {
                    adapter?.loadMoreModule?.loadMoreFail()
                } else {
                    recycler_view.layoutManager =
                        LinearLayoutManager(this)
                    // On a first-page failure a fresh adapter is attached with the header but no
                    // load-more listener, so scrolling cannot trigger further pages.
                    adapter =
                        MyPhotoDetailAdapter()
                    recycler_view.adapter = adapter
                    adapter?.addHeaderView(getheadview())
                }

                // Every failure, first page or later, shows the error message as a long toast.
                ToastUtils.showLongTast(error?.message)
            })

            )
    }

    /**
     * The parent is passed only for layout parameters; the view is not attached (false) and the
     * adapter adds it as a footer.
     */
    internal fun getfootview(): View {
        return layoutInflater.inflate(
            R.layout.friendfoot_view,
            recycler_view.parent as ViewGroup,
            false
        )
    }

    /**
     * Inflates the feed header and binds it. As a side effect it starts the counts request and
     * wires the avatar viewer, so each call issues a fresh getviewaccount request.
     */
    internal fun getheadview(): View {
        val headview: View = layoutInflater.inflate(
            R.layout.head_view,

            recycler_view.parent as ViewGroup, false
        )
        showScanView = headview.findViewById(R.id.detail_head_img) as ImageView
        var nameView: TextView? = null
        nameView = headview.findViewById(R.id.tv_ctn_mode) as TextView
        var idView: TextView? = null
        idView =  headview.findViewById(R.id.friend_detail_nick_name) as TextView
        var giftCount: TextView? = null
        giftCount = headview.findViewById(R.id.giftCount) as TextView
        var viewCount: TextView? = null
        viewCount = headview.findViewById(R.id.viewCount) as TextView
        getviewaccount(giftCount,viewCount)
        updateFriendUI(showScanView!!, nameView, idView)
        return headview
    }

    companion object {
        /**
         * This lives on the companion, so it is one value shared by every instance of this
         * activity. It is a data position that does not count header views.
         */
        var click = 0
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LikeChangedEvent(event: LikeChangedEvent) {
        adapter?.data?.get(click)?.haveLiked = event.like
        adapter?.data?.get(click)?.likeCount = event.count
        // notifyItemChanged takes an adapter position that includes headers. For example, click 2
        // with one header refreshes position 3.
        adapter?.notifyItemChanged(click + adapter?.headerLayoutCount!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LikeChangedEvent(event: PhotoChangedEvent) {
        // Removes the item at click, then change shows emptyView when no items remain.
        adapter?.remove(click)
        change()
    }

    fun change() {
        if (adapter?.data?.size == 0) {
            emptyView.visibility= View.VISIBLE
        } else emptyView.visibility= View.GONE
    }

    /**
     * Replaces the photo set from the event and resets the selection to index 0. It rebuilds one
     * fragment per photo behind a new pager adapter, then reloads the strip and re-adds the upload
     * cell when there are 9 or fewer photos.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun RefreshTopImageEvent(event: RefreshTopImage) {
        top_recyclerview.removeAllViews()
        myPhotos= event.list!!
        checkitem = 0
        mFragments.clear()
        for (i in 0 until myPhotos.size) {
            mFragments.add(
                FriendDetailTopFragment.newInstance(myPhotos,i))
        }
        viewpager?.adapter = ViewpagerAdapter(
            supportFragmentManager,
            mFragments
        )
        adapter2?.setList(event.list)
        if (myPhotos!!.size <= 9) {
            adapter2?.addData("")
        }
    }
}
