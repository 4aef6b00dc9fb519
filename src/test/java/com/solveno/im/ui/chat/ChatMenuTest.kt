/*
 * Drives the real chat screens under Robolectric against a local server: each test builds Alice
 * and Bob with a chat between them, logs Alice in through the UI, acts on Bob's row or his open
 * chat, and checks three places: the views, the server's answers read through ApiUser posts, and
 * the rows the app keeps in its local Message table. Bob acts only through the API. The helpers
 * depend on order: row, menu and readBobsChat all look up the row that aliceWithBobsRow waits for.
 * Dialogs are read through ShadowDialog.getLatestDialog, so each step assumes the dialog it wants
 * is the newest one.
 */
package com.solveno.im.ui.chat

import android.Manifest
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.solveno.im.ApiUser
import com.solveno.im.AppTestSupport
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.chatTexts
import com.solveno.im.data.RefreshChatList
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.model.Message
import com.solveno.im.data.model.Message_Table
import com.solveno.im.freshEventBus
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.visibleTexts
import com.solveno.im.tap
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** The menus of a chat row (burn time, private space, mute, clear, delete, remark) and the chat screen's notices. */
@RunWith(RobolectricTestRunner::class)
class ChatMenuTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own server and
     * users; freshEventBus runs right after start and again in tearDown.
     */
    private val server = AppTestSupport.startServer().also { freshEventBus() }
    private val aliceId = server.addUser("13800000001", "pass1234", "Alice")
    private val bobId = server.addUser("13800000002", "pass1234", "Bob")
    private val alice = ApiUser(server, "13800000001", "pass1234")
    private val bob = ApiUser(server, "13800000002", "pass1234")
    /**
     * The chat id from Bob's side; stored() and the server calls below filter by it, so the local
     * rows and the server's rows must share this id.
     */
    private val cid = bob.chatWith(aliceId)

    /**
     * Under Robolectric a MediaPlayer needs media info for its data source; this answers every
     * source with a 300 ms clip and no preparation delay, so the chat's chimes can play.
     */
    init {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    @After
    fun tearDown() {
        server.stop()
        freshEventBus()
    }

    /** Bob (a friend) wrote to Alice; Alice logs in and sees his row. */
    private fun aliceWithBobsRow(): MainActivity {
        // Befriending first puts Bob's message on the main list under his own name; in
        // aStrangersChatOffersTwoTopicsAndTheirInterestTags, without it, the message lands under
        // the strangers' row.
        bob.befriend(alice)
        bob.sendText(cid, "hello alice")
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        waitUntil { visibleTexts(list(main)).contains("Bob") }
        return main
    }

    private fun list(main: MainActivity) = main.findViewById<RecyclerView>(R.id.chatList)

    /**
     * Returns the first laid-out child whose texts hold Bob's nick or the remark name set in
     * aRemarkNameShowsOnTheListAndInTheChat, so lookups still work after the rename; null if no
     * bound child matches.
     */
    private fun row(main: MainActivity): View? =
        list(main).let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { "Bob" in visibleTexts(it) || "老鲍" in visibleTexts(it) } }

    /** Long-presses Bob's row: the chat menu. */
    private fun menu(main: MainActivity): Dialog {
        // The long press has to land on itemLayout, the view that takes the row's clicks; the menu
        // is then read back as the newest dialog.
        row(main)!!.findViewById<View>(R.id.itemLayout).performLongClick()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Presses the positive button of the newest dialog, which must be an AlertDialog or the cast
     * fails; the clear and delete items ask for this confirmation.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /**
     * Reads Alice's settings for Bob as the server holds them, so checks cover what was saved and
     * not only what the UI shows.
     */
    private fun friendVo() = alice.post("friends/getFid", mapOf("friendId" to bobId)).getAsJsonObject("friendVo")

    private fun stored(): List<Message> = SQLite.select().from(Message::class.java).where(Message_Table.chatId.eq(cid)).queryList()

    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    /** Alice opens Bob's chat from his row, reads what is there and goes back. */
    private fun readBobsChat(main: MainActivity, text: String) {
        tap(row(main)!!.findViewById(R.id.itemLayout))
        val chat = next(main, MessageListActivity::class.java)
        // Waiting also for the stored row means tests that later edit or clear that row find it
        // already saved.
        waitUntil { text in chatTexts(chat) && stored().any { it.text == text } }
        tap(chat.findViewById(R.id.back))
    }

    @Test
    fun burnTimeFromTheRowMenuIsKeptAndPurgesReadMessagesPastIt() {
        val main = aliceWithBobsRow()
        readBobsChat(main, "hello alice")
        // Bob's next message should be pushed over Alice's live link, so the send waits until the
        // server reports it up.
        waitUntil { server.isLinkUp(aliceId) }
        bob.sendText(cid, "still here")
        waitUntil { stored().any { it.text == "still here" } }
        // The menu is kept open so its label can be checked in place after the change; a second
        // long press then checks that the label also comes back from the saved setting.
        val m = menu(main)
        tap(m.findViewById(R.id.messageSettings))
        // After tapping switch5, the toast is the cue that the choice reached the server, which
        // the next line checks as burnEnum Min5.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.switch5))
        toast("会话消息保存设置成功")
        assertEquals("Min5", friendVo().get("burnEnum").asString)
        assertEquals("5分钟", m.findViewById<TextView>(R.id.messageSettings).text.toString())
        assertTrue(visibleTexts(m.window!!.decorView).containsAll(listOf("消息保存时间", "备注名"))) // each value row says what it sets
        assertEquals("5分钟", menu(main).findViewById<TextView>(R.id.messageSettings).text.toString())
        // Alice read the first message six minutes ago: opening the chat purges it, the unread one stays
        stored().single { it.text == "hello alice" }.apply { readMessageTime = System.currentTimeMillis() - 6 * 60_000 }.save()
        tap(row(main)!!.findViewById(R.id.itemLayout))
        val chat = next(main, MessageListActivity::class.java)
        waitUntil { "still here" in chatTexts(chat) }
        assertTrue("hello alice" !in chatTexts(chat))
        assertTrue(stored().none { it.text == "hello alice" })
    }

    @Test
    fun movingAChatWithoutAPrivateSpacePasswordLeadsToThePrivateSpaceScreen() {
        val main = aliceWithBobsRow()
        val m = menu(main)
        // With no private space password set, the tap opens a dialog instead of moving the chat;
        // its save leads to the private space screen, and afterwards both that dialog and the menu
        // must be closed.
        m.findViewById<View>(R.id.spaceMode_tv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.save).performClick()
        next(main, com.solveno.im.ui.user.ParallelSpaceActivity::class.java)
        assertTrue(!m.isShowing && !ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun movingAChatIntoThePrivateSpaceTakesItOffThePublicList() {
        // Setting the password before login lets the tap move the chat at once.
        alice.post("account/setPrivacyPwd", mapOf("privacyPwd" to "1234"))
        val main = aliceWithBobsRow()
        tap(menu(main).findViewById(R.id.spaceMode_tv))
        waitUntil { "Bob" !in visibleTexts(list(main)) }
        // The server records spaceMode 2, and 2 is also the list kind passed to getChatList, whose
        // callback must then include the chat.
        assertEquals(2, friendVo().get("spaceMode").asInt)
        var privateList: List<ChatListItem> = emptyList()
        MessageCenter.getChatList(2) { privateList = it }
        waitUntil { privateList.any { it.cid == cid } }
    }

    @Test
    fun mutingAChatMarksItsRowKeepsItOnTheServerAndSilencesTheChime() {
        val main = aliceWithBobsRow()
        // Setting isChecked fires the switch's change listener, which saves the mute; the toast
        // and disturb 1 confirm the server got it.
        menu(main).findViewById<SwitchCompat>(R.id.notificationSwitch).isChecked = true
        toast("会话免打扰设置成功")
        assertEquals(1, friendVo().get("disturb").asInt)
        waitUntil { row(main)!!.findViewById<View>(R.id.disturbFlag).visibility == View.VISIBLE }
        // in the open chat Bob's next message comes without the chime
        tap(row(main)!!.findViewById(R.id.itemLayout))
        val chat = next(main, MessageListActivity::class.java)
        waitUntil { "hello alice" in chatTexts(chat) && server.isLinkUp(aliceId) }
        var players = 0
        // The provider is swapped only once the chat is open and linked, and counts each lookup; a
        // chime would have to fetch media info, so zero after the message shows means none played.
        ShadowMediaPlayer.setMediaInfoProvider { players++; ShadowMediaPlayer.MediaInfo(300, 0) }
        bob.sendText(cid, "quiet please")
        waitUntil { "quiet please" in chatTexts(chat) }
        assertEquals(0, players)
    }

    @Test
    fun clearingAChatEmptiesItsHistory() {
        val main = aliceWithBobsRow()
        readBobsChat(main, "hello alice")
        tap(menu(main).findViewById(R.id.deleteMessages))
        confirm()
        toast("清除会话内容成功")
        // Comparing with an empty list demands that every local row of the chat is gone, not just
        // the one read message.
        assertEquals(emptyList<Message>(), stored())
    }

    @Test
    fun deletingAChatRemovesItsRowForGood() {
        val main = aliceWithBobsRow()
        tap(menu(main).findViewById(R.id.deleteChat))
        confirm()
        toast("删除会话成功")
        waitUntil { "Bob" !in visibleTexts(list(main)) }
        // A forced list refresh follows; the ten short waits, about half a second, give it time to
        // run, and the row must still stay away and the chat must be absent from the server's cid
        // list.
        EventBus.getDefault().post(RefreshChatList())
        repeat(10) { waitUntil { true }; Thread.sleep(50) }
        assertTrue("Bob" !in visibleTexts(list(main)))
        assertTrue(alice.post("message/getCids").getAsJsonArray("cids").none { it.asJsonObject.get("cid").asLong == cid })
    }

    @Test
    fun aRemarkNameShowsOnTheListAndInTheChat() {
        val main = aliceWithBobsRow()
        tap(menu(main).findViewById(R.id.noteNick))
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<EditText>(R.id.input).setText("老鲍")
        tap(edit.findViewById(R.id.save))
        toast("设置备注名成功")
        // The first entry of friends/list is taken to be Bob; his noteNick there must already be
        // the new name.
        assertEquals("老鲍", alice.post("friends/list", mapOf("ship" to 2)).getAsJsonArray("friends")[0].asJsonObject.get("noteNick").asString)
        waitUntil { "老鲍" in visibleTexts(list(main)) }
        tap(row(main)!!.findViewById(R.id.itemLayout))
        val chat = next(main, MessageListActivity::class.java)
        waitUntil { chat.findViewById<TextView>(R.id.chatUserName).text.toString() == "老鲍" }
    }

    /** The device's media store, holding the pictures the screenshot tool saves. */
    class Media : ContentProvider() {
        /**
         * One cursor holds every inserted picture; query hands back this same cursor rewound to
         * before its first row, so each query reads all rows from the start.
         */
        val rows = MatrixCursor(arrayOf(MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED))
        override fun onCreate() = true
        /**
         * Each insert adds the path and date and notifies observers of the uri, which is how a
         * watcher on the media store hears of a new picture; the values must not be null.
         */
        override fun insert(uri: Uri, v: ContentValues?): Uri {
            rows.addRow(arrayOf(v!!.getAsString(MediaStore.Images.ImageColumns.DATA), v.getAsLong(MediaStore.Images.ImageColumns.DATE_ADDED)))
            context!!.contentResolver.notifyChange(uri, null)
            return uri
        }
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor = rows.also { it.moveToPosition(-1) }
        /**
         * Only insert and query matter here; type, delete and update do nothing.
         */
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun aScreenshotInAnOpenChatTellsTheOtherSide() {
        // Registers Media under the media store's authority so the app's resolver calls land on
        // it; storage permission is granted before login.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = aliceWithBobsRow()
        tap(row(main)!!.findViewById(R.id.itemLayout))
        val chat = next(main, MessageListActivity::class.java)
        // The picture lies in a Screenshots folder and DATE_ADDED is now in seconds, the column's
        // unit; this insert alone must make the app send a proto 1010 message that Bob's list then
        // shows.
        chat.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.ImageColumns.DATA, "/sdcard/Pictures/Screenshots/Screenshot_1.png")
            put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        })
        waitUntil { bob.post("message/list", mapOf("cid" to cid, "direction" to -1)).getAsJsonArray("messages").any { it.asJsonObject.get("proto").asInt == 1010 } }
        // Bob's screenshot reaches Alice's open chat as the notice
        waitUntil { server.isLinkUp(aliceId) }
        // The other direction: Bob posts the same proto by hand, and Alice's open chat must render
        // it as the notice.
        bob.post("message/send/", mapOf("cid" to cid.toString(), "proto" to 1010, "ctype" to 1, "content" to "{\"tip\":\"已截图\"}"))
        waitUntil { "对方已截图" in chatTexts(chat) }
    }

    @Test
    fun aStrangersChatOffersTwoTopicsAndTheirInterestTags() {
        // Bob is not befriended here, so his message reaches Alice under the strangers' row, taken
        // as the list's first child.
        bob.post("tag/add", mapOf("id" to 1))
        bob.post("tag/add", mapOf("id" to 2))
        bob.sendText(cid, "hello alice")
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        waitUntil { visibleTexts(list(main)).contains("陌生人消息") }
        tap(list(main).getChildAt(0).findViewById(R.id.itemLayout))
        val strangers = next(main, com.solveno.im.ui.friends.StrangerFriendsActivity::class.java)
        val rows = strangers.findViewById<RecyclerView>(R.id.list)
        waitUntil { visibleTexts(rows).contains("Bob") }
        tap(rows.getChildAt(0).findViewById(R.id.itemLayout))
        val chat = next(strangers, MessageListActivity::class.java)
        // The tag line fills in asynchronously; the topics are read only once it carries its
        // prefix.
        waitUntil { chat.findViewById<TextView>(R.id.tag).text.startsWith("TA的兴趣标签") }
        val topics = listOf(R.id.doing, R.id.doing2).map { chat.findViewById<TextView>(it).text.toString() }
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.ts).visibility)
        assertTrue(topics.all { it.isNotEmpty() })
        assertNotEquals(topics[0], topics[1])
        val tags = alice.post("tag/getTagsByUid", mapOf("uid" to bobId)).getAsJsonArray("tags").map { it.asJsonObject.get("name").asString }
        // The expected line is built from the server's own tag names, joined with "、" after the
        // prefix.
        assertEquals("TA的兴趣标签：" + tags.joinToString("、"), chat.findViewById<TextView>(R.id.tag).text.toString())
    }

    @Test
    fun aFourthMessageToAStrangerWhoNeverAnsweredBringsTheLimitNoticeAndItsGiftButton() {
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        // Searching by phone opens a chat with Bob without friendship or any reply from him.
        val chat = AppTestSupport.openChatBySearch(main, "13800000002")
        for (i in 1..4) {
            chat.findViewById<EditText>(R.id.edit_text).setText("m$i")
            tap(chat.findViewById(R.id.emotion_send))
            // Each send must settle, stored and no longer LOADING, before the next one, so the
            // fourth send is judged after three were delivered.
            waitUntil { stored().any { it.text == "m$i" && it.messageStatus != com.stfalcon.chatkit.messages.MessageStatus.LOADING } }
        }
        // Only m1 to m3 reach the server; each content is JSON, and the text is cut from between
        // the first :" and the next quote.
        assertEquals(listOf("m1", "m2", "m3"), bob.post("message/list", mapOf("cid" to cid)).getAsJsonArray("messages").map { it.asJsonObject.get("content").asString.substringAfter(":\"").substringBefore("\"") })
        waitUntil { chatTexts(chat).any { it.contains("陌生人只能发送三条消息") } }
        val list = chat.findViewById<RecyclerView>(R.id.messagesList)
        // The notice row is the first list child with a text holding the limit phrase; its send
        // button must start GiftActivity.
        val tips = (0 until list.childCount).map { list.getChildAt(it) }.first { v -> visibleTexts(v).any { it.contains("三条消息") } }
        assertTrue("送礼物" in visibleTexts(tips))
        tap(tips.findViewById(R.id.send))
        assertEquals(GiftActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
    }
}
