/*
 * Exercises group chats under Robolectric. One user logs into the app while the others are ApiUser
 * handles that create rooms, send messages and read them back from the server. Most tests build a
 * group with group() and open it from the chat list through row and openGroup. They then go on to
 * the info or member screens with info and members, and check both the screen and the server's
 * room and message lists. The media player shadow is given a fixed clip so sending can play its
 * sound. Each test stops its server and renews the event bus afterwards.
 */
package com.solveno.im.ui.friends

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.solveno.im.ApiUser
import com.solveno.im.AppTestSupport.click
import com.solveno.im.AppTestSupport.logIn
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.startServer
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.chatTexts
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.freshEventBus
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.visibleTexts
import com.solveno.im.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** Group chats: one user drives the app, the others act through the stand-in server's API. */
@RunWith(RobolectricTestRunner::class)
class GroupChatTest {
    /**
     * A new instance per test means a new server and event bus. The three users are added in
     * declaration order after the server starts.
     */
    private val server = startServer().also { freshEventBus() }
    private val a = user("13800000001", "Alice")
    private val b = user("13800000002", "Bob")
    private val c = user("13800000003", "Carol")

    init {
        // Every media source reports a 300 ms duration with no preparation delay, so a player can
        // prepare without a real file.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) } // the send chime
    }

    /**
     * Adds the user to the server and returns an ApiUser for the same phone. The id returned by
     * addUser is dropped, and the tests use the ApiUser's id instead.
     */
    private fun user(phone: String, nick: String) = server.addUser(phone, "pass1234", nick).let { ApiUser(server, phone, "pass1234") }

    @After
    fun tearDown() {
        server.stop()
        freshEventBus()
    }

    /** owner creates a group with the others (through the API); returns its id. */
    private fun group(owner: ApiUser, vararg others: ApiUser): Long =
        owner.post("room/create", mapOf("spaceMode" to 1, "name" to "", "users" to (listOf(owner) + others).map { mapOf("uid" to it.id, "role" to 2) }))
            .get("rid").asLong

    /**
     * Unlike the rows helper in FriendsTest, this one waits for an exact item count rather than a
     * text, then returns every attached child.
     */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        waitUntil { list.adapter?.itemCount == count }
        visibleTexts(list) // lays the list out at phone size, so its rows exist
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Waits until some text in the chat list starts with the name, then returns the first attached
     * row holding such a text.
     */
    private fun row(main: MainActivity, name: String): View {
        val list = main.findViewById<RecyclerView>(R.id.chatList)
        fun shown(v: View) = visibleTexts(v).any { it.startsWith(name) } // long names are cut to ten characters and "..."
        waitUntil { shown(list) }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { shown(it) }
    }

    /** Logs phone in and opens the group's chat from its row in the chat list. */
    private fun openGroup(phone: String, name: String, main: MainActivity = logIn(phone, "pass1234")): MessageListActivity {
        tap(row(main, name).findViewById(R.id.itemLayout))
        return next(main, MessageListActivity::class.java)
    }

    /** The left group's row leaves the chat list with its local item, and stays gone over the next two seconds of syncs. */
    private fun rowStaysGone(main: MainActivity, rid: Long, name: String) {
        // A row counts as gone only when MessageCenter has no chat item for the rid and no text in
        // the list starts with the name.
        fun gone() = com.solveno.im.ui.chat.MessageCenter.findChatListItem(rid) == null &&
            visibleTexts(main.findViewById(R.id.chatList)).none { it.startsWith(name) }
        waitUntil { gone() }
        val end = System.currentTimeMillis() + 2000
        // This wait keeps polling for two seconds and asserts on every poll, so a row that returns
        // during later syncs fails the test at once.
        waitUntil { assertTrue(gone()); System.currentTimeMillis() > end }
    }

    private fun header(chat: Activity) = chat.findViewById<TextView>(R.id.chatUserName).text.toString()

    /** The group info screen, opened from the chat header. */
    private fun info(chat: MessageListActivity): GroupChatActivity {
        // The info screen is opened only after the header's group_count text is non-empty.
        waitUntil { chat.findViewById<TextView>(R.id.group_count).text.isNotEmpty() }
        click(chat, R.id.chatAvatarGroup)
        return next(chat, GroupChatActivity::class.java)
    }

    private fun tapText(activity: Activity, text: String) {
        // Searches the view tree depth first for the first TextView whose text equals the given
        // text exactly. The !! below fails the test if none is found.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        tap(find(activity.window.decorView)!!)
    }

