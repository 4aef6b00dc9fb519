/*
 * Drives the app's networking against an in-process server that is started before each test and
 * stopped after it. The call helper pushes one Retrofit observable through mainCompose and
 * HTTPCallback and waits until either lambda fires, so a success body or a failure exception comes
 * back as one value. A second user is played by postAs and otherPhoneLogsIn, which reach the
 * server API directly. Message tests need the app's TCP link at STATUS_RUNNING first, and
 * awaitArrival captures the NewMessageCome event the link posts on the default EventBus. The
 * upload test round-trips bytes through FileUploader.
 */
package com.solveno.im.data

import com.google.gson.JsonObject
import android.app.Dialog
import com.orhanobut.hawk.Hawk
import com.solveno.im.AccountLogin
import com.solveno.im.AccountLoginResponse
import com.solveno.im.AccountUserInfo
import com.solveno.im.AppTestSupport
import com.solveno.im.BaseRequestModel
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.model.Message
import com.solveno.im.data.pipeline.TCPMessageManager
import com.solveno.im.R
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.login.GotoLoginActivity
import com.solveno.im.ui.login.LoginActivity
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.ui.widget.QuitConfirmListener
import com.solveno.im.utils.GsonUtils
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import java.io.File

/**
 * The app's requests (userService() + HTTPCallback), its message send path, its TCP link
 * and FileUploader against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class BackendLinkTest {

    /**
     * Assigned in startServer before each test; addUser on it returns the uid that the assertions
     * compare against.
     */
    private lateinit var backend: server.StandInServer

    @Before
    fun startServer() {
        backend = AppTestSupport.startServer()
    }

    @After
    fun stopServer() {
        // JUnit runs @After even when the test fails, so the server is stopped either way.
        backend.stop()
    }

    /** Runs one request through mainCompose + HTTPCallback and returns what reached a lambda. */
    private fun <T> call(request: io.reactivex.Observable<Response<T>>): Any {
        // Holds whichever lambda ran: the response body on success, or the value HTTPCallback
        // hands to the failure lambda; null means neither has run yet.
        var outcome: Any? = null
        request.compose(mainCompose()).subscribe(HTTPCallback<T>({ outcome = it.body() }, { outcome = it }))
        // The callbacks arrive asynchronously, so the test thread waits here until one of them has
        // set outcome.
        AppTestSupport.waitUntil { outcome != null }
        return outcome!!
    }

    /** What another phone sends: a request as the user holding auth, straight to the server's API. */
    private fun postAs(auth: String, path: String, body: JsonObject): JsonObject {
        // The caller's identity goes in the body as head.auth, and the passed JsonObject is
        // changed in place, so each call builds a fresh one.
        body.add("head", JsonObject().apply { addProperty("auth", auth) })
        // The path is appended as-is to HTTPClient.baseUrl(), and the request goes through the
        // app's OkHttp client, bypassing Retrofit and HTTPCallback, so no status check happens
        // here.
        val request = Request.Builder().url(HTTPClient.baseUrl() + path)
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()
        // execute runs synchronously on the test thread; use closes the response once the body
        // string is read.
        val text = HTTPClient.client.newCall(request).execute().use { it.body()!!.string() }
        // Parsed as a bare JsonObject so callers can read fields such as fid or messages without a
        // model class.
        return GsonUtils.gson.fromJson(text, JsonObject::class.java)
    }

    /**
     * Goes through the app's own login request and keeps only the token; the cast throws if the
     * answer reached the failure lambda instead.
     */
    private fun otherPhoneLogsIn(phone: String, password: String): String =
        (call(userService().login(AccountLogin(2, phone, password))) as AccountLoginResponse).auth!!

    @Test
    fun loggedInUserReadsItsOwnAccountBack() {
        val uid = backend.addUser("13800000001", "password1", "Alice")
        val login = call(userService().login(AccountLogin(2, "13800000001", "password1"))) as AccountLoginResponse
        assertEquals(uid, login.id!!.toLong())
        // The getUserInfo call below sends an empty BaseRequestModel, so which account it reads
        // back depends on the token stored here.
        Hawk.put(USER_AUTH, login.auth)

        val info = call(userService().getUserInfo(BaseRequestModel())) as AccountUserInfo
        assertEquals("Alice", info.nick)
        assertEquals("13800000001", info.phone)
    }

    @Test
    fun wrongPasswordReachesTheFailureLambdaWithTheServersStatus() {
        backend.addUser("13800000002", "password2", "Bob")
        val answer = call(userService().login(AccountLogin(2, "13800000002", "not-the-password")))
        // The answer is put into the message so that a success body arriving here shows up in the
        // failure report.
        assertTrue("failure lambda expected, got $answer", answer is NetworkException)
        val e = answer as NetworkException
        // A nonzero status code is how the server's rejection is told apart, and the exception's
        // message must equal the status message.
        assertTrue(e.status.code != 0)
        assertEquals(e.status.message, e.message)
    }

    /**
     * EventBus subscriber that collects every NewMessageCome posted while it is registered; with
     * the default thread mode it is called on the posting thread.
     */
    class Arrivals {
        val got = mutableListOf<NewMessageCome>()
        @Subscribe fun on(e: NewMessageCome) { got.add(e) }
    }

    /** The other phone (user phone/password) sends text to uid over the server's API; returns the chat id. */
    private fun otherPhoneSends(phone: String, password: String, uid: Long, text: String): Long {
        val auth = otherPhoneLogsIn(phone, password)
        // getFid gives the chat id between the caller and friendId, and message/send takes that id
        // as its cid.
        val fid = postAs(auth, "friends/getFid", JsonObject().apply { addProperty("friendId", uid) }).get("fid").asLong
        postAs(auth, "message/send/", JsonObject().apply {
            addProperty("cid", fid.toString())
            // Proto 1 with content.txt is the shape whose txt the app shows as message.text, as
            // the arrival assertions check.
            addProperty("proto", 1)
            add("content", JsonObject().apply { addProperty("txt", text) })
        })
        return fid
    }

    /** Waits for the app's link callback (SolvenoApplication's) to dispatch one NewMessageCome. */
    private fun awaitArrival(send: () -> Unit): NewMessageCome {
        // Registering before send runs means an event posted right after the server accepts the
        // message cannot be missed.
        val arrivals = Arrivals().also { EventBus.getDefault().register(it) }
        try {
            send()
            AppTestSupport.waitUntil { arrivals.got.isNotEmpty() }
        } finally {
            // Unregistering in finally keeps a timed-out wait from leaving this subscriber on the
            // default bus for later tests.
            EventBus.getDefault().unregister(arrivals)
        }
        // Only the first arrival is returned; any further events are ignored.
        return arrivals.got[0]
    }

    @Test
    fun messageFromAnotherUserReachesTheAppsLinkAndIsStored() {
        val uidA = backend.addUser("13800000003", "password3", "Ann")
        val uidB = backend.addUser("13800000004", "password4", "Ben")
        AppTestSupport.logIn("13800000004", "password4")
        // The link has to be running before the other phone sends, so that the arrival can only
        // have come through it.
        AppTestSupport.waitUntil { TCPMessageManager.status == TCPMessageManager.STATUS_RUNNING }

        // Set inside the send lambda, which runs before awaitArrival returns, so it is ready for
        // the stored-message lookup.
        var fid = 0L
        val arrived = awaitArrival { fid = otherPhoneSends("13800000003", "password3", uidB, "hello Ben") }
        assertEquals("hello Ben", arrived.message.text)
        assertEquals(uidA, arrived.message.senderUserId)
        // Reading the chat by fid shows that the link handler also stored the message under the
        // sender's chat id.
        val stored = MessageCenter.getLastMessage(fid)!!
        assertEquals("hello Ben", stored.text)
        assertFalse(stored.isOutgoing)
    }

    @Test
    fun afterLogoutAndLoginAgainTheLinkDeliversAgain() {
        backend.addUser("13800000007", "password7", "Ann")
        val uidB = backend.addUser("13800000008", "password8", "Ben")
        val home = AppTestSupport.logIn("13800000008", "password8")
        AppTestSupport.waitUntil { TCPMessageManager.status == TCPMessageManager.STATUS_RUNNING }
        // Confirms the quit dialog with a null view; the following lines expect LoginActivity to
        // open and the link to drop to STATUS_BROKEN.
        QuitConfirmListener(home, Dialog(home)).onClick(null)
        val login = AppTestSupport.next(home, LoginActivity::class.java)
        AppTestSupport.waitUntil { TCPMessageManager.status == TCPMessageManager.STATUS_BROKEN }

        // Logs back in through the real screens rather than AppTestSupport.logIn, so the link is
        // restarted by the app's own login flow.
        AppTestSupport.click(login, R.id.loginByPassword)
        val form = AppTestSupport.next(login, GotoLoginActivity::class.java)
        AppTestSupport.type(form, R.id.editName, "13800000008")
        AppTestSupport.type(form, R.id.editPass, "password8")
        AppTestSupport.click(form, R.id.loginBtn)
        AppTestSupport.next(form, MainActivity::class.java)
        AppTestSupport.waitUntil { TCPMessageManager.status == TCPMessageManager.STATUS_RUNNING }
        val arrived = awaitArrival { otherPhoneSends("13800000007", "password7", uidB, "welcome back") }
        assertEquals("welcome back", arrived.message.text)
    }

    @Test
    fun messageSentThroughMessageCenterReachesTheOtherUser() {
        val uidA = backend.addUser("13800000005", "password5", "Ann")
        backend.addUser("13800000006", "password6", "Ben")
        AppTestSupport.logIn("13800000005", "password5")
        // Ben exists only on the server side; the fid he fetches for Ann is used as the chat id
        // the app sends into.
        val authB = otherPhoneLogsIn("13800000006", "password6")
        val fid = postAs(authB, "friends/getFid", JsonObject().apply { addProperty("friendId", uidA) }).get("fid").asLong

        var sent: Any? = null
        // A ChatListItem carrying only cid is all createTextMessage is given here.
        val chat = ChatListItem().apply { cid = fid }
        MessageCenter.sendMessage(MessageCenter.createTextMessage(chat, "hello Ben"), { sent = it }, { sent = it })
        AppTestSupport.waitUntil { sent != null }
        // remoteId > 0 shows that the server assigned an id, not merely that the success lambda
        // ran.
        assertTrue("success expected, got $sent", sent is Message && (sent as Message).remoteId > 0)

        val list = postAs(authB, "message/list", JsonObject().apply { addProperty("cid", fid); addProperty("ctype", 1) })
        // The last element of Ben's list is taken as the newest message.
        val last = list.getAsJsonArray("messages").last().asJsonObject
        assertEquals(uidA, last.get("fromUid").asLong)
        // content comes back as a string holding the serialized body, so the text is checked with
        // contains.
        assertTrue(last.get("content").asString.contains("hello Ben"))
    }

    @Test
    fun uploadedFileDownloadsWithTheSameBytes() {
        // Writes a small binary file into the app's cache dir to upload as a voice file.
        val local = File(RuntimeEnvironment.getApplication().cacheDir, "voice.amr").apply { writeBytes(byteArrayOf(1, 2, 3, 0, -1, 13, 10)) }
        var url: String? = null
        FileUploader.upload(UploadType.UPLOAD_VOICE, local.path) { url = it }
        AppTestSupport.waitUntil { url != null }
        assertTrue(url!!.startsWith(HTTPClient.baseUrl()))

        var fetched: File? = null
        FileUploader.downloadServerFile(UploadType.UPLOAD_VOICE, url!!) { fetched = it }
        AppTestSupport.waitUntil { fetched != null }
        // Byte-for-byte equality shows the download returns exactly what was uploaded.
        assertArrayEquals(local.readBytes(), fetched!!.readBytes())
    }
}
