/*
 * Exercises voice, photo and video messages end to end under Robolectric, with the two shadow
 * classes below taking the place of the recorder's start and the audio buffer-size probe. Each
 * test instance gets its own server, where Alice and Bob are friends and Bob has opened chat cid
 * with "hi". Sending tests drive Alice's app, then read the result back through Bob's message/list
 * and fetch each uploaded file to compare bytes. Receiving tests upload files and post as Alice,
 * then drive Bob's app to play, view, save or collect them. Most checks go through waitUntil, and
 * bubble lookups first lay the list out at 480×800.
 */
package com.solveno.im.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.solveno.im.ApiUser
import com.solveno.im.AppTestSupport.click
import com.solveno.im.AppTestSupport.logIn
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.startServer
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.data.model.Message
import com.solveno.im.data.model.Message_Table
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.freshEventBus
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.ui.user.CollectionActivity
import com.solveno.im.ui.user.UserActivity
import com.solveno.im.ui.widget.VoiceMediaHelper
import com.solveno.im.visibleTexts
import com.solveno.im.tap
import com.universalvideoview.MediaFileDownloader
import com.stfalcon.chatkit.messages.MessageStatus
import com.stfalcon.chatkit.messages.MessagesList
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Chat media: Alice runs the app and sends, or Bob does; the other one acts
 * through the stand-in server's API. Both are friends and Bob has said hi.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChatMediaTest.Microphone::class, ChatMediaTest.MicProbe::class])
class ChatMediaTest {

    /** The microphone: a started recorder writes some sound into the file it was given. */
    @Implements(MediaRecorder::class)
    class Microphone : ShadowMediaRecorder() {
        /**
         * Writes VOICE only while works is true, so a test can leave the recorder's file
         * unwritten. startedAt is set after super.start(), and recordVoice measures the hold from
         * it.
         */
        @Implementation
        override fun start() {
            super.start()
            if (works) File(outputPath).writeBytes(VOICE)
            startedAt = System.currentTimeMillis()
        }

        /**
         * These fields are static and outlive a test, so init resets both before each test.
         */
        companion object {
            var works = true
            var startedAt = 0L
        }
    }

    /** The microphone's level probe: a buffer size the device can take. */
    @Implements(android.media.AudioRecord::class)
    class MicProbe {
        /**
         * Answers 4096 for any rate, channel count and format, so code that sizes an AudioRecord
         * buffer gets a positive size without native code.
         */
        companion object {
            @JvmStatic @Implementation
            fun native_get_min_buff_size(rate: Int, channels: Int, format: Int) = 4096
        }
    }

    /**
     * Declared before the init block, so the server is already running and the event bus renewed
     * by the time init adds users.
     */
    private val server = startServer().also { freshEventBus() }
    private val alice: ApiUser
    private val bob: ApiUser
    private val cid: Long

