package com.solveno.im.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.solveno.im.BaseRequestModel
import com.solveno.im.R
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.PageChangedEvent
import com.solveno.im.data.RefreshFriendDot
import com.solveno.im.data.RefreshNumber
import com.solveno.im.data.RefreshUserInfoMessage
import com.solveno.im.data.mainCompose
import com.solveno.im.data.pipeline.TCPMessageManager
import com.solveno.im.data.userService
import com.solveno.im.notifiction.MessageReceiver
import com.solveno.im.notifiction.PushCenter
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.dock.DockLayoutV2
import com.solveno.im.ui.login.LoginActivity
import com.solveno.im.ui.main.adapter.ViewpagerAdapter
import com.solveno.im.ui.user.ChangeLogoActivity
import com.solveno.im.ui.user.UserCache
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页面: 会话, 通讯录, 发现, 照片墙四个页签
 */
open class MainActivity : BaseActivity() {

    companion object {
        const val TAB_CHAT = 0
        const val TAB_FRIENDS = 1
        const val TAB_EXPLORE = 2
        const val TAB_PHOTO_WALL = 3

        /**
         * 当前页签, 发现页据此判断自己是否在前台
         */
        var index = TAB_CHAT
            private set

        private var current: MainActivity? = null

        /**
         * Opens the home screen through whichever launcher entry is enabled (the plain one or an
         * icon disguise picked in ChangeLogoActivity), since a disabled entry cannot be started.
         */
        fun startFrom(context: Context) {
            val name = ChangeLogoActivity.findEnableActivity()?.componetName ?: MainActivity::class.java.name
            val intent = Intent().setClassName(context, name)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * After a login the home screen starts a fresh task, so back never returns to the forms.
         */
        fun startFrom(context: Activity, fromLogin: Boolean) {
            val name = ChangeLogoActivity.findEnableActivity()?.componetName ?: MainActivity::class.java.name
            val intent = Intent().setClassName(context, name).putExtra("fromLogin", fromLogin)
            if (fromLogin) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * 切到照片墙页签 (发布动态的入口)
         */
        fun showPhotoWallTab() {
            current?.viewPager?.currentItem = TAB_PHOTO_WALL
        }
    }

    var viewPager: ViewPager? = null
    private var tabs: List<View> = listOf()
    private var friendDot: View? = null
    private var mailDot: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started from the launcher icon: the splash screen decides between login and home.
        if (savedInstanceState == null && Intent.ACTION_MAIN == intent.action) {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
            return
        }
        if (!UserCache.isLogin()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        // a logout (gotoLogin) stopped the message link; the logged-in home lets it connect again
        TCPMessageManager.startNow()
        setContentView(R.layout.activity_main)
        current = this
        EventBus.getDefault().register(this)

        val chatListFragment = ChatListFragment()
        chatListFragment.dockLayoutV2 = findViewById<DockLayoutV2>(R.id.dockLayout)
        val fragments = listOf<Fragment>(chatListFragment, ChatFriendsFragment(), ExploreFragmentV6(), PhotoWallFragment())

        viewPager = findViewById(R.id.viewpager)
        viewPager?.offscreenPageLimit = fragments.size
        viewPager?.adapter = ViewpagerAdapter(supportFragmentManager, fragments)
        tabs = listOf(findViewById(R.id.tabChat), findViewById(R.id.tabFriends), findViewById(R.id.tabExplore), findViewById(R.id.tabPhotoWall))
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { viewPager?.currentItem = i } }
        friendDot = findViewById(R.id.friendDot)
        // the mailbox (likes and comments on my dynamics); a dot shows when the link reports new mail
        mailDot = findViewById(R.id.mailDot)
        findViewById<View>(R.id.mailbox).setOnClickListener {
            mailDot?.visibility = View.GONE
            startActivity(Intent(this, MessageActivity::class.java))
        }
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
                EventBus.getDefault().post(PageChangedEvent(position))
            }
        })
        selectTab(TAB_CHAT)
        onRefreshFriendDot(RefreshFriendDot())

        fetchUserInfo()
        // the gift catalogue the gift, bounty and chat screens read from UserCache.getGift()
        userService().gift(BaseRequestModel()).compose(mainCompose())
            .subscribe(HTTPCallback({ it.body()?.let { g -> UserCache.setGift(com.solveno.im.utils.GsonUtils.gson.toJson(g)) } }, {}))
        // the user the system recommends pops up over the home screen when there is one
        userService().getSysRecommendUser(BaseRequestModel()).compose(mainCompose()).subscribe(HTTPCallback({ res ->
            res.body()?.takeIf { it.showRecommed == 1 }?.let { startActivity(Intent(this, RecommendActivity::class.java).putExtra("date", com.solveno.im.utils.GsonUtils.gson.toJson(it))) }
        }, {}))
        com.solveno.im.utils.ContactUtils.uploadContacts(this)
        PushCenter.initPushOnCreate()
        // Logged in now: the Getui client id received at start is bound to the account.
        MessageReceiver.registerPush()
    }

    private fun selectTab(position: Int) {
        index = position
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == position }
        // Opening the contacts tab counts as seeing the new friend requests.
        if (position == TAB_FRIENDS) {
            Hawk.put(Keys.FRIEND_ACTION.toString(), false)
            friendDot?.visibility = View.GONE
        }
    }

    /**
     * 拉取个人资料, 各页面从 USER_CENTER_INFO 读取
     */
    private fun fetchUserInfo() {
        userService().getUserInfo(BaseRequestModel())
            .compose(mainCompose())
            .subscribe(HTTPCallback({
                it.body()?.let { info -> Hawk.put(Keys.USER_CENTER_INFO.toString(), info) }
                EventBus.getDefault().post(RefreshUserInfoMessage())
            }, {
                processError(it)
            }))
        // The server's switch for "people nearby": the add-friends screen shows its panel while on.
        userService().sysConfig(BaseRequestModel())
            .compose(mainCompose())
            .subscribe(HTTPCallback({ it.body()?.let { c -> UserCache.upDateNear(c.openNearby == 1) } }, {}))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshFriendDot(event: RefreshFriendDot) {
        val show = Hawk.get(Keys.FRIEND_ACTION.toString(), false) && index != TAB_FRIENDS
        friendDot?.visibility = if (show) View.VISIBLE else View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshNumber(event: RefreshNumber) {
        mailDot?.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // 返回键不退出, 留在后台继续收消息
        moveTaskToBack(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (current == this) {
            current = null
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
