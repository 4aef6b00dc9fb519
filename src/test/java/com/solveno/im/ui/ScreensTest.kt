/*
 * Drives the app on a 360×760 dp screen against a server of its own: Bob befriends Alice and sends
 * three texts through the API, then Alice logs in through the app. The test checks the chat list
 * first, then opens the first row's chat to check the messages, the closed panels and where the
 * floating button sits, and last taps through to the burn-time options.
 */
package com.solveno.im.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solveno.im.ApiUser
import com.solveno.im.AppTestSupport
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.freshEventBus
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.widget.HorizontalExpandMenu
import com.solveno.im.visibleTexts
import com.solveno.im.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Screens at phone size show their content; parts the code opens stay closed until tapped. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class ScreensTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and a new event
     * bus before any screen starts; tearDown stops that server.
     */
    private val server = AppTestSupport.startServer().also { freshEventBus() }

    @After
    fun tearDown() = server.stop()

    @Test
    fun chatShowsItsMessagesWithPanelsClosedAndNoNetworkBarWhileOnline() {
        server.addUser("13800000001", "pass1234", "Alice")
        server.addUser("13800000002", "pass1234", "Bob")
        val alice = ApiUser(server, "13800000001", "pass1234")
        val bob = ApiUser(server, "13800000002", "pass1234")
        bob.befriend(alice)
        // All three texts go from Bob before Alice logs in, so they are already on the server when
        // her chat list first loads.
        listOf("one", "two", "three").forEach { bob.sendText(bob.chatWith(alice.id), it) }
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        val rows = main.findViewById<RecyclerView>(R.id.chatList)
        waitUntil { rows.findViewHolderForAdapterPosition(0) != null }
        // This check runs once the first row exists and the app is online: neither text of the
        // offline bar may appear anywhere in the window.
        assertTrue(visibleTexts(main.window.decorView).none { it == "网络连接不可用" || it == "前往" })

        tap(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.itemLayout))
        val chat = next(main, MessageListActivity::class.java)
        val list = chat.findViewById<RecyclerView>(R.id.messagesList)
        waitUntil { list.adapter!!.itemCount >= 3 }
        val shown = visibleTexts(chat.window.decorView)
        assertTrue(shown.containsAll(listOf("one", "two", "three")))
        assertTrue(shown.none { it in listOf("😀", "默认", "私密", "5分钟") })
        assertTrue("the list gets most of the screen", list.height > chat.window.decorView.height / 2)
        // top reads a view's y in window coordinates. The newest message sits at adapter position
        // 0, and its bottom must not reach below the button's top.
        fun top(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1]
        val newest = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue("the floating 设置 button leaves the newest message free", top(newest) + newest.height <= top(chat.findViewById(R.id.set)))

        // 设置 raises the burn-time button; its options open on its tap
        tap(chat.findViewById(R.id.set))
        tap(chat.findViewById(R.id.message_bt))
        val options = chat.findViewById<HorizontalExpandMenu>(R.id.message_set)
        assertEquals(View.VISIBLE, options.visibility)
        assertTrue(options.getShow())
    }
}
