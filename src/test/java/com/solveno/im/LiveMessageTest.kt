/*
 * Drives the app's real screens under Robolectric against a per-test server. home() seeds two
 * friends, a chat and one message, logs Alice in through the screens, and waits for her push link
 * and chat row. Bob then posts through the HTTP API. The tests wait for the pushed result in
 * Alice's local database, chat list or open chat, or for the network bar after the server stops.
 */
package com.solveno.im

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.data.model.Message
import com.solveno.im.data.model.Message_Table
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

/** Messages pushed over the TCP link, their showing in the open chat, and the QQ/WeChat warning. */
@RunWith(RobolectricTestRunner::class)
class LiveMessageTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own server and a new default
     * EventBus before any screen registers.
     */
    private val server = AppTestSupport.startServer().also { freshEventBus() }
    private lateinit var alice: ApiUser
    private lateinit var bob: ApiUser
    private var chat = 0L

    init {
        // Robolectric's MediaPlayer plays only sources it has been told about: the chat's chime is a short sound
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    @After
    fun tearDown() {
        // runCatching because a test may already have stopped the server.
        runCatching { server.stop() }
    }

    /** Alice (the app) and Bob are friends with one message from Bob; Alice is logged in and linked. */
    private fun home(): MainActivity {
        server.addUser("13800000001", "pass1234", "Alice")
        server.addUser("13800000002", "pass1234", "Bob")
        alice = ApiUser(server, "13800000001", "pass1234")
        bob = ApiUser(server, "13800000002", "pass1234")
        // Bob's message is sent before Alice logs in, so her chat list has a row for Bob to wait
        // on and tap.
        bob.befriend(alice)
        chat = bob.chatWith(alice.id)
        bob.sendText(chat, "hello alice")
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        // Both conditions matter: later messages reach the app only over the link, and the row
        // must exist before tests read or tap it.
        waitUntil { server.isLinkUp(alice.id) && "Bob" in visibleTexts(main.findViewById(R.id.chatList)) }
        return main
    }

    private fun openBobsChat(main: MainActivity): MessageListActivity {
        val list = main.findViewById<RecyclerView>(R.id.chatList)
        // Bob's chat is the only one, so it is the first row.
        tap(list.getChildAt(0).findViewById(R.id.itemLayout))
        return next(main, MessageListActivity::class.java).also { c -> waitUntil { "hello alice" in chatTexts(c) } }
    }

    /**
     * Exact text match within Bob's chat in the app's local database.
     */
    private fun stored(text: String) =
        SQLite.select().from(Message::class.java).where(Message_Table.chatId.eq(chat)).queryList().any { it.text == text }

    @Test
    fun messagePushedOverTheLinkIsStoredAndMarksTheRowNew() {
        val main = home()
        val list = main.findViewById<RecyclerView>(R.id.chatList)
        bob.sendText(chat, "are you there")
        waitUntil { stored("are you there") }
        // Each of these characters takes 3 bytes in UTF-8, so 12000 of them make 36000 bytes.
        val long = "长".repeat(12_000) // a frame of over 32767 bytes
        bob.sendText(chat, long)
        waitUntil { stored(long) }
        waitUntil { list.getChildAt(0)?.findViewById<View>(R.id.newChatMessageDot)?.visibility == View.VISIBLE }
        assertEquals("已接收", (list.getChildAt(0).findViewById<android.widget.TextView>(R.id.chatListStatusDesc)).text.toString())
    }

    @Test
    fun droppedLinkShowsTheNetworkBar() {
        val main = home()
        val bar = main.findViewById<View>(R.id.network_bar)
        assertEquals(View.GONE, bar.visibility)
        // Stopping the server drops the link, and the bar must appear with no user action.
        server.stop()
        waitUntil { bar.visibility == View.VISIBLE }
    }

    @Test
    fun openChatShowsIncomingMessagesOfThatChatOnly() {
        val main = home()
        val open = openBobsChat(main)
        server.addUser("13900000001", "pass1234", "Stranger1")
        val stranger = ApiUser(server, "13900000001", "pass1234")
        // Carries the phrase used in the next test, but in a different chat. It is sent before
        // Bob's message, so waiting for Bob's text gives it time to arrive.
        stranger.sendText(stranger.chatWith(alice.id), "加微信 from elsewhere")
        bob.sendText(chat, "still there?")
        waitUntil { "still there?" in chatTexts(open) }
        val texts = chatTexts(open)
        assertFalse("加微信 from elsewhere" in texts)
        // No warning either, since the phrase came in another chat.
        assertFalse(texts.any { it.contains("谨防新型网络诈骗") })
    }

    @Test
    fun askingForWeChatAddsTheWarningAfterTheMessage() {
        val open = openBobsChat(home())
        bob.sendText(chat, "加微信聊吧")
        waitUntil { chatTexts(open).any { it.contains("谨防新型网络诈骗") } }
        // The asking message itself stays in the list alongside the warning.
        assertTrue("加微信聊吧" in chatTexts(open))
    }
}
