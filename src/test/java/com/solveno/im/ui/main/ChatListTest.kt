/*
 * Tests the chat tab's list under Robolectric, each test with its own test server and a fresh
 * EventBus. seed builds the server side before Alice logs in: a friend chat with Bob, then
 * optional stranger chats that are sent later and so are newer. rows waits until the adapter
 * reaches an expected count and returns the laid-out row views, and shown reads a view's text only
 * when it is visible. Tests then tap rows, drive the dock with raw touch events or long-press the
 * strangers' row, and check both MessageCenter and what the server returns.
 */
package com.solveno.im.ui.main

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.solveno.im.ApiUser
import com.solveno.im.AppTestSupport
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.dock.DockLayoutV2
import com.solveno.im.ui.friends.StrangerFriendsActivity
import com.solveno.im.chatTexts
import com.solveno.im.freshEventBus
import com.solveno.im.visibleTexts
import com.solveno.im.data.RefreshChatList
import com.solveno.im.tap
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The chat tab's list, opening a chat from a row or the dock, the strangers' row and screen. */
@RunWith(RobolectricTestRunner::class)
class ChatListTest {
    /**
     * Runs per test instance, so no server or EventBus subscriber carries over between tests.
     */
    private val server = AppTestSupport.startServer().also { freshEventBus() }
    private lateinit var alice: ApiUser
    private lateinit var bob: ApiUser

    @After
    fun tearDown() = server.stop()

    /** Alice and Bob are friends and Bob wrote first; then two strangers write to Alice. */
    private fun seed(strangers: Int = 2): MainActivity {
        server.addUser("13800000001", "pass1234", "Alice")
        server.addUser("13800000002", "pass1234", "Bob")
        alice = ApiUser(server, "13800000001", "pass1234")
        bob = ApiUser(server, "13800000002", "pass1234")
        bob.befriend(alice)
        bob.sendText(bob.chatWith(alice.id), "hello alice")
        // Phone numbers are 1390000000 followed by i, so i = 2 gives 13900000002; past 9 the
        // number would gain a digit.
        for (i in 1..strangers) {
            server.addUser("1390000000$i", "pass1234", "Stranger$i")
            ApiUser(server, "1390000000$i", "pass1234").let { it.sendText(it.chatWith(alice.id), "hi from stranger $i") }
        }
        return AppTestSupport.logIn("13800000001", "pass1234")
    }