    init {
        // Every source the player opens reports a 1000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Reset here because Microphone's companion fields keep whatever the previous test left in
        // them.
        Microphone.works = true
        Microphone.startedAt = 0
        server.addUser("13800000001", "pass1234", "Alice")
        server.addUser("13800000002", "pass1234", "Bob")
        alice = ApiUser(server, "13800000001", "pass1234")
        bob = ApiUser(server, "13800000002", "pass1234")
        // The chat exists and holds Bob's "hi" before either app logs in; openChat waits for that
        // text.
        bob.befriend(alice)
        cid = bob.chatWith(alice.id)
        bob.sendText(cid, "hi")
        // Granted up front, so recording, the camera and the album picker find these permissions
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** Logs the app in as phone and opens the chat with the other one from the chat list. */
    private fun openChat(phone: String, other: Long): MessageListActivity {
        val main = logIn(phone, "pass1234")
        val list = main.findViewById<RecyclerView>(R.id.chatList)
        val nick = if (other == bob.id) "Bob" else "Alice"
        // Waits for three things: the other's row is shown, FriendManager counts them as a friend,
        // and the logged-in user's own TCP link is up. The id whose link is checked is the phone's
        // owner, not other.
        waitUntil { nick in visibleTexts(list) && FriendManager.isMyAllFriend(other) && server.isLinkUp(if (other == bob.id) alice.id else bob.id) }
        (0 until list.childCount).map { list.getChildAt(it) }.first { nick in visibleTexts(it) }.findViewById<View>(R.id.itemLayout).performClick()
        // The chat counts as ready once Bob's "hi" shows in its list.
        return next(main, MessageListActivity::class.java).also { c -> waitUntil { "hi" in visibleTexts(c.findViewById(R.id.messagesList)) } }
    }

    /**
     * Reads every row of the chat, then filters by type in memory.
     */
    private fun stored(type: Int): List<Message> =
        SQLite.select().from(Message::class.java).where(Message_Table.chatId.eq(cid)).queryList().filter { it.messageType == type }

    private fun sent(type: Int): Message {
        // Waits until a row of the type has left LOADING, whether it ended FINISHED or FAIL.
        // single() then fails the test if the chat holds more than one row of that type.
        waitUntil { stored(type).any { it.messageStatus != MessageStatus.LOADING } }
        return stored(type).single()
    }

    /** What Bob's API reads of the chat's newest message of proto: its content. */
    private fun bobReads(proto: Int): JsonObject {
        // Takes the first listed message whose proto matches. Its content arrives as a JSON string
        // and is parsed a second time.
        val m = bob.post("message/list", mapOf("cid" to cid, "direction" to -1)).getAsJsonArray("messages")
            .map { it.asJsonObject }.first { it.get("proto").asInt == proto }
        return JsonParser.parseString(m.get("content").asString).asJsonObject
    }

    /**
     * A plain GET of a URL the server handed out; the whole body is read into memory.
     */
    private fun fetch(url: String): ByteArray = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()

    /** Alice's phone sends a file to the server's storage, as her app would. */
    private fun upload(type: String, bytes: ByteArray, name: String): String {
        // A multipart form carrying the storage type and the file. The answer's url field is what
        // the message content then points to.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("type", type)
            .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build()
        val r = OkHttpClient().newCall(Request.Builder().url(server.apiUrl + "file/upload").post(body).build()).execute()
        return JsonParser.parseString(r.body()!!.string()).asJsonObject.get("url").asString
    }

    /**
     * content is serialized to a JSON string and cid is sent as a string, the shape bobReads
     * parses back.
     */
    private fun aliceSends(proto: Int, content: Map<String, Any?>) =
        alice.post("message/send/", mapOf("cid" to cid.toString(), "proto" to proto, "ctype" to 1, "content" to com.google.gson.Gson().toJson(content)))

    /** The first view with id in the chat's rows, laid out at phone size. */
    private fun inBubbles(chat: Activity, id: Int): View? {
        val list = chat.findViewById<MessagesList>(R.id.messagesList)
        // The list is laid out again on every call so its rows exist. Only views that are actually
        // shown count, so a view hidden inside its row is skipped.
        layOut(list)
        return (0 until list.childCount).firstNotNullOfOrNull { list.getChildAt(it).findViewById<View>(id)?.takeIf { v -> v.isShown } }
    }

    private fun layOut(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 480, 800)
    }