    private fun members(chat: MessageListActivity): GroupChatMembersActivity {
        val info = info(chat)
        tapText(info, "群成员")
        return next(info, GroupChatMembersActivity::class.java)
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    private fun send(chat: MessageListActivity, text: String) {
        // append keeps anything already in the input, such as a chosen mention, before the send
        // button is clicked.
        chat.findViewById<EditText>(R.id.edit_text).append(text)
        click(chat, R.id.emotion_send)
    }

    /** What user reads in chat cid: each message's proto and content. */
    private fun reads(user: ApiUser, cid: Long): List<Pair<Int, String>> =
        user.post("message/list", mapOf("cid" to cid, "direction" to 1)).getAsJsonArray("messages")
            .map { (it as JsonObject).let { m -> m.get("proto").asInt to m.get("content").asString } }

    private fun room(user: ApiUser, rid: Long) = user.post("room/info", mapOf("rid" to rid))

    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun creatingAGroupFromTwoFriendsOpensItsChatAndAMessageReachesBoth() {
        a.befriend(b); a.befriend(c)
        val main = logIn("13800000001", "pass1234")
        // The test waits until FriendManager holds both friends before opening the selection
        // screen.
        waitUntil { FriendManager.getFriends()?.size == 2 }
        click(main, R.id.tabPhotoWall)
        click(main, R.id.addFriend)
        tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.group_chat_layout))
        val select = next(main, SelectFriendsActivity::class.java)
        // Carol is ticked from a search; once it is cleared, Bob's row (the same recycled row) is ticked too
        val search = select.findViewById<EditText>(R.id.searchFriend)
        search.setText("Car")
        // Carol is ticked while the search shows only her row.
        rows(select.findViewById(R.id.selectFriendList), 1)[0].findViewById<View>(R.id.selectRadioButton).performClick()
        search.setText("")
        rows(select.findViewById(R.id.selectFriendList), 2).first { "Bob" in visibleTexts(it) }.findViewById<View>(R.id.selectRadioButton).performClick()
        click(select, R.id.done)
        val chat = next(select, MessageListActivity::class.java)
        assertEquals("创建群聊成功", ShadowToast.getTextOfLatestToast())
        waitUntil { header(chat) == "Alice、 Car..." } // the name "Alice、 Carol、 Bob", cut to ten characters
        send(chat, "大家好")
        // The new chat's id comes from the ChatListItem passed in the intent. Both other members
        // then read the message from the server by that id.
        val cid = (chat.intent.getSerializableExtra("chatItem") as com.solveno.im.data.db.ChatListItem).cid
        waitUntil { reads(b, cid).any { it.second.contains("大家好") } }
        assertTrue(reads(c, cid).any { it.second.contains("大家好") })
    }

    @Test
    fun theOwnerInvitesAFriendFromTheMemberList() {
        a.befriend(b); a.befriend(c)
        val rid = group(a, b)
        // A group created with an empty name shows its members' nicks joined by 、, so the row is
        // found by Alice、Bob.
        val members = members(openGroup("13800000001", "Alice、Bob"))
        // The wait for both friends comes before the invite screen opens, since that screen shows
        // two rows.
        waitUntil { FriendManager.getFriends()?.size == 2 }
        click(members, R.id.addGroupMembers)
        val select = next(members, SelectFriendsActivity::class.java)
        val rows = rows(select.findViewById(R.id.selectFriendList), 2)
        val bob = rows.first { visibleTexts(it).contains("Bob") }.findViewById<View>(R.id.selectRadioButton)
        assertFalse(bob.isEnabled) // already a member
        rows.first { visibleTexts(it).contains("Carol") }.findViewById<View>(R.id.selectRadioButton).performClick()
        click(select, R.id.done)
        toast("邀请入群成功")
        // The server counts three members after the invite.
        assertEquals(3, room(c, rid).get("count").asInt)
        waitUntil { visibleTexts(members.findViewById(R.id.membersList)).contains("Carol") }
    }

    @Test
    fun theMemberListShowsEveryoneAndOpensAMembersProfile() {
        // Bob owns this group, so Alice, who is logged in, sees no remove buttons.
        group(b, a, c)
        val members = members(openGroup("13800000001", "Bob、Alice、"))
        val rows = rows(members.findViewById(R.id.membersList), 3)
        // Members are listed in the order the owner gave them, with the owner first.
        assertEquals(listOf("Bob", "Alice", "Carol"), rows.map { it.findViewById<TextView>(R.id.chatListName).text.toString() })
        assertTrue(rows.none { it.findViewById<View>(R.id.deleteMembers).visibility == View.VISIBLE }) // not the owner
        waitUntil { rows[2].findViewById<TextView>(R.id.chatListEngName).text.isNotEmpty() } // the row opens a profile once its user is loaded
        tap(rows[2].findViewById(R.id.itemLayout))
        val profile = next(members, FriendDetailActivityV2::class.java)
        // The profile receives Carol's FriendModel under the key friend.
        assertEquals(c.id, (profile.intent.getSerializableExtra("friend") as com.solveno.im.FriendModel).id)
    }

    @Test
    fun theOwnerRemovesAMemberWhoseChatGetsTheSystemRow() {
        val rid = group(a, b, c)
        val chat = openGroup("13800000001", "Alice、Bob、")
        val members = members(chat)
        // Carol is the third row, after Alice and Bob.
        val carol = rows(members.findViewById(R.id.membersList), 3)[2]
        tap(carol.findViewById(R.id.deleteMembers))
        confirm()
        toast("踢出群聊成功")
        // Only Alice and Bob remain, in that order.
        assertEquals(listOf(a.id, b.id), room(a, rid).getAsJsonArray("users").map { it.asJsonObject.get("uid").asLong })
        // The open chat's header count drops from 3 to 2.
        waitUntil { chat.findViewById<TextView>(R.id.group_count).text == "2" }
        // The room id serves as the chat id here. Bob's last message must have proto 1025 and name
        // Carol in its content.
        val kick = reads(b, rid).last()
        assertEquals(1025, kick.first)
        assertTrue(kick.second.contains("Carol"))
    }

    @Test
    fun renamingTheGroupFromItsMenuRenamesItsRowAndHeader() {
        val rid = group(a, b, c)
        val main = logIn("13800000001", "pass1234")
        // A long press on the row opens the group menu dialog. Its items open a second dialog with
        // an input.
        row(main, "Alice、Bob、").findViewById<View>(R.id.itemLayout).performLongClick()
        val menu = ShadowDialog.getLatestDialog() as Dialog
        tap(menu.findViewById(R.id.changeGroupChatName))
        val edit = ShadowDialog.getLatestDialog() as Dialog
        edit.findViewById<EditText>(R.id.input).setText("周末爬山")
        tap(edit.findViewById(R.id.save))
        toast("修改群名称成功")
        assertEquals("周末爬山", room(b, rid).get("name").asString)
        // Carol's last message after the rename has proto 1026.
        assertEquals(1026, reads(c, rid).last().first)
        tap(row(main, "周末爬山").findViewById(R.id.itemLayout))
        val chat = next(main, MessageListActivity::class.java)
        waitUntil { header(chat) == "周末爬山" }
    }

    @Test
    fun myNicknameInTheGroupIsWhatTheOthersSee() {
        // Bob is a plain member in this group, yet he can still set his own nickname.
        val rid = group(a, b)
        val main = logIn("13800000002", "pass1234")
        row(main, "Alice、Bob").findViewById<View>(R.id.itemLayout).performLongClick()
        val menu = ShadowDialog.getLatestDialog() as Dialog
        tap(menu.findViewById(R.id.noteNick))
        val edit = ShadowDialog.getLatestDialog() as Dialog
        edit.findViewById<EditText>(R.id.input).setText("小B")
        tap(edit.findViewById(R.id.save))
        toast("修改我在群里的昵称成功")
        // The server's user entry for Bob carries the new nick.
        assertEquals("小B", room(a, rid).getAsJsonArray("users").map { it.asJsonObject }.single { it.get("uid").asLong == b.id }.get("nick").asString)
        // The menu dialog stays open and shows the new nickname in its item.
        waitUntil { menu.findViewById<TextView>(R.id.noteNick).text == "小B" }
        assertTrue("我在群里的昵称" in visibleTexts(menu.window!!.decorView))
    }

    @Test
    fun mentioningAMemberPicksThemAndSendsAMention() {
        val rid = group(a, b, c)
        val chat = openGroup("13800000002", "Alice、Bob、")
        waitUntil { chat.findViewById<TextView>(R.id.group_count).text.isNotEmpty() }
        // Typing @ starts the mention picker for a result. The test builds that activity from the
        // same intent and returns its result by hand.
        chat.findViewById<EditText>(R.id.edit_text).append("@")
        val started = shadowOf(chat).nextStartedActivityForResult
        assertEquals(GroupAtSelectFriendsActivity::class.java.name, started.intent.component!!.className)
        val at = Robolectric.buildActivity(GroupAtSelectFriendsActivity::class.java, started.intent).setup().get()
        val rows = rows(at.findViewById(R.id.selectFriendList), 2) // the others; only the owner may mention everyone
        rows.first { visibleTexts(it).contains("Alice") }.findViewById<View>(R.id.selectRadioButton).performClick()
        click(at, R.id.done)
        // The picker's result code and intent are handed back to the chat as if the picker had
        // finished normally.
        shadowOf(chat).receiveResult(started.intent, shadowOf(at).resultCode, shadowOf(at).resultIntent)
        assertEquals("@Alice ", chat.findViewById<EditText>(R.id.edit_text).text.toString())
        send(chat, "吃饭了")
        waitUntil { reads(a, rid).any { it.second.contains("吃饭了") } }
        val (proto, sent) = reads(a, rid).last()
        // The mention is sent with proto 2, and its content carries Alice's id.
        assertEquals(2, proto)
        assertTrue(sent, sent.contains(a.id.toString()))
    }

    @Test
    fun aMentionOfMeShowsOnMyChatRow() {
        val rid = group(b, a, c)
        val main = logIn("13800000001", "pass1234")
        row(main, "Bob、Alice、")
        waitUntil { server.isLinkUp(a.id) } // the mention comes over A's link
        // The content is a JSON string holding the text and an atUids list with Alice's id and
        // nick. Proto 2 matches what the app itself sends for a mention.
        b.post("message/send/", mapOf("cid" to rid.toString(), "proto" to 2, "ctype" to 2,
            "content" to "{\"txt\":\"@Alice 吃饭了\",\"atUids\":[{\"id\":${a.id},\"nick\":\"Alice\"}]}"))
        // The row's status line shows 有人@我 once the mention arrives.
        waitUntil { row(main, "Bob、Alice、").findViewById<TextView>(R.id.chatListStatusDesc).text == "有人@我" }
    }

    @Test
    fun theOwnerDismissesTheGroupFromItsInfoScreenAndTheChatCloses() {
        val rid = group(a, b)
        val main = logIn("13800000001", "pass1234")
        // The same main activity is reused, so rowStaysGone can check its chat list after the
        // group closes.
        val chat = openGroup("13800000001", "Alice、Bob", main)
        val info = info(chat)
        // The test waits for the dismiss entry to be shown before tapping it.
        waitUntil { visibleTexts(info.window.decorView).contains("解散群聊") }
        tapText(info, "解散群聊")
        confirm()
        // Both the chat and the info screen close.
        waitUntil { chat.isFinishing && info.isFinishing }
        rowStaysGone(main, rid, "Alice、Bob")
        // Bob's last message in the room has proto 1023.
        assertEquals(1023, reads(b, rid).last().first)
        // Bob's send to the dismissed room goes through apiPost with his auth. For this refused
        // send, the reply's status code is expected to be 1.
        val refused = com.solveno.im.apiPost(server, b.auth, "message/send/", mapOf("cid" to rid.toString(), "proto" to 1, "content" to "{\"txt\":\"hi\"}"))
        assertEquals(1, refused.getAsJsonObject("status").get("code").asInt)
    }

    @Test
    fun aMemberQuitsAndTheGroupGoesOnWithoutThem() {
        val rid = group(a, b, c)
        val main = logIn("13800000002", "pass1234")
        // Bob is a plain member here and leaves through the 退出群聊 entry.
        val chat = openGroup("13800000002", "Alice、Bob、", main)
        val info = info(chat)
        tapText(info, "退出群聊")
        confirm()
        waitUntil { chat.isFinishing }
        rowStaysGone(main, rid, "Alice、Bob、")
        // Alice and Carol remain, in their original order.
        assertEquals(listOf(a.id, c.id), room(a, rid).getAsJsonArray("users").map { it.asJsonObject.get("uid").asLong })
    }

    @Test
    fun theOwnersRenameKickAndDismissReachAMember() {
        val rid = group(a, b, c)
        val main = logIn("13800000002", "pass1234")
        row(main, "Alice、Bob、")
        // The owner's actions below reach Bob over his link, so the test waits for that link
        // first.
        waitUntil { server.isLinkUp(b.id) }
        // Each owner action is sent through the API and checked on Bob's open screens in turn:
        // rename, then kick, then dismiss.
        a.post("room/setName", mapOf("rid" to rid, "name" to "周末爬山"))
        tap(row(main, "周末爬山").findViewById(R.id.itemLayout))
        val chat = next(main, MessageListActivity::class.java)
        waitUntil { header(chat) == "周末爬山" }
        a.post("room/kick", mapOf("rid" to rid, "uids" to listOf(c.id)))
        waitUntil { chatTexts(chat).contains("Carol 被移出群聊") }
        a.post("room/dismiss", mapOf("rid" to rid))
        waitUntil { chatTexts(chat).contains("该群聊已解散") }
    }
}
