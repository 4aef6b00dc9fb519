package com.solveno.im.ui.chat

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.orhanobut.hawk.Hawk
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.solveno.im.AppTestSupport.logIn
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.startServer
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.data.USER_AUTH
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.model.Message
import com.solveno.im.data.model.Message_Table
import com.stfalcon.chatkit.messages.MessageStatus
import com.solveno.im.ui.main.MainActivity
import com.stfalcon.chatkit.messages.MessagesList
import com.solveno.im.apiPost
import com.solveno.im.freshEventBus
import com.solveno.im.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ListView
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList

/** Chat core: user A drives the chat screen, user B acts through the API and a TCP link. */
@RunWith(RobolectricTestRunner::class)
class ChatCoreTest {

    private lateinit var server: StandInServer
    private var aUid = 0L
    private var bUid = 0L

    @Before
    fun setUp() {
        server = startServer()
        aUid = server.addUser("13800000001", "passwordA", "Alice")
        bUid = server.addUser("13800000002", "passwordB", "Bob")
        // the send/receive chimes play through MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    @After
    fun tearDown() {
        server.stop()
        // screens of this test stay subscribed to the process-wide bus; the next test starts with a fresh one
        freshEventBus()
    }

    /** Posts to the stand-in API as the holder of auth; returns the JSON answer. */
    private fun api(path: String, auth: String, vararg fields: Pair<String, Any>): JsonObject =
        apiPost(server, auth, path, mapOf(*fields))

    private fun bAuth() = api("account/login", "", "loginType" to 2, "username" to "13800000002", "pwd" to "passwordB")
        .get("auth").asString

    /** The text of every message B can read in chat cid, newest first. */
    private fun bReads(cid: Long, auth: String): List<String> =
        api("message/list", auth, "cid" to cid, "direction" to -1).getAsJsonArray("messages").map {
            JsonParser.parseString(it.asJsonObject.get("content").asString).asJsonObject.get("txt").asString
        }

    /** B sends a text into chat cid; returns its mid. */
    private fun bSays(auth: String, cid: Long, text: String): Long =
        api("message/send", auth, "cid" to cid, "proto" to 1, "ctype" to 1, "content" to JsonObject().apply { addProperty("txt", text) })
            .get("mid").asLong

    /** Waits for A's app to hold its TCP link (it connects within a second of the login). */
    private fun aOnline() {
        waitUntil { server.isLinkUp(aUid) } // the server has taken the link's login frame
    }

    /** B's own TCP link: collects every frame the server pushes to B. */
    private fun bLink(auth: String): List<JsonObject> {
        val frames = CopyOnWriteArrayList<JsonObject>()
        val (host, port) = server.tcpAddress.split(":")
        val socket = Socket(host, port.toInt())
        val out = DataOutputStream(socket.getOutputStream())
        val login = """{"proto":1000,"auth":"$auth"}""".toByteArray()
        out.writeShort(login.size); out.write(login); out.flush()
        Thread {
            val input = DataInputStream(socket.getInputStream())
            try {
                while (true) {
                    val b = ByteArray(input.readUnsignedShort()); input.readFully(b)
                    frames.add(JsonParser.parseString(String(b, Charsets.UTF_8)).asJsonObject)
                }
            } catch (e: Exception) {}
        }.apply { isDaemon = true }.start()
        waitUntil { server.isLinkUp(bUid) }
        return frames
    }

    /** A logs in, searches B by phone and taps the chat button of B's row. */
    private fun openChatWithB(main: MainActivity = logIn("13800000001", "passwordA")): MessageListActivity =
        com.solveno.im.AppTestSupport.openChatBySearch(main, "13800000002")

    private fun cidOf(chat: MessageListActivity) = (chat.intent.getSerializableExtra("chatItem") as ChatListItem).cid

    private fun send(chat: MessageListActivity, text: String) {
        chat.findViewById<EditText>(R.id.edit_text).setText(text)
        tap(chat.findViewById(R.id.emotion_send))
    }

    private fun stored(cid: Long): List<Message> =
        SQLite.select().from(Message::class.java).where(Message_Table.chatId.eq(cid)).queryList()

    private fun sendAndWait(chat: MessageListActivity, text: String): Message {
        send(chat, text)
        waitUntil { stored(cidOf(chat)).any { it.text == text && it.messageStatus != MessageStatus.LOADING } }
        return stored(cidOf(chat)).single { it.text == text }
    }

    /** Gives the message list a phone screen's size (the test window leaves it 0 high). */
    private fun layOut(list: MessagesList) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
    }

