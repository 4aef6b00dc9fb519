/*
 * Drives the public-screen danmaku and the rain-broadcast features end to end under Robolectric.
 * Alice uses the app, and Bob acts through ApiUser calls against a StandInServer that each test
 * instance creates. The home and openScreen helpers reach the public screen from the explore grid.
 * The lines helper reads the danmaku view's placed lines by reflection, and the two-argument tap
 * presses one at its drawn bounds. Results are then checked through Bob's API calls, such as heat
 * reading a broadcast's view count, and tearDown stops the server.
 */
package com.solveno.im.ui.explore

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.solveno.im.ApiUser
import com.solveno.im.App
import com.solveno.im.AppTestSupport.click
import com.solveno.im.AppTestSupport.logIn
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.startServer
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.visibleTexts
import com.solveno.im.layOutAtPhoneSize
import com.solveno.im.layOutWindowAtPhoneSize
import com.solveno.im.data.Keys
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.freshEventBus
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.ui.main.PublicScreenActivity
import com.solveno.im.ui.user.ComplaintActivity
import com.solveno.im.tap
import master.flame.danmaku.ui.widget.DanmakuView
import org.junit.After
import org.junit.Assert.assertEquals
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
import server.StandInServer
import java.time.Duration

/** Danmaku public screen and rain-broadcast matches: Alice runs the app, Bob uses the API. */
@RunWith(RobolectricTestRunner::class)
class DanmakuTest {
    /**
     * freshEventBus runs in the same initialiser as the server start, before any user is added, so
     * every test instance begins with its own bus.
     */
    private val server: StandInServer = startServer().also { freshEventBus() }
    /**
     * The ids that addUser returns are compared later with friendUid and used as the uid when
     * listing a user's broadcasts.
     */
    private val aliceId = server.addUser("13800000001", "passwordA", "Alice")
    private val bobId = server.addUser("13800000002", "passwordB", "Bob")
    /**
     * All server-side reads go through Bob's session, even reads of Alice's list and the view
     * count of Bob's own broadcast.
     */
    private val bob = ApiUser(server, "13800000002", "passwordB")

