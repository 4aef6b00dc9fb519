/*
 * Drives Alice's app through Robolectric screens while Bob and Carol act through ApiUser requests
 * to a server that each test instance starts for itself. seed registers the users, can make Bob a
 * friend who has already written, logs Alice in and waits until both the app and the server see
 * her link up. The AppSwitcher puts the app in the background so that incoming events raise
 * notifications, which are read back from the shadow NotificationManager. Screen flows advance
 * with next, and closed destroys a finished activity, since Robolectric does not do so on its own.
 */
package com.solveno.im.notifiction

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.igexin.sdk.message.GTTransmitMessage
import com.netease.nim.avchatkit.activity.AVChatActivity
import com.solveno.im.ApiUser
import com.solveno.im.AppSwitcher
import com.solveno.im.AppTestSupport
import com.solveno.im.AppTestSupport.click
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.data.pipeline.TCPMessageManager
import com.solveno.im.freshEventBus
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.main.AVChatSpeechActivity
import com.solveno.im.ui.main.ExploreFragmentV6
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.ui.main.SpeechMatchingActivity
import com.solveno.im.visibleTexts
import com.solveno.im.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/** Calls, notifications, push and group events. Alice drives the app; Bob and Carol act through the API. */
@RunWith(RobolectricTestRunner::class)
class CallsAndPushTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, and
     * freshEventBus runs after it has started.
     */
    private val server = AppTestSupport.startServer().also { freshEventBus() }
    /**
     * Used to move the app between background and foreground around the notification checks.
     */
    private val switcher = AppSwitcher()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by seed; each test calls seed before using alice or bob.
     */
    private lateinit var alice: ApiUser
    private lateinit var bob: ApiUser

    @After
    fun tearDown() = server.stop()

    /** Alice and her friend Bob, who wrote first; Alice on the home screen with her link up. */
    private fun seed(friends: Boolean = true): MainActivity {
        server.addUser("13800000001", "pass1234", "Alice")
        server.addUser("13800000002", "pass1234", "Bob")
        alice = ApiUser(server, "13800000001", "pass1234")
        bob = ApiUser(server, "13800000002", "pass1234")
        // Bob's first message gives Alice a chat row for him when she logs in, which the call test
        // taps.
        if (friends) {
            bob.befriend(alice)
            bob.sendText(bob.chatWith(alice.id), "hello alice")
        }
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        // Both sides are checked, the app's link state and the server's record of Alice's link, so
        // messages sent right after seed are delivered live.
        waitUntil { TCPMessageManager.status == TCPMessageManager.STATUS_RUNNING && server.isLinkUp(alice.id) }
        return main
    }

    /**
     * Lists what the app has posted through the shadow NotificationManager; a cancelled
     * notification drops out, as the tap test relies on.
     */
    private fun notifications(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * If EXTRA_TEXT is missing, Kotlin's toString on null gives "null" rather than throwing.
     */
    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * The in checks against this list match a whole text entry, such as a row's name.
     */
    private fun chatRows(main: MainActivity) = visibleTexts(main.findViewById<RecyclerView>(R.id.chatList))

    // The call screen opens with the friend's name, the call request reaches Bob, hanging up ends the call
    @Test
    fun callingAFriendOpensTheCallScreen() {
        val main = seed()
        // The tap below takes the list's first child, which is Bob's row because his is the only
        // chat.
        waitUntil { "Bob" in chatRows(main) }
        // Overlay and permission grants are set before the voice button is pressed, so the call
        // screen can open directly.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) // the chat's screenshot watcher asks for storage
        tap(main.findViewById<RecyclerView>(R.id.chatList).getChildAt(0).findViewById(R.id.itemLayout))
        val chat = next(main, MessageListActivity::class.java)
        click(chat, R.id.chatVoice)
        val call = next(chat, AVChatActivity::class.java)
        assertTrue("Bob" in visibleTexts(call.window.decorView))
        val cid = bob.chatWith(alice.id)
        // Polls Bob's side of the chat for a proto 9 message, the call request the app sends when
        // the call starts.
        waitUntil { bob.post("message/list", mapOf("cid" to cid, "direction" to -1)).getAsJsonArray("messages").any { it.asJsonObject.get("proto").asInt == 9 } }
        // a second call while this one runs is refused
        click(chat, R.id.chatVoice)
        // The toast text is compared verbatim, so any change to the refusal wording breaks this
        // check.
        assertEquals("正在通话中，无法进行音视频通话", ShadowToast.getTextOfLatestToast())
        // The hangup control is found by its label text, not by id.
        tap(viewWithText(call, "挂断"))
        assertTrue(call.isFinishing)
        // Runs the call screen's destroy, after which the needFinish flag is checked.
        closed(call)
        assertTrue(AVChatActivity.needFinish)
        // the unanswered call leaves its end row on both sides
        waitUntil { bob.post("message/list", mapOf("cid" to cid, "direction" to -1)).getAsJsonArray("messages").any { it.asJsonObject.get("proto").asInt == 10 } }
        // Closing the chat and reopening it from the list makes the new screen load the call's end
        // row.
        chat.finish()
        tap(main.findViewById<RecyclerView>(R.id.chatList).getChildAt(0).findViewById(R.id.itemLayout))
        val again = next(main, MessageListActivity::class.java)
        waitUntil { "已取消" in com.solveno.im.chatTexts(again) }
    }

    /** The system destroys a finished call screen (Robolectric leaves that to the test). */
    private fun closed(call: android.app.Activity) = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(call)

    /**
     * Depth-first search for the first TextView whose text equals label exactly; the !! fails the
     * test when none matches.
     */
    private fun viewWithText(a: android.app.Activity, label: String): View {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == label -> v
            // firstNotNullOfOrNull stops at the first child subtree with a match, so earlier
            // children win.
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(a.window.decorView)!!
    }

    // Bob's call rings while Alice's app is in the background; unanswered it becomes a missed call
    @Test
    fun anUnansweredCallLeavesAMissedCall() {
        val main = seed()
        val cid = bob.chatWith(alice.id)
        // With the app in the background, the incoming call is expected as a notification rather
        // than on screen.
        switcher.toBackground()
        // Bob sends the call request himself as proto 9, its content a JSON string carrying his
        // id, nick and type "1".
        bob.post("message/send/", mapOf("cid" to cid.toString(), "proto" to 9, "ctype" to 1,
            "content" to "{\"id\":${bob.id},\"nick\":\"Bob\",\"type\":\"1\"}"))
        waitUntil { notifications().any { text(it) == "您收到一个语言聊天请求" } }
        // Proto 10 with duration 0 ends the call before anyone answered.
        bob.post("message/send/", mapOf("cid" to cid.toString(), "proto" to 10, "ctype" to 1, "content" to "{\"type\":\"1\",\"duration\":0}"))
        // Equality with a one-item list requires the ringing notification to be replaced, leaving
        // only the missed-call one.
        waitUntil { notifications().map(::text) == listOf("您有一个未接通话") }
        switcher.toForeground(main)
        // Back in the foreground, the chat list has to show the missed call in its rows.
        waitUntil { "未接来电" in chatRows(main) }
    }

    // Two users waiting for a voice match are paired and reveal themselves
    @Test
    fun voiceMatchPairsTwoUsersWhoCanRevealThemselves() {
        // No friendship here; matching is between users who are not friends.
        val main = seed(friends = false)
        // Bob's first domatch finds no partner, so he is already waiting when Alice starts
        // matching.
        assertEquals(0, bob.post("voicematch/domatch", mapOf("targetSex" to 0)).get("haveResult").asInt)
        click(main, R.id.tabExplore)
        val tiles = main.supportFragmentManager.fragments.first { it is ExploreFragmentV6 }.requireView().findViewById<RecyclerView>(R.id.friendList)
        visibleTexts(tiles)
        (0 until tiles.childCount).map { tiles.getChildAt(it) }.first { "语音匹配" in visibleTexts(it) }.performClick()
        val matching = next(main, SpeechMatchingActivity::class.java)
        click(matching, R.id.match)
        val call = next(matching, AVChatSpeechActivity::class.java)
        // The matching screen finishes itself once the call screen opens.
        assertTrue(matching.isFinishing)
        // Bob's second domatch returns the pairing with Alice and its relationId, which the later
        // calls need.
        val relation = bob.post("voicematch/domatch", mapOf("targetSex" to 0)).getAsJsonObject("result").get("relationId").asInt
        // Bob reveals himself, after which Alice's call screen has to show his nick.
        bob.post("voicematch/publicMe", mapOf("relationId" to relation))
        waitUntil { call.findViewById<TextView>(com.netease.nim.demo.R.id.name).text.toString() == "Bob" }
        // Alice reveals herself; Bob's getStatus then reports her nick as targetNick.
        click(call, R.id.publicMe)
        waitUntil { bob.post("voicematch/getStatus", mapOf("relationId" to relation)).getAsJsonObject("result").get("targetNick").asString == "Alice" }
        // Re-queries the server on each call, so it can be polled after the hangup.
        val busy = { bob.post("gift/isBusyShowGift", mapOf("targetUid" to alice.id)).get("isBusy").asInt == 1 }
        assertTrue(busy())
        click(call, R.id.avchat_audio_hangup)
        assertTrue(call.isFinishing)
        closed(call)
        // the match is over on the server: Alice is no longer busy
        waitUntil { !busy() }
    }

    // In the background a message raises a notification that opens its chat; a muted chat raises none
    @Test
    fun backgroundMessageNotifiesAndTheTapOpensTheChat() {
        server.addUser("13800000003", "pass1234", "Carol")
        val carol = ApiUser(server, "13800000003", "pass1234")
        val main = seed()
        carol.befriend(alice)
        val carolCid = carol.chatWith(alice.id)
        // Alice mutes Carol's chat through the API before the app goes to the background.
        alice.post("message/disturb", mapOf("cid" to carolCid, "disturb" to 1))
        switcher.toBackground()
        carol.sendText(carolCid, "muted news")
        // Waiting until the muted message is stored means that, if it were going to notify, its
        // notification would already count toward the single check below.
        waitUntil { MessageCenter.getLastMessageForChat(carolCid)?.text == "muted news" }
        val cid = bob.chatWith(alice.id)
        bob.sendText(cid, "are you there")
        waitUntil { notifications().isNotEmpty() }
        val n = notifications().single()
        assertEquals("Bob", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("are you there", text(n))
        // Fires the notification's intent as a tap would; the wait that follows expects the
        // notification to be cleared.
        n.contentIntent.send()
        waitUntil { notifications().isEmpty() }
        val opened = next(main, MessageListActivity::class.java)
        // The chat opened by the notification receives Bob's ChatListItem under "chatItem", and
        // its cid must match.
        assertEquals(cid, (opened.intent.getSerializableExtra("chatItem") as com.solveno.im.data.db.ChatListItem).cid)
    }

    // The push SDK's token is bound on the server; a payload it hands over is stored and notified
    @Test
    fun pushTokenIsBoundAndAPushedMessageIsStoredAndNotified() {
        seed()
        // The server must hold a push id for Alice before the pushed payload is handed over.
        waitUntil { server.pushId(alice.id).isNotEmpty() }
        switcher.toBackground()
        val cid = bob.chatWith(alice.id)
        // Mimics a server message, with content itself a JSON string nested inside the JSON.
        val payload = """{"mid":"777","cid":"$cid","fromUid":${bob.id},"ctype":1,"proto":1,"state":0,
            "content":"{\"txt\":\"while you were away\"}","createTime":${System.currentTimeMillis()}}"""
        // Calls the receiver directly with the app context, in place of the push SDK delivering
        // the payload.
        MessageReceiver().onReceiveMessageData(app, GTTransmitMessage(payload.toByteArray()))
        // Asserted without any wait, so the message has to be stored by the time
        // onReceiveMessageData returns.
        assertEquals("while you were away", MessageCenter.getLastMessageForChat(cid)?.text)
        assertEquals("while you were away", text(notifications().single()))
    }

    // Renaming a group Alice is in shows a system line in that group's chat
    @Test
    fun groupRenameShowsAsASystemEvent() {
        seed()
        // Bob creates a room with Alice as a member, and its rid is then used as the chat id.
        val rid = bob.post("room/create", mapOf("name" to "Hikers", "users" to listOf(mapOf("uid" to alice.id)))).get("rid").asLong
        bob.post("room/setName", mapOf("rid" to rid, "name" to "Climbers"))
        // The system line is built from Bob's nick and the new name.
        waitUntil { MessageCenter.getLastMessageForChat(rid)?.text == "Bob 修改了群聊名称：Climbers" }
        // The stored system line has to carry messageType 143.
        assertEquals(143, MessageCenter.getLastMessageForChat(rid)!!.messageType)
    }
}
