/*
 * Robolectric tests of the home screen's pager, each run against a freshly started server holding
 * one account that is logged in through the UI. The first test reads every page from the pager's
 * adapter and expects the chat list, friends, explore and photo-wall fragments in that order, with
 * the chat tab selected at start. The second taps the tab buttons and checks where the pager or
 * MainActivity.index moves.
 */
package com.solveno.im.ui.main

import com.solveno.im.AppTestSupport
import com.solveno.im.AppTestSupport.click
import com.solveno.im.R
import com.solveno.im.data.Keys
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = AppTestSupport.startServer()
        // The account is added before each test, and stop() ends the server afterwards, so no
        // login state or server data carries over between tests.
        server.addUser("13800000001", "password123", "Alice")
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun homeShowsTheFourTabs() {
        val main = AppTestSupport.logIn("13800000001", "password123")
        val adapter = main.viewPager!!.adapter as androidx.fragment.app.FragmentPagerAdapter
        assertEquals(
            listOf(ChatListFragment::class, ChatFriendsFragment::class, ExploreFragmentV6::class, PhotoWallFragment::class),
            (0 until adapter.count).map { adapter.getItem(it)::class }
        )
        assertEquals(MainActivity.TAB_CHAT, MainActivity.index)
    }

    @Test
    fun tappingATabSwitchesThePage() {
        val main = AppTestSupport.logIn("13800000001", "password123")
        // the explore page shows the profile the home screen fetches on start
        AppTestSupport.waitUntil { Hawk.contains(Keys.USER_CENTER_INFO.toString()) }
        // Friends is page 1 and the photo wall is page 3, matching the adapter order in the first
        // test; the explore tap is checked through MainActivity.index instead of the pager's
        // current item.
        click(main, R.id.tabFriends)
        assertEquals(1, main.viewPager!!.currentItem)
        click(main, R.id.tabExplore)
        assertEquals(MainActivity.TAB_EXPLORE, MainActivity.index)
        click(main, R.id.tabPhotoWall)
        assertEquals(3, main.viewPager!!.currentItem)
    }
}