    init {
        // Every media source reports a 300 ms duration with no preparation delay, so any sound the
        // screens play completes under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        // each line shows with its sender's avatar, so both have one the app can load
        ApiUser(server, "13800000001", "passwordA").setAvatar()
        bob.setAvatar()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Logging in returns MainActivity, and the wait on the Hawk key holds each test back until the
     * account info has been stored.
     */
    private fun home(): MainActivity = logIn("13800000001", "passwordA").also { waitUntil { Hawk.contains(Keys.USER_CENTER_INFO.toString()) } }

    /** The 公屏 tile of the explore grid. */
    private fun openScreen(main: MainActivity = home()): PublicScreenActivity {
        tap(main.findViewById(R.id.tabExplore))
        // Page 2 of the main pager is the explore tab, and its friendList holds the tile grid.
        val grid = (main.viewPager!!.adapter as FragmentPagerAdapter).getItem(2).view!!.findViewById<RecyclerView>(R.id.friendList)
        waitUntil { grid.adapter != null }
        // Scrolling and then draining the main looper binds position 13 (the public-screen tile),
        // because findViewHolderForAdapterPosition returns null for a position that has no bound
        // holder.
        grid.scrollToPosition(13); shadowOf(Looper.getMainLooper()).idle()
        layOutWindowAtPhoneSize(grid)
        tap(grid.findViewHolderForAdapterPosition(13)!!.itemView)
        return next(main, PublicScreenActivity::class.java)
    }

    /** The lines the danmaku view holds, drawn once so each has its place; text to bounds. */
    private fun lines(screen: PublicScreenActivity): Map<String, RectF> {
        val view = screen.findViewById<DanmakuView>(R.id.sv_danmaku)
        // Running 50 ms of looper time lets pending danmaku work run before the draw below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1200)
        // A line gets a place only through a draw, so the view is measured, laid out and drawn
        // once at 1080×1200 into an off-screen bitmap.
        view.draw(Canvas(Bitmap.createBitmap(1080, 1200, Bitmap.Config.ARGB_8888)))
        // The view's private items list pairs each danmaku with the RectF it was drawn in.
        val items = DanmakuView::class.java.getDeclaredField("items").apply { isAccessible = true }.get(view) as List<*>
        // The read holds the list's monitor, so it does not interleave with other code that locks
        // the same list. If two lines have the same text, associate keeps the last one.
        return synchronized(items) {
            items.filterNotNull().associate { item ->
                fun f(n: String) = item.javaClass.getDeclaredField(n).apply { isAccessible = true }.get(item)
                val d = f("danmaku") as master.flame.danmaku.danmaku.model.BaseDanmaku
                // The leading "b  " is removed so that keys match the posted content exactly.
                d.text.toString().removePrefix("b  ") to f("bounds") as RectF
            }
        }
    }

    private fun tap(v: View, at: RectF) {
        val t = SystemClock.uptimeMillis()
        // The down and up events share downTime t, and the up comes 50 ms later at the same centre
        // point, so the view receives a single short tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0))
        // 400 ms of looper time lets the click handler run and any dialog it opens appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /** Bob's line has scrolled onto Alice's public screen and she taps it. */
    private fun tapBobsLine(): PublicScreenActivity {
        // Bob posts before Alice opens the screen, so the line is already on the server when the
        // screen loads.
        bob.post("rainbroadcast/add", mapOf("content" to "有人一起看电影吗"))
        val screen = openScreen()
        var at: RectF? = null
        // The wait keeps re-reading until the line has a positive width. A line that has no place
        // yet would put its centre at a point that hits nothing.
        waitUntil { at = lines(screen)["有人一起看电影吗"]?.takeIf { it.width() > 0 }; at != null }
        tap(screen.findViewById(R.id.sv_danmaku), at!!)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return screen
    }

    /**
     * This reads the viewCount of the first broadcast in Bob's list, which is the only one when
     * called from tapBobsLine's tests.
     */
    private fun heat(): Int = bob.post("rainbroadcast/getbroadcastinfolistbyuid", mapOf("uid" to bobId)).getAsJsonArray("list")[0].asJsonObject.get("viewCount").asInt

    @Test
    fun publicScreenShowsOthersLines() {
        bob.post("rainbroadcast/add", mapOf("content" to "有人一起看电影吗"))
        val screen = openScreen()
        waitUntil { lines(screen).containsKey("有人一起看电影吗") }
    }

    @Test
    fun sendingALine() {
        val screen = openScreen()
        click(screen, R.id.add)
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.input).setText("你好")
        tap(input.findViewById(R.id.ok))
        // "你好" is shorter than the five-character minimum, so the send is refused, the dialog
        // stays open, and the same input takes the second text.
        assertEquals("发送内容不符合要求，最少5个字符，最多15个字符", ShadowToast.getTextOfLatestToast())
        input.findViewById<EditText>(R.id.input).setText("周末一起去爬山吧")
        tap(input.findViewById(R.id.ok))
        waitUntil { ShadowToast.getTextOfLatestToast() == "发送成功" }
        // Bob lists Alice's broadcasts by her uid to confirm that the server stored exactly the
        // text she sent.
        val sent = bob.post("rainbroadcast/getbroadcastinfolistbyuid", mapOf("uid" to aliceId)).getAsJsonArray("list")
        assertEquals("周末一起去爬山吧", sent[0].asJsonObject.get("sendContent").asString)
    }

    @Test
    fun tappingALineShowsTheSenderToChatOrReport() {
        val screen = tapBobsLine()
        val card = ShadowDialog.getLatestDialog()
        assertEquals("Bob", card.findViewById<TextView>(com.netease.nim.demo.R.id.name).text.toString())
        // The sender card offers the chat action and not the text action.
        assertTrue(visibleTexts(card.window!!.decorView).let { "找TA聊天" in it && "文字" !in it })
        // Opening the card counts as one view of Bob's broadcast, so its heat goes from 0 to 1.
        waitUntil { heat() == 1 }
        // The card stays showing after the report button opens ComplaintActivity, so its ok button
        // can then start the chat.
        tap(card.findViewById(R.id.jb))
        next(screen, ComplaintActivity::class.java)
        tap(card.findViewById(R.id.ok))
        val chat = next(screen, MessageListActivity::class.java)
        assertEquals(bobId, (chat.intent.getSerializableExtra("chatItem") as ChatListItem).friendUid)
    }

    @Test
    fun similarLinesMatchTheirSenders() {
        home()
        // The match arrives over Alice's live link, so the test waits for the link before either
        // line is posted.
        waitUntil { server.isLinkUp(aliceId) }
        ApiUser(server, "13800000001", "passwordA").post("rainbroadcast/add", mapOf("content" to "周末去爬山"))
        // Bob's line differs from Alice's by one trailing punctuation mark. The match pairs them
        // and starts the App activity with Bob's details.
        bob.post("rainbroadcast/add", mapOf("content" to "周末去爬山！"))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: android.content.Intent? = null
        // nextStartedActivity consumes each started intent in turn, so the loop drains earlier
        // starts until it reaches the one that targets App.
        waitUntil { intent = app.nextStartedActivity; intent?.component?.className == App::class.java.name }
        // started from the application context, so in a task of its own
        assertTrue(intent!!.flags and android.content.Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // The activity the app only requested is built here from the captured intent, so its views
        // can be checked.
        val popup = Robolectric.buildActivity(App::class.java, intent).setup().get()
        assertEquals("Bob", popup.findViewById<TextView>(com.netease.nim.demo.R.id.name).text.toString())
        assertEquals("\"周末去爬山！\"", popup.findViewById<TextView>(R.id.sendContent).text.toString())
        click(popup, R.id.tv_send)
        val chat = next(popup, MessageListActivity::class.java)
        assertEquals(bobId, (chat.intent.getSerializableExtra("chatItem") as ChatListItem).friendUid)
    }

    @Test
    fun myBroadcastsShowTheirHeatAndOneIsDeleted() {
        val alice = ApiUser(server, "13800000001", "passwordA")
        alice.post("rainbroadcast/add", mapOf("content" to "今晚看球赛"))
        alice.post("rainbroadcast/add", mapOf("content" to "求推荐好书"))
        fun mine() = bob.post("rainbroadcast/getbroadcastinfolistbyuid", mapOf("uid" to aliceId)).getAsJsonArray("list").map { it.asJsonObject }
        // Bob clicks "求推荐好书" once, giving it one heat. "今晚看球赛" stays at zero.
        bob.post("rainbroadcast/clickitem", mapOf("infoId" to mine().first { it.get("sendContent").asString == "求推荐好书" }.get("id").asInt))
        val main = home()
        tap(main.findViewById(R.id.tabExplore))
        tap((main.viewPager!!.adapter as FragmentPagerAdapter).getItem(2).view!!.findViewById(R.id.my))
        val profile = next(main, com.solveno.im.ui.friends.MyDetailActivity::class.java)
        val list = profile.findViewById<RecyclerView>(R.id.rain_list)
        waitUntil { list.adapter?.itemCount == 2 }
        layOutAtPhoneSize(list)
        // The list shows the newest first, so child 0 is the second broadcast posted.
        val newest = list.getChildAt(0)
        assertEquals("求推荐好书", newest.findViewById<TextView>(R.id.sendContent).text.toString())
        assertEquals("1热度", newest.findViewById<TextView>(R.id.count).text.toString())
        tap(newest.findViewById(R.id.delete))
        // Deleting asks for confirmation, and only the positive button sends the delete.
        tap((ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        waitUntil { list.adapter?.itemCount == 1 }
        // After the delete, the server's list for Alice holds only the untouched broadcast.
        assertEquals(listOf("今晚看球赛"), mine().map { it.get("sendContent").asString })
    }
}