    /** The bubble row (in the chat's list) showing text, or null. */
    private fun bubble(chat: MessageListActivity, text: String): View? {
        val list = chat.findViewById<MessagesList>(R.id.messagesList)
        layOut(list)
        list.itemAnimator?.endAnimations() // a changed row's old view goes once its change shows
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            // a removed row stays a child while its fade-out runs
            if (list.getChildAdapterPosition(row) == androidx.recyclerview.widget.RecyclerView.NO_POSITION) continue
            val t = row.findViewById<android.widget.TextView>(chat.resources.getIdentifier("messageText", "id", chat.packageName))
            if (t?.text?.toString() == text) return row
        }
        return null
    }

    private fun findList(v: View): ListView? = v as? ListView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findList(g.getChildAt(it)) } }

    /** Long-presses the bubble showing text and picks the menu item. */
    private fun longPressAndPick(chat: MessageListActivity, text: String, item: Int) {
        val row = bubble(chat, text)!!
        row.findViewById<View>(chat.resources.getIdentifier("messageText", "id", chat.packageName)).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = findList(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        val at = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == item }
        list.performItemClick(null, at, 0)
    }

    @Test
    fun searchingAUserAndTappingChatOpensTheConversationWithThem() {
        val chat = openChatWithB()
        val item = chat.intent.getSerializableExtra("chatItem") as ChatListItem
        assertEquals(bUid, item.friendUid)
        assertTrue(item.cid > 0)
        waitUntil { chat.findViewById<android.widget.TextView>(R.id.chatUserName).text.toString() == "Bob" }
    }

    @Test
    fun aTextWithEmojiIsSentWithTheServersMidAndReachesB() {
        val chat = openChatWithB()
        val m = sendAndWait(chat, "你好 😀")
        assertEquals(MessageStatus.FINISHED, m.messageStatus)
        assertEquals(11219, m.messageType)
        assertEquals("", chat.findViewById<EditText>(R.id.edit_text).text.toString())
        val auth = bAuth()
        assertEquals(listOf("你好 😀"), bReads(cidOf(chat), auth))
        assertEquals(m.remoteId, api("message/list", auth, "cid" to cidOf(chat)).getAsJsonArray("messages")[0].asJsonObject.get("mid").asLong)
    }

    @Test
    fun aSendTheServerRefusesShowsTheResendMark() {
        val chat = openChatWithB()
        val auth = bAuth()
        api("account/setOnoff", auth, "operation" to "stranger", "onoff" to 0) // B takes messages from friends only
        val m = sendAndWait(chat, "在吗")
        assertEquals(MessageStatus.FAIL, m.messageStatus)
        assertEquals(0L, m.remoteId)
        val fail = bubble(chat, "在吗")!!.findViewById<View>(chat.resources.getIdentifier("failView", "id", chat.packageName))
        assertEquals(View.VISIBLE, fail.visibility)
        assertEquals(emptyList<String>(), bReads(cidOf(chat), auth))
    }

    @Test
    fun recallingMyMessageRemovesItHereAndTellsB() {
        val chat = openChatWithB()
        val bFrames = bLink(bAuth())
        sendAndWait(chat, "keep")
        val m = sendAndWait(chat, "oops")
        waitUntil { bFrames.any { it.get("mid").asLong == m.remoteId } }
        longPressAndPick(chat, "oops", R.id.action_fallback)
        waitUntil { ShadowToast.getTextOfLatestToast() == "消息已撤回" }
        waitUntil { bFrames.any { it.get("proto").asInt == 1004 } }
        val notice = JsonParser.parseString(bFrames.single { it.get("proto").asInt == 1004 }.get("content").asString).asJsonObject
        assertEquals(m.remoteId.toString(), notice.get("mid").asString)
        assertEquals(null, bubble(chat, "oops"))
        assertTrue(stored(cidOf(chat)).none { it.text == "oops" })
    }

    @Test
    fun aMessageTheServerNeverTookCannotBeRecalled() {
        val chat = openChatWithB()
        api("account/setOnoff", bAuth(), "operation" to "stranger", "onoff" to 0)
        sendAndWait(chat, "在吗")
        longPressAndPick(chat, "在吗", R.id.action_fallback)
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("消息撤回失败") == true }
        assertTrue(bubble(chat, "在吗") != null)
        assertEquals(1, stored(cidOf(chat)).count { it.text == "在吗" })
    }

    @Test
    fun whenBRecallsTheirMessageItLeavesMyOpenChat() {
        val chat = openChatWithB()
        val auth = bAuth()
        aOnline()
        val mid = bSays(auth, cidOf(chat), "秘密")
        waitUntil { bubble(chat, "秘密") != null }
        api("message/setState", auth, "cid" to cidOf(chat), "mid" to mid.toString(), "state" to 2, "searchType" to 1)
        waitUntil { bubble(chat, "秘密") == null }
        assertTrue(stored(cidOf(chat)).none { it.remoteId == mid })
    }

    @Test
    fun translatingAMessageAddsTheTranslationBelowIt() {
        val chat = openChatWithB()
        sendAndWait(chat, "hello")
        longPressAndPick(chat, "hello", R.id.action_translate)
        waitUntil { bubble(chat, "[auto] olleh") != null }
    }

    @Test
    fun copyPutsTheTextOnTheClipboardDeleteHidesItForGoodAndTapKeepsIt() {
        val chat = openChatWithB()
        val m = sendAndWait(chat, "copy me")
        sendAndWait(chat, "drop me")
        longPressAndPick(chat, "copy me", R.id.action_copy)
        val clip = (chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("copy me", clip.getItemAt(0).text.toString())
        tap(bubble(chat, "copy me")!!.findViewById(chat.resources.getIdentifier("messageText", "id", chat.packageName)))
        assertEquals(1, stored(cidOf(chat)).single { it.id == m.id }.saveLocal)
        longPressAndPick(chat, "drop me", R.id.action_delete)
        assertEquals(null, bubble(chat, "drop me"))
        assertEquals(1, stored(cidOf(chat)).single { it.text == "drop me" }.deleteLocal)
    }

    @Test
    fun scrollingUpPagesBackThroughOlderHistoryFromTheServer() {
        val auth = bAuth()
        // B's chat with A exists on the server before A opens it
        val cid = api("friends/getFid", auth, "friendId" to aUid).get("fid").asLong
        // A answered once: B is no longer held to a stranger's three messages
        bSays(api("account/login", "", "loginType" to 2, "username" to "13800000001", "pwd" to "passwordA").get("auth").asString, cid, "hi")
        for (i in 1..55) bSays(auth, cid, "m$i")
        val chat = openChatWithB()
        val list = chat.findViewById<MessagesList>(R.id.messagesList)
        waitUntil { bubble(chat, "m55") != null }
        assertEquals(50, stored(cid).size) // the newest page only
        list.scrollBy(0, -100_000) // up to the oldest row shown: the next page is asked for
        waitUntil { list.scrollBy(0, -100_000); bubble(chat, "m1") != null }
        assertEquals((1..55).map { "m$it" }.toSet() + "hi", stored(cid).map { it.text }.toSet())
    }

    @Test
    fun leavingKeepsTheDraftAndReportsTheLastMessageRead() {
        val main = logIn("13800000001", "passwordA")
        val chat = openChatWithB(main)
        val cid = cidOf(chat)
        aOnline()
        val mid = bSays(bAuth(), cid, "你在哪")
        waitUntil { bubble(chat, "你在哪") != null }
        // the chat list has caught up with B's message before A leaves
        waitUntil { SQLite.select().from(ChatListItem::class.java).queryList().single { it.cid == cid }.mid == mid.toString() }
        chat.findViewById<EditText>(R.id.edit_text).setText("等一下")
        tap(chat.findViewById(R.id.back))
        waitUntil { SQLite.select().from(ChatListItem::class.java).queryList().single { it.cid == cid }.draft == "等一下" }
        val myAuth = Hawk.get(USER_AUTH, "")
        // read up to B's last message ($mid): the server lists the chat no more until news come
        waitUntil { api("message/getCids", myAuth).getAsJsonArray("cids").none { it.asJsonObject.get("cid").asLong == cid } }
        assertEquals("等一下", openChatWithB(main).findViewById<EditText>(R.id.edit_text).text.toString())
    }
}