    private fun rows(main: MainActivity, count: Int): List<View> {
        val list = main.findViewById<RecyclerView>(R.id.chatList)
        // Waiting for Bob as well makes sure the rows are bound and not just counted.
        waitUntil { list.adapter?.itemCount == count && visibleTexts(list).contains("Bob") }
        // Only the children attached to the RecyclerView are returned, in on-screen order.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Returns null for a missing or hidden view, so assertNull checks that a header is not shown.
     */
    private fun shown(row: View, id: Int) = row.findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun friendChatAndOneRowForAllStrangersUnderTodaysHeader() {
        val rows = rows(seed(), 2)
        // the strangers wrote last: their shared row leads and opens the day's group
        assertEquals("今天的消息", shown(rows[0], R.id.headerText))
        assertTrue(visibleTexts(rows[0]).contains("陌生人消息"))
        // The shared row names the stranger who wrote last, Stranger2.
        assertEquals("来自Stranger2的新消息", shown(rows[0], R.id.chatListStatusDesc))
        assertNull(shown(rows[1], R.id.headerText))
        assertEquals("Bob", shown(rows[1], R.id.chatListName))
        assertEquals("已接收", shown(rows[1], R.id.chatListStatusDesc))
    }

    @Test
    fun chatMovedToThePrivateSpaceIsNotListed() {
        server.addUser("13800000001", "pass1234", "Alice")
        server.addUser("13800000002", "pass1234", "Bob")
        server.addUser("13800000003", "pass1234", "Carol")
        alice = ApiUser(server, "13800000001", "pass1234")
        bob = ApiUser(server, "13800000002", "pass1234")
        val carol = ApiUser(server, "13800000003", "pass1234")
        bob.befriend(alice)
        carol.befriend(alice)
        bob.sendText(bob.chatWith(alice.id), "hello alice")
        carol.sendText(carol.chatWith(alice.id), "secret")
        // Carol's chat gets its space mode before login, so the list never has to drop it later.
        alice.post("message/setSpaceMode", mapOf("cid" to alice.chatWith(carol.id), "ctype" to 1, "spaceMode" to 2))

        val main = AppTestSupport.logIn("13800000001", "pass1234")
        val list = main.findViewById<RecyclerView>(R.id.chatList)
        waitUntil { visibleTexts(list).contains("Bob") }
        // Carol's chat is left out of the adapter entirely, not merely hidden.
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue("Carol" !in visibleTexts(list))
    }

    @Test
    fun tappingARowOpensThatChat() {
        // With no strangers, the only row is Bob's.
        val rows = rows(seed(strangers = 0), 1)
        tap(rows[0].findViewById(R.id.itemLayout))
        // The row's context is the hosting MainActivity, from which the chat activity must be
        // started.
        val chat = next(rows[0].context as MainActivity, MessageListActivity::class.java)
        waitUntil { chatTexts(chat).contains("hello alice") }
    }

    @Test
    fun dockSwipeReleaseOpensTheChatUnderTheFinger() {
        val main = seed()
        rows(main, 2)
        val dock = main.findViewById<DockLayoutV2>(R.id.dockLayout)
        assertEquals(2, dock.childCount)
        // The height of one slot: y = row * 1.5 falls in the middle of the second slot, for
        // example 150 for slots 100 pixels high.
        val row = dock.getChildAt(0).layoutParams.height
        fun touch(action: Int, x: Float, y: Float) =
            dock.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
        // a plain vertical drag only points at a chat
        touch(MotionEvent.ACTION_DOWN, 5f, row * 1.5f)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.indicateLayout).visibility)
        touch(MotionEvent.ACTION_UP, 5f, row * 1.5f)
        // Releasing at the point of the press starts no activity.
        assertNull(shadowOf(main).nextStartedActivity)
        // a sideways release on the second slot opens Bob's chat
        touch(MotionEvent.ACTION_DOWN, 5f, row * 1.5f)
        // A release 200 pixels to the right of the press opens the chat in the second slot, which
        // is Bob's.
        touch(MotionEvent.ACTION_UP, 5f + 200f, row * 1.5f)
        val chat = next(main, MessageListActivity::class.java)
        waitUntil { chatTexts(chat).contains("hello alice") }
    }

    @Test
    fun strangersRowOpensTheirChatsAndDeleteAllMarksThemRead() {
        val main = seed(strangers = 1) // Stranger1 wrote first: his row comes from the login's sync, with no message stored here
        // With the link up, Stranger2's message arrives live, unlike Stranger1's.
        waitUntil { server.isLinkUp(alice.id) }
        server.addUser("13900000002", "pass1234", "Stranger2")
        // chatWith gives both strangers' chat ids, which are kept to check later that the chats
        // were removed.
        val cids = (1..2).map { i -> ApiUser(server, "1390000000$i", "pass1234").let { it.chatWith(alice.id) } }
        ApiUser(server, "13900000002", "pass1234").sendText(cids[1], "hi from stranger 2")
        // Row 0 is the strangers' shared row, which is the newest after Stranger2 wrote.
        val row = rows(main, 2)[0]
        tap(row.findViewById(R.id.itemLayout))
        val strangers = next(main, StrangerFriendsActivity::class.java)
        val list = strangers.findViewById<RecyclerView>(R.id.list)
        waitUntil { visibleTexts(list).containsAll(listOf("Stranger1", "Stranger2")) }
        assertTrue("Bob" !in visibleTexts(list))
        // Closed so that MainActivity's row can be long-pressed next.
        strangers.finish()

        row.findViewById<View>(R.id.itemLayout).performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming the dialog deletes all the strangers' chats.
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        // the server keeps both strangers' chats as read up to their last message: a resync brings them back no more
        waitUntil { alice.post("message/getCids", mapOf("createTime" to 0)).getAsJsonArray("cids").none { it.asJsonObject.get("cid").asLong in cids } }
        waitUntil { cids.none { com.solveno.im.ui.chat.MessageCenter.findChatListItem(it) != null } } // and dropped them here
        // The list is refreshed through the EventBus before its rows are counted.
        EventBus.getDefault().post(RefreshChatList())
        waitUntil { main.findViewById<RecyclerView>(R.id.chatList).adapter?.itemCount == 1 }
        // Only Bob's row remains, and the strangers' label is gone.
        assertEquals(listOf("Bob"), visibleTexts(main.findViewById(R.id.chatList)).filter { it == "Bob" || it == "陌生人消息" })
    }
}
