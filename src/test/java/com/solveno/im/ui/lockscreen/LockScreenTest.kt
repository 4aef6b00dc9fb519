/*
 * Tests the app's lock-screen features end to end under Robolectric, against a local test server
 * that each test instance starts for itself. Each test seeds users and chats through ApiUser
 * calls, logs Alice in, and then walks the real activities by clicking views and following each
 * started activity with next. Locking is triggered by sending the app to the background and back
 * through AppSwitcher, after which a LockScreenActivity must be the next activity started. PINs
 * are typed one digit view at a time, and results are checked in UserCache, in the chat list and
 * on the server.
 */
package com.solveno.im.ui.lockscreen

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.orhanobut.hawk.Hawk
import com.solveno.im.ApiUser
import com.solveno.im.AppSwitcher
import com.solveno.im.AppTestSupport
import com.solveno.im.AppTestSupport.click
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.data.Keys
import com.solveno.im.freshEventBus
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.login.ChangePrivacyPasswordActivity
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.ui.main.PhotoWallFragment
import com.solveno.im.ui.user.ParallelSpaceActivity
import com.solveno.im.ui.user.UserActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.InputEditText
import com.solveno.im.visibleTexts
import com.solveno.im.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Lock-screen password, wallpaper lock, unlock into the public or private space, private/SOS passwords, SOS wipe. */
@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own server and a fresh
     * EventBus; tearDown stops the server after each test.
     */
    private val server = AppTestSupport.startServer().also { freshEventBus() }
    private val switcher = AppSwitcher()
    /**
     * Set by seed, so tests that read alice or carol must call seed first.
     */
    private lateinit var alice: ApiUser
    private lateinit var carol: ApiUser

    @After
    fun tearDown() = server.stop()

    /** Alice and a public chat with Bob, a private one with Carol; Alice logged in on the home screen. */
    private fun seed(): MainActivity {
        server.addUser("13800000001", "pass1234", "Alice")
        server.addUser("13800000002", "pass1234", "Bob")
        server.addUser("13800000003", "pass1234", "Carol")
        alice = ApiUser(server, "13800000001", "pass1234")
        val bob = ApiUser(server, "13800000002", "pass1234")
        carol = ApiUser(server, "13800000003", "pass1234")
        bob.befriend(alice)
        carol.befriend(alice)
        // Both chats get a message so that both can appear in Alice's list once she logs in.
        bob.sendText(bob.chatWith(alice.id), "hello alice")
        carol.sendText(carol.chatWith(alice.id), "secret")
        // Carol's chat gets its space mode before login, so it arrives already out of the public
        // list and only shows behind the private-space password.
        alice.post("message/setSpaceMode", mapOf("cid" to alice.chatWith(carol.id), "ctype" to 1, "spaceMode" to 2))
        // The private-space PIN 2222 and the SOS PIN 9999 are stored on the server, and the unlock
        // tests rely on them reaching the app through login.
        alice.post("account/setPrivacyPwd", mapOf("privacyPwd" to "2222"))
        alice.post("account/setSosPwd", mapOf("sosPwd" to "9999"))
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        // Seeding is finished only once the user-centre info is cached in Hawk and Bob or Carol is
        // listed.
        waitUntil { Hawk.contains(Keys.USER_CENTER_INFO.toString()) && listed(main).isNotEmpty() }
        return main
    }

    /**
     * Keeps only the Bob and Carol names, in on-screen order, so that headers and previews don't
     * affect comparisons with listOf(...).
     */
    private fun listed(main: MainActivity) = visibleTexts(main.findViewById<RecyclerView>(R.id.chatList)).filter { it in setOf("Bob", "Carol") }

    /** Home → photo wall avatar → account centre. */
    private fun accountCentre(main: MainActivity): UserActivity {
        click(main, R.id.tabPhotoWall)
        val wall = main.supportFragmentManager.fragments.first { it is PhotoWallFragment }
        tap(wall.requireView().findViewById(R.id.chatAvatar))
        return next(main, UserActivity::class.java)
    }

    /**
     * Indexed by digit, so position 7 holds R.id.text7.
     */
    private val digits = intArrayOf(R.id.text0, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.text8, R.id.text9)

    /**
     * Each character's offset from '0' picks the key, so "1234" clicks text1, text2, text3 and
     * text4.
     */
    private fun enter(root: View, pin: String) = pin.forEach { root.findViewById<View>(digits[it - '0']).performClick() }

    private fun tips(root: View) = root.findViewById<TextView>(R.id.tips).text.toString()

    /** The app goes to the background and the user comes back to `to`: the lock screen opens. */
    private fun leaveAndReturn(to: Activity): LockScreenActivity {
        // next fails if the return to `to` did not start a LockScreenActivity.
        switcher.toBackground()
        switcher.toForeground(to)
        return next(to, LockScreenActivity::class.java)
    }

    /** What the lock screen shows over its wallpaper: the keypad or the tap-to-unlock text. */
    private fun lockPart(lock: LockScreenActivity): View =
        (lock.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1)

    @Test
    fun lockPasswordIsEnteredTwiceAndTurnsTheLockOn() {
        val settings = next(accountCentre(seed()).also { click(it, R.id.lockLayout) }, LockScreenSettingActivity::class.java)
        click(settings, R.id.passwordLockSwitch)
        val set = next(settings, SettingPassWordActivity::class.java)
        val pad = set.findViewById<View>(R.id.password_view)
        // The eight digits are two four-digit entries: 1234 and then 1243 don't match, so the pad
        // shows a tip and the screen stays open.
        enter(pad, "12341243")
        assertEquals("两次密码不一致", tips(pad))
        // Cancel is tapped before the next eight digits so that they are entered as a fresh pair.
        tap(set.findViewById(R.id.cancel))
        enter(pad, "12341234")
        assertTrue(set.isFinishing)
        // Only the four-digit PIN is cached, not the doubled entry.
        assertEquals("1234", UserCache.getLockScreenPassWord())
        // Settings is resumed by hand after the password screen finishes, and its switch is
        // expected to be checked afterwards.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings)
        assertTrue(settings.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.passwordLockSwitch).isChecked)
    }

    @Test
    fun wallpaperLockOpensWithATap() {
        val settings = next(accountCentre(seed()).also { click(it, R.id.lockLayout) }, LockScreenSettingActivity::class.java)
        // The wallpaper lock needs no PIN, so the next return shows the tap-to-unlock text instead
        // of the keypad.
        click(settings, R.id.LockSwitch)
        val lock = leaveAndReturn(settings)
        val unlock = lockPart(lock)
        assertEquals("点击解锁", (unlock as TextView).text)
        tap(unlock)
        assertTrue(lock.isFinishing)
        assertEquals(1, UserCache.unlockState)
    }

    // The lock password opens the public chats, the private-space password the private ones, a wrong one neither
    @Test
    fun theUnlockPasswordPicksThePublicOrThePrivateChats() {
        val main = seed()
        // The PIN and the lock flag are set directly in UserCache, bypassing the settings screens.
        UserCache.updateLockScreenPassWord("1234")
        UserCache.updatePassWordLockScreenOpen(true)
        val lock = leaveAndReturn(main)
        val pad = lockPart(lock)
        // 5555 matches neither 1234 nor the seeded 2222, so the pad stays open and shows the
        // wrong-password tip.
        enter(pad, "5555")
        assertEquals("密码错误，请重新输入", tips(pad))
        // 2222 is the private-space PIN from seed, so the lock closes and the list changes to
        // Carol alone.
        enter(pad, "2222")
        assertTrue(lock.isFinishing)
        waitUntil { listed(main) == listOf("Carol") }
        // Locking again and entering the lock PIN 1234 brings back the public list with Bob alone.
        enter(lockPart(leaveAndReturn(main)), "1234")
        waitUntil { listed(main) == listOf("Bob") }
    }

    // Private-space password through the SMS check; it may not repeat the lock password
    @Test
    fun privateSpacePasswordIsSetAfterTheSmsCheck() {
        val user = accountCentre(seed())
        UserCache.updateLockScreenPassWord("1234")
        click(user, R.id.parallelspaceLayout)
        val space = next(user, ParallelSpaceActivity::class.java)
        // The row is taken by its position in the layout, so its text is checked before it is
        // tapped.
        val row = (space.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as TextView
        assertEquals("修改隐私空间密码", row.text)
        tap(row)
        val check = next(space, ChangePrivacyPasswordActivity::class.java)
        // Tapping child 1 of the code field requests an SMS code, which the test then reads from
        // the server.
        tap(check.findViewById<InputEditText>(R.id.editPass).getChildAt(1))
        waitUntil { server.lastSmsCode("13800000001") != null }
        AppTestSupport.type(check, R.id.editPass, server.lastSmsCode("13800000001")!!)
        click(check, R.id.nextStep)
        val set = next(check, SettingPrivacyPassWordActivity::class.java)
        val pad = set.findViewById<View>(R.id.password_view)
        // 12341234 is the lock PIN 1234 entered twice, so the new PIN is refused with a toast.
        enter(pad, "12341234")
        assertEquals("不能和公共空间密码相同", ShadowToast.getTextOfLatestToast())
        tap(set.findViewById(R.id.cancel))
        // 6789 entered twice is accepted: both screens finish and the server stores 6789.
        enter(pad, "67896789")
        waitUntil { set.isFinishing && check.isFinishing }
        assertEquals("6789", alice.post("account/getUserInfo").get("privacyPwd").asString)
        assertTrue(UserCache.isPassWordLockScreenOpen())
    }

    /**
     * True when the server lists cid with readState 0; a cid that is not listed at all counts as
     * read.
     */
    private fun unread(cid: Long) = alice.post("message/getCids").getAsJsonArray("cids").map { it.asJsonObject }
        .any { it.get("cid").asLong == cid && it.get("readState").asInt == 0 }

    // The SOS password wipes the private chats (read on the server, gone here) and opens the public ones
    @Test
    fun sosPasswordWipesThePrivateChats() {
        val main = seed()
        val cid = carol.chatWith(alice.id)
        // The link must be up so that Carol's next message reaches the app live instead of through
        // login.
        waitUntil { server.isLinkUp(alice.id) }
        carol.sendText(cid, "secret again")
        waitUntil { MessageCenter.getLastMessageForChat(cid)?.text == "secret again" }
        UserCache.updateLockScreenPassWord("1234")
        UserCache.updatePassWordLockScreenOpen(true)
        assertTrue(unread(cid))
        // 9999 is the SOS PIN seeded on the server.
        enter(lockPart(leaveAndReturn(main)), "9999")
        waitUntil { MessageCenter.findChatListItem(cid) == null }
        assertNull(MessageCenter.getLastMessageForChat(cid))
        // on the server the chat is read up to the wiped message
        assertFalse(unread(cid))
        waitUntil { listed(main) == listOf("Bob") }
    }
}