    /**
     * Sends one event at (10, 10) with both times set to now. A DOWN followed later by an UP makes
     * a press that lasts the real time between the two calls.
     */
    private fun touch(v: View, action: Int) = v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10f, 10f, 0))

    /** Holds the voice button for a second and lets go. */
    private fun recordVoice(chat: Activity) {
        val button = chat.findViewById<View>(R.id.emotion_voice)
        touch(button, MotionEvent.ACTION_DOWN)
        // Waits on wall-clock time until the recorder has run for more than 1000 ms; heldVoice's
        // duration check of at least 1 relies on this.
        waitUntil { Microphone.startedAt > 0 && System.currentTimeMillis() - Microphone.startedAt > 1000 }
        touch(button, MotionEvent.ACTION_UP)
    }

    /**
     * Collects the text of every TextView under v, depth first, empty ones included.
     */
    private fun textsOf(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { textsOf(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun clickText(root: View, text: String) {
        // Finds the first TextView whose whole text equals text, depth first; the !! below fails
        // the test if there is none.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        tap(find(root)!!)
    }

    // ---- sending (Alice's app) ----

    @Test
    fun heldVoiceIsUploadedAndSentToBob() {
        val chat = openChat("13800000001", bob.id)
        recordVoice(chat)
        val m = sent(133)
        assertEquals(MessageStatus.FINISHED, m.messageStatus)
        assertTrue(m.voice.duration >= 1)
        val content = bobReads(5)
        assertEquals(m.voice.url, content.get("url").asString)
        // Bob fetches exactly the bytes Microphone wrote, and the url Bob reads equals the stored
        // one, so the recorded file went up unchanged.
        assertArrayEquals(VOICE, fetch(content.get("url").asString))
        waitUntil { inBubbles(chat, R.id.waveview) != null }
    }

    @Test
    fun voiceWhoseRecordingIsGoneFailsAndTellsItExpired() {
        // Set before the app opens, so the recorder writes no file at all.
        Microphone.works = false
        val chat = openChat("13800000001", bob.id)
        recordVoice(chat)
        // With no recording to upload, the send ends FAIL instead of finishing.
        assertEquals(MessageStatus.FAIL, sent(133).messageStatus)
        waitUntil { inBubbles(chat, R.id.playVoice) != null }
        tap(inBubbles(chat, R.id.playVoice)!!)
        assertEquals("语言文件已过期", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun twoPhotosPickedFromTheAlbumGoAsOneMessage() {
        // Two 8×8 PNGs of different colours are written to the cache dir, so the picker's rows
        // point at real files.
        val photos = (1..2).map { i -> File(RuntimeEnvironment.getApplication().cacheDir, "IMG_$i.png").apply { writeBytes(png(i)) } }
        val rows = MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED))
        // Each row gives the file's absolute path as DATA and its own DATE_ADDED of 100 or 101.
        photos.forEachIndexed { i, f -> rows.addRow(arrayOf<Any>(f.absolutePath, "image/png", "Camera", 100L + i)) }
        // Registered under the authority media. A query of the external images URI gets the two
        // rows, any other URI gets null, and writes change nothing.
        ShadowContentResolver.registerProviderInternal("media", object : android.content.ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) rows else null
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: android.content.ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
        })
        val chat = openChat("13800000001", bob.id)
        tap(chat.findViewById(R.id.chatPanelPic))
        val grid = chat.findViewById<RecyclerView>(R.id.picRecyclerView)
        // The grid is laid out again on each try and must end up with exactly the two photos.
        waitUntil { layOut(grid); grid.childCount == 2 }
        tap(grid.getChildAt(0))
        tap(grid.getChildAt(1))
        tap(chat.findViewById(R.id.picSend))
        // single() here means both photos went out as one message.
        val m = sent(135)
        assertEquals(MessageStatus.FINISHED, m.messageStatus)
        val urls = bobReads(3).getAsJsonArray("photos").map { it.asJsonObject.get("url").asString }
        assertEquals(m.images, urls)
        // The stored images and the urls Bob reads match in order. Bytes are compared as sets,
        // because which url holds which file is not checked.
        assertEquals(photos.map { it.readBytes().toList() }.toSet(), urls.map { fetch(it).toList() }.toSet())
    }

    @Test
    fun aClipShotWithTheCameraGoesAsAVideoWithItsCoverAndAPhotoAsAPicture() {
        val chat = openChat("13800000001", bob.id)
        tap(chat.findViewById(R.id.chatPanelCapture))
        val capture = shadowOf(chat).nextStartedActivityForResult
        // The tap must start an activity for result with ACTION_VIDEO_CAPTURE; the test then plays
        // the camera's part.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
        // the camera writes the clip where the intent says
        val clip = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!
        File(clip).writeBytes(VIDEO)
        val source = DataSource.toDataSource(clip)
        // Registers metadata for the clip's path: a 3000 ms duration, a 64×48 size and a frame at
        // 1_500_000, so a cover can be taken from it.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48")
        ShadowMediaMetadataRetriever.addFrame(source, 1_500_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
        // Returning RESULT_OK with the clip's file URI as data hands the recording back to the
        // chat.
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(clip))))
        val m = sent(136)
        assertEquals(MessageStatus.FINISHED, m.messageStatus)
        val content = bobReads(6)
        assertArrayEquals(VIDEO, fetch(content.get("url").asString))
        // The 3000 ms from the metadata arrives as 3, so the duration goes out in whole seconds.
        assertEquals(3, content.get("duration").asInt)
        assertTrue(fetch(content.get("screenshot").asString).isNotEmpty())
        // the camera app answers the next shot with a picture
        chat.findViewById<View>(R.id.chatPanelCapture).performClick()
        val shot = shadowOf(chat).nextStartedActivityForResult
        File(shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeBytes(png(1))
        // This result carries no data URI; the picture exists only at EXTRA_OUTPUT.
        shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, Intent())
        // Finds the only picture row; the clip before it was stored as type 136.
        assertEquals(MessageStatus.FINISHED, sent(135).messageStatus)
        assertArrayEquals(png(1), fetch(bobReads(3).getAsJsonArray("photos")[0].asJsonObject.get("url").asString))
    }

    // ---- receiving (Bob's app) ----

    @Test
    fun aVoiceFromAlicePlaysWhenTapped() {
        // The file is uploaded before Bob's app opens. Only the message pointing at it is sent
        // once the chat is showing.
        val url = upload("UPLOAD_VOICE", VOICE, "a.amr")
        val chat = openChat("13800000002", alice.id)
        aliceSends(5, mapOf("url" to url, "duration" to 2, "size" to VOICE.size, "desc" to "voice", "fileName" to "voice"))
        // Waits until the play view has a click listener, not merely until it is shown.
        waitUntil { inBubbles(chat, R.id.playVoice)?.hasOnClickListeners() == true }
        tap(inBubbles(chat, R.id.playVoice)!!)
        waitUntil { VoiceMediaHelper.mediaPlayer?.isPlaying == true }
        // There must be exactly one file in cacheDir/upload_voice. The player's source is that
        // downloaded copy, and it holds the uploaded bytes.
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "upload_voice").listFiles()!!.single()
        assertEquals(DataSource.toDataSource(cached.absolutePath), shadowOf(VoiceMediaHelper.mediaPlayer).dataSource)
        assertArrayEquals(VOICE, cached.readBytes())
    }

    /** Alice sends two photos; Bob opens the first full-screen, saves it and adds it to his favourites. */
    @Test
    fun aPhotoOpensFullScreenIsSavedAndCollected() {
        val urls = (1..2).map { upload("UPLOAD_PHOTO", png(it), "p$it.png") }
        val chat = openChat("13800000002", alice.id)
        aliceSends(3, mapOf("photos" to urls.map { mapOf("url" to it, "thumbUrl" to it, "width" to 100, "height" to 100) }))
        waitUntil { inBubbles(chat, R.id.image1) != null }
        val second = inBubbles(chat, R.id.image2)!!
        // Compares the second photo's width with the part of it that is visible. Any clipping
        // would make the visible rect narrower.
        assertEquals("the second photo is not cut", second.width, android.graphics.Rect().also { second.getGlobalVisibleRect(it) }.width())
        tap(inBubbles(chat, R.id.image1)!!)
        val viewer = ShadowDialog.getLatestDialog().window!!.decorView
        // The viewer is the newest dialog; "1/2" means the first of two photos is open.
        assertTrue("1/2" in textsOf(viewer))
        clickText(viewer, "保存")
        waitUntil { ShadowToast.getTextOfLatestToast() == "图片已保存到相册" }
        // The saved file lands in the public Pictures folder under the last path segment of the
        // photo's URL and must hold png(1).
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Uri.parse(urls[0]).lastPathSegment!!)
        assertArrayEquals(png(1), saved.readBytes())
        clickText(viewer, "收藏")
        waitUntil { ShadowToast.getTextOfLatestToast() == "收藏成功" }
        val kept = bob.post("account/getStoreContentLst", mapOf("pageSize" to 10)).getAsJsonArray("storeLst")
        // The collected photo is the only entry, stored on the server as an img tag with the first
        // URL.
        assertEquals("<img url=\"${urls[0]}\"/>", kept.single().asJsonObject.get("content").asString)
    }

    @Test
    fun aVideoFromAliceShowsItsCoverAndPlaysFullScreen() {
        val video = upload("UPLOAD_VIDEO", VIDEO, "v.mp4")
        val cover = upload("UPLOAD_VIDEO", png(3), "c.jpg")
        val chat = openChat("13800000002", alice.id)
        aliceSends(6, mapOf("url" to video, "screenshot" to cover, "duration" to 3, "size" to "${VIDEO.size}"))
        // The drawable becomes a BitmapDrawable only once the cover has loaded.
        waitUntil { (inBubbles(chat, R.id.videoFolder) as? ImageView)?.drawable is android.graphics.drawable.BitmapDrawable } // the cover
        tap(inBubbles(chat, R.id.videoFolder)!!)
        val viewer = ShadowDialog.getLatestDialog().window!!.decorView
        // Lays out the dialog's content at 480×800 on each try until the play button exists.
        waitUntil { layOut(viewer.findViewById(android.R.id.content)); viewer.findViewById<View>(R.id.surface_video_button) != null }
        // The cover's width must equal the 480 px its content was given.
        assertEquals("the cover fills the viewer's width", 480, viewer.findViewById<View>(R.id.cover).width)
        tap(viewer.findViewById(R.id.surface_video_button))
        val player = viewer.findViewById<com.universalvideoview.UniversalVideoView>(R.id.videoView)
        waitUntil { player.isPlaying }
        // getVideoMapping gives the local path the player's download went to, which must hold the
        // uploaded bytes.
        val cached = File(MediaFileDownloader.getVideoMapping(video))
        assertArrayEquals(VIDEO, cached.readBytes())
    }

    @Test
    fun theFavouritesScreenListsWhatWasCollected() {
        val urls = (1..2).map { upload("UPLOAD_PHOTO", png(it), "p$it.png") }
        // Bob's favourites are added through the API before his app logs in, in the same img-tag
        // form the photo test reads back.
        urls.forEach { bob.post("account/addStoreContent", mapOf("content" to "<img url=\"$it\"/>")) }
        val main: MainActivity = logIn("13800000002", "pass1234")
        click(main, R.id.tabPhotoWall)
        tap(main.findViewById(R.id.chatAvatar))
        val user = next(main, UserActivity::class.java)
        tap(user.findViewById(R.id.collectionLayout))
        val favourites = next(user, CollectionActivity::class.java)
        // The screen's RecyclerView is taken as the first child of its content view.
        val grid = favourites.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        waitUntil { grid.adapter!!.itemCount == 2 }
    }

    private companion object {
        /**
         * The AMR file header followed by the 64 bytes 0 to 63, so the recorder's file and the
         * uploaded copy can be compared byte for byte.
         */
        val VOICE = "#!AMR\n".toByteArray() + ByteArray(64) { it.toByte() }
        /**
         * 256 bytes where byte i is i*7 cut to 8 bits, so a shifted or shortened copy will not
         * compare equal.
         */
        val VIDEO = ByteArray(256) { (it * 7).toByte() }

        /** A small PNG, a different colour for each n. */
        fun png(n: Int): ByteArray {
            val img = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
            // Each pixel gets 0x203040 * n: n = 1, 2 and 3 give 0x203040, 0x406080 and 0x6090C0,
            // so every test photo differs from the others.
            for (x in 0 until 8) for (y in 0 until 8) img.setRGB(x, y, 0x203040 * n)
            return ByteArrayOutputStream().also { javax.imageio.ImageIO.write(img, "png", it) }.toByteArray()
        }
    }
}
