/*
 * Tests the explore tab, photo wall, Q&A and bounty/threshold reward screens end to end. Alice
 * drives the app under Robolectric while Bob, and at times Alice, act directly on a StandInServer
 * through ApiUser. Most tests seed data first (publish, addQuestion, addBonusItem, setBeans), then
 * log in with home and walk the UI through explore, row, rows and item. Results are then checked
 * through API reads. The row helpers scroll, idle the main looper and lay the list out before
 * reading a holder, and rows and item allow for BaseQuickAdapter header, footer and load-more
 * rows. Album serves as the media store so the picker finds one generated PNG.
 */
package com.solveno.im.ui.explore

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk
import com.solveno.im.ApiUser
import com.solveno.im.AppTestSupport.click
import com.solveno.im.AppTestSupport.logIn
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.startServer
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.layOutWindowAtPhoneSize
import com.solveno.im.data.Keys
import com.solveno.im.freshEventBus
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.coins.CoinsMainActivity
import com.solveno.im.ui.friends.AddFriendsActivity
import com.solveno.im.ui.friends.MyDetailActivity
import com.solveno.im.ui.friends.SelectFriendsActivity
import com.solveno.im.ui.lockscreen.LockScreenSettingActivity
import com.solveno.im.ui.login.H5Activity
import com.solveno.im.ui.main.ContentDetailsActivity
import com.solveno.im.ui.main.ContentDetailsActivityV2
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.ui.main.MatchingActivity
import com.solveno.im.ui.main.MessageActivity
import com.solveno.im.ui.main.MyQAActivity
import com.solveno.im.ui.main.PublicScreenActivity
import com.solveno.im.ui.main.QAActivity
import com.solveno.im.ui.main.QADetailsActivity
import com.solveno.im.ui.main.ReleaseQAActivity
import com.solveno.im.ui.main.RewardActivity
import com.solveno.im.ui.main.SpeechMatchingActivity
import com.solveno.im.ui.user.ChangeLogoActivity
import com.solveno.im.ui.user.ComplaintActivity
import com.solveno.im.ui.user.FeedBackActivity
import com.solveno.im.ui.user.InviteFriendActivity
import com.solveno.im.ui.user.ParallelSpaceActivity
import com.solveno.im.ui.user.SpeechComplaintActivity
import com.solveno.im.ui.user.UserActivity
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
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Explore: Alice runs the app from the start, Bob acts through the
 * stand-in server's API.
 */
@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    /**
     * The server starts and the event bus is reset in the first field initialiser, before the
     * users below are created.
     */
    private val server: StandInServer = startServer().also { freshEventBus() }
    private val aliceId = server.addUser("13800000001", "passwordA", "Alice")
    private val bobId = server.addUser("13800000002", "passwordB", "Bob")
    private val bob = ApiUser(server, "13800000002", "passwordB")
    /**
     * Alice also has an API session, so tests can create her dynamics, questions and offers
     * without going through the UI.
     */
    private val alice = ApiUser(server, "13800000001", "passwordA")

    init {
        // with no avatar the publish buttons ask for one first
        alice.post("account/setHeadImg", mapOf("headImg" to "a.png"))
        bob.post("account/setHeadImg", mapOf("headImg" to "b.png"))
        // Granting storage, camera and audio at once keeps permission prompts out of every screen
        // that checks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() = server.stop()

    // ---- helpers ----

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * home returns only after the user-center info is in Hawk, the point where tests treat the
     * main screen as ready.
     */
    private fun home(): MainActivity = logIn("13800000001", "passwordA").also {
        waitUntil { Hawk.contains(Keys.USER_CENTER_INFO.toString()) }
    }

    /**
     * Pages used here: 2 is explore and 3 is the photo wall.
     */
    private fun page(main: MainActivity, i: Int): View =
        (main.viewPager!!.adapter as FragmentPagerAdapter).getItem(i).view!!

    private fun lay(v: View) {
        layOutWindowAtPhoneSize(v)
    }

    /** The laid-out row at adapter position pos. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // Scrolling alone does not bind the holder. Idling the looper and laying out are both
        // needed before findViewHolderForAdapterPosition returns a row with real bounds.
        rv.scrollToPosition(pos); idle(); lay(rv)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Waits for count data rows (list adapters also hold header, footer and load-more rows). */
    private fun rows(rv: RecyclerView, count: Int): RecyclerView {
        // For a BaseQuickAdapter only data rows count. Other adapters fall back to itemCount, and
        // a missing adapter counts as 0, so the wait continues.
        waitUntil { ((rv.adapter as? BaseQuickAdapter<*, *>)?.data?.size ?: rv.adapter?.itemCount ?: 0) >= count }
        return rv
    }

    /** The data row i, after any header. */
    private fun item(rv: RecyclerView, i: Int): View = row(rv, ((rv.adapter as? BaseQuickAdapter<*, *>)?.headerLayoutCount ?: 0) + i)

    /**
     * Chat screens receive their conversation as the serialized ChatListItem extra "chatItem".
     */
    private fun chatItem(chat: MessageListActivity) = chat.intent.getSerializableExtra("chatItem") as com.solveno.im.data.db.ChatListItem

    /** The RecyclerView inside the photo wall's staggered list. */
    private fun wall(v: View): RecyclerView = ((v as ViewGroup).getChildAt(0) as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) }.first { it is RecyclerView } } as RecyclerView

    private fun texts(a: Activity) = visibleTexts(a.window.decorView)
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * The latest dialog is either a framework AlertDialog or an AppCompat one. Anything else fails
     * the cast.
     */
    private fun confirm() {
        when (val d = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> d.getButton(DialogInterface.BUTTON_POSITIVE)
            else -> (d as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        }.performClick()
        idle()
    }

    private fun explore(main: MainActivity): RecyclerView {
        click(main, R.id.tabExplore); idle()
        // Returns the explore grid once its adapter is set, because row lookups need an adapter.
        return page(main, 2).findViewById<RecyclerView>(R.id.friendList).also { waitUntil { it.adapter != null } }
    }

    private fun publish(user: ApiUser, text: String): Int {
        // Each dynamic carries one image URL on the server with height=20 and width=30, is
        // non-anonymous, and has mediaType 1.
        user.post("article/set", mapOf("content" to text, "media" to listOf("${server.apiUrl}f/p.png?height=20&width=30"), "mediaType" to 1, "isAnony" to 0))
        // The new id is found by content in Bob's public list, so two dynamics with the same text
        // would resolve to the first one listed.
        return bob.post("article/getPublicArticleList", mapOf("preId" to 0)).getAsJsonArray("articleVos")
            .first { it.asJsonObject.get("content").asString == text }.asJsonObject.get("id").asInt
    }

    private fun article(id: Int): JsonObject = bob.post("article/getArticleDetail", mapOf("articleId" to id)).getAsJsonObject("articleVo")
    private fun comments(id: Int): List<String> =
        bob.post("article/getCommentList", mapOf("articleId" to id, "pageSize" to 20)).getAsJsonArray("commentVos").map { it.asJsonObject.get("content").asString }

    /** Alice's photo wall with Bob's dynamic on it, opened on its detail screen. */
    private fun openBobsDynamic(before: (Int) -> Unit = {}): Pair<ContentDetailsActivity, Int> {
        val id = publish(bob, "海边的日落")
        // The before hook runs after the dynamic exists but before Alice logs in, so whatever it
        // adds is already there when the detail screen loads.
        before(id)
        val main = home()
        click(main, R.id.tabPhotoWall); idle()
        val rv = rows(wall(page(main, 3).findViewById(R.id.friendList)), 1)
        // Tapping the card's ll area opens the dynamic's detail screen.
        tap(row(rv, 0).findViewById(R.id.ll))
        return next(main, ContentDetailsActivity::class.java) to id
    }

    private fun details(a: Activity): RecyclerView = a.findViewById(R.id.friendList)

    private fun aliceOnline() {
        // Waits until the server sees Alice's live link, which pushed notices need.
        waitUntil { server.isLinkUp(alice.id) }
    }

    @Test
    fun everyExploreTileOpensItsScreen() {
        val main = home()
        val grid = explore(main)
        // Positions 0, 5 and 10 are absent from the map and are not tapped. Each mapped tile must
        // start exactly its class.
        val expected = mapOf(1 to RewardActivity::class, 2 to SpeechMatchingActivity::class, 3 to MatchingActivity::class, 4 to QAActivity::class,
            6 to CoinsMainActivity::class, 7 to LockScreenSettingActivity::class, 8 to ParallelSpaceActivity::class, 9 to ChangeLogoActivity::class,
            11 to InviteFriendActivity::class, 12 to H5Activity::class, 13 to PublicScreenActivity::class)
        expected.forEach { (pos, cls) ->
            tap(row(grid, pos))
            // nextStartedActivity removes the intent it returns, so each check sees only the start
            // caused by its own tap.
            assertEquals(cls.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        tap(page(main, 2).findViewById(R.id.my))
        next(main, MyDetailActivity::class.java)
    }

    @Test
    fun photoWallPlusMenuOpensItsScreens() {
        val main = home()
        click(main, R.id.tabPhotoWall); idle()
        val tab = page(main, 3)
        mapOf(R.id.group_chat_layout to SelectFriendsActivity::class, R.id.qr_layout to UserActivity::class,
            R.id.add_layout to AddFriendsActivity::class, R.id.freeback_layout to FeedBackActivity::class).forEach { (id, cls) ->
            tap(tab.findViewById(R.id.addFriend))
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
            assertEquals(cls.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        tap(tab.findViewById(R.id.chatAvatar))
        assertEquals(UserActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun publishingADynamicWithAPhoto() {
        // The picture is 30×20, the same size as the height=20&width=30 the final assertion
        // expects in the uploaded media URL.
        Album.photo = File(RuntimeEnvironment.getApplication().cacheDir, "IMG_1.png").apply { writeBytes(png()) }.absolutePath
        // Registering Album under the MediaStore authority makes the picker's image query return
        // the single row.
        Robolectric.setupContentProvider(Album::class.java, MediaStore.AUTHORITY)
        val main = home()
        click(main, R.id.tabPhotoWall); idle()
        tap(page(main, 3).findViewById(R.id.release))
        val editor = next(main, ReleaseDynamicActivity::class.java)
        editor.findViewById<EditText>(R.id.edit).setText("我的第一条动态")
        // who may see it: 仅好友可见, confirmed
        tap(editor.findViewById(R.id.visible_tv))
        // In the visibility popup, friend_ll picks friends-only and ok applies it. The label below
        // then reads 好友.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let { tap(it.findViewById(R.id.friend_ll)); tap(it.findViewById(R.id.ok)) }
        assertEquals("好友", editor.findViewById<TextView>(R.id.visible_tv).text.toString())
        click(editor, R.id.release)
        // Releasing with text but no media is refused with a toast and leaves the editor open.
        assertEquals("请选择一张图片或者视频", toast())
        // the add tile opens the album; one photo is picked and taken over
        tap(row(editor.findViewById(R.id.recycler), 0).findViewById(R.id.img))
        val grid = editor.findViewById<RecyclerView>(R.id.picRecyclerView)
        // The picker fills in asynchronously, so the grid is re-laid out on each check until its
        // one photo appears.
        waitUntil { lay(grid); grid.childCount == 1 }
        tap(grid.getChildAt(0))
        // picSend takes the selected photo back into the editor before release is tapped again.
        click(editor, R.id.picSend)
        click(editor, R.id.release)
        waitUntil { editor.isFinishing }
        assertEquals("发布成功", toast())
        val mine = bob.post("article/getPublicArticleList", mapOf("preId" to 0)).getAsJsonArray("articleVos")[0].asJsonObject
        assertEquals("我的第一条动态", mine.get("content").asString)
        // The media URL keeps the picture's size as query parameters.
        assertTrue(mine.getAsJsonArray("media")[0].asString.contains("?height=20&width=30"))
    }

    @Test
    fun photoWallShowsOthersDynamics() {
        publish(bob, "海边的日落")
        val main = home()
        click(main, R.id.tabPhotoWall); idle()
        val rv = rows(wall(page(main, 3).findViewById(R.id.friendList)), 1)
        assertEquals("海边的日落", row(rv, 0).findViewById<TextView>(R.id.tv).text.toString())
        assertEquals("Bob", row(rv, 0).findViewById<TextView>(R.id.integral).text.toString())
    }

    @Test
    fun likingADynamicOnTheWall() {
        val id = publish(bob, "海边的日落")
        // 49 others like it first, so Alice's like is the 50th: Bob gets the dynamic reward, once
        for (n in 1..49) {
            // "137%08d" pads n to eight digits, so each user gets a distinct number, for example
            // 13700000007 for n = 7.
            server.addUser("137%08d".format(n), "password$n", "U$n")
            ApiUser(server, "137%08d".format(n), "password$n").post("article/setArticleLike", mapOf("id" to id, "isLike" to 1))
        }
        val main = home()
        click(main, R.id.tabPhotoWall); idle()
        val card = row(rows(wall(page(main, 3).findViewById(R.id.friendList)), 1), 0)
        tap(card.findViewById(R.id.likeLayout))
        // The card shows 50 right after the tap, before the server count below is confirmed.
        assertEquals("50", card.findViewById<TextView>(R.id.limit_num).text.toString())
        waitUntil { article(id).get("likeCount").asInt == 50 }
        assertEquals(20, bob.post("account/getUserInfo").get("bean").asInt)
        alice.post("article/setArticleLike", mapOf("id" to id, "isLike" to 0))
        // Unliking and liking again brings the count back to 50, yet Bob's balance stays at 20, so
        // the reward is paid only once.
        alice.post("article/setArticleLike", mapOf("id" to id, "isLike" to 1))
        assertEquals(20, bob.post("account/getUserInfo").get("bean").asInt)
    }

    @Test
    fun aDynamicOpensWithItsComments() {
        // Bob's comment is added through the hook, before Alice opens the wall.
        val (details, _) = openBobsDynamic { bob.post("article/addComment", mapOf("articleId" to it, "content" to "我拍的")) }
        // The detail screen shows the dynamic's text and not the 名称 label.
        assertTrue(texts(details).contains("海边的日落") && "名称" !in texts(details))
        assertEquals("我拍的", item(rows(details(details), 1), 0).findViewById<TextView>(R.id.QContent).text.toString())
    }

    @Test
    fun commentingAndReplyingToAComment() {
        val (details, id) = openBobsDynamic()
        details.findViewById<EditText>(R.id.edit_text).setText("真美")
        click(details, R.id.emotion_send)
        waitUntil { comments(id) == listOf("真美") }
        // a tap on the comment quotes it
        val rv = rows(details(details), 1)
        // Tapping a comment's ALL area quotes it, so the next send is a reply to it.
        tap(item(rv, 0).findViewById(R.id.ALL))
        details.findViewById<EditText>(R.id.edit_text).setText("谢谢")
        click(details, R.id.emotion_send)
        waitUntil { comments(id).size == 2 }
        // The second comment is the reply. Its parentUid is Alice's because she wrote the quoted
        // comment.
        val reply = bob.post("article/getCommentList", mapOf("articleId" to id)).getAsJsonArray("commentVos")[1].asJsonObject
        assertEquals(aliceId, reply.get("parentUid").asLong)
    }

    @Test
    fun mailboxListsLikesAndCommentsAndOpensTheDynamic() {
        val main = home()
        // Alice must be online before Bob acts, so the like and comment notices reach her and
        // light mailDot.
        aliceOnline()
        val id = publish(alice, "我的猫")
        bob.post("article/setArticleLike", mapOf("id" to id, "isLike" to 1))
        bob.post("article/addComment", mapOf("articleId" to id, "content" to "好可爱"))
        waitUntil { main.findViewById<View>(R.id.mailDot).visibility == View.VISIBLE }
        click(main, R.id.mailbox)
        val mailbox = next(main, MessageActivity::class.java)
        val rv = rows(mailbox.findViewById(R.id.recycler), 2)
        // The like and the comment each make one mailbox row, with text built from Bob's name.
        assertTrue(texts(mailbox).containsAll(listOf("Bob赞了你的动态", "Bob评论了你：好可爱")))
        // The first mailbox row opens the dynamic it refers to.
        tap(item(rv, 0))
        val details = next(mailbox, ContentDetailsActivity::class.java)
        waitUntil { texts(details).containsAll(listOf("我的猫", "好可爱")) }
    }

    @Test
    fun deletingMyCommentAndReportingAnother() {
        val id = publish(alice, "我的猫")
        bob.post("article/addComment", mapOf("articleId" to id, "content" to "广告"))
        alice.post("article/addComment", mapOf("articleId" to id, "content" to "写错了"))
        val main = home()
        click(main, R.id.tabPhotoWall); idle()
        tap(row(rows(wall(page(main, 3).findViewById(R.id.friendList)), 1), 0).findViewById(R.id.ll))
        val details = next(main, ContentDetailsActivity::class.java)
        // Bob's comment comes first (position 0) and Alice's second (position 1), in the order
        // they were added.
        val rv = rows(details(details), 2)
        fun popupAction(pos: Int, word: String) {
            item(rv, pos).performLongClick()
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            // A long press opens a popup with the row's own action, 删除 for Alice's comment and 举报
            // for Bob's, plus 复制. The group_chat_layout view runs that first action.
            assertEquals(listOf(word, "复制"), visibleTexts(popup))
            tap(popup.findViewById(R.id.group_chat_layout))
        }
        popupAction(1, "删除") // mine
        // After the delete only Bob's comment remains on the server.
        waitUntil { comments(id) == listOf("广告") }
        popupAction(0, "举报") // Bob's
        next(details, SpeechComplaintActivity::class.java)
    }

    @Test
    fun deletingMyDynamicAndReportingBobs() {
        val mine = publish(alice, "我的猫")
        publish(bob, "海边的日落")
        val main = home()
        click(main, R.id.tabPhotoWall); idle()
        val rv = rows(wall(page(main, 3).findViewById(R.id.friendList)), 2)
        // The wall shows the newest first, so row 0 is Bob's dynamic and row 1 is Alice's.
        tap(row(rv, 0).findViewById(R.id.ll)) // Bob's, the newest
        val bobs = next(main, ContentDetailsActivity::class.java)
        // The ite view on the detail's first row opens a sheet. Its jb entry reports and its
        // delete entry deletes.
        tap(row(details(bobs), 0).findViewById(R.id.ite))
        tap(latestDialog().findViewById(R.id.jb))
        next(bobs, ComplaintActivity::class.java)
        // The wall list is still reachable after the first detail screen opened, so row 1 is
        // tapped on it directly.
        tap(row(rv, 1).findViewById(R.id.ll))
        val my = next(main, ContentDetailsActivity::class.java)
        tap(row(details(my), 0).findViewById(R.id.ite))
        tap(latestDialog().findViewById(R.id.delete))
        // Deleting needs two confirmations: the alert's positive button, then the 删除 entry of the
        // sheet that follows.
        confirm()
        // the second confirmation sheet: 删除
        tap((visibleTextView(latestDialog().window!!.decorView, "删除")))
        // The dynamic is gone once Bob's public list no longer contains its id.
        waitUntil { bob.post("article/getPublicArticleList", mapOf("preId" to 0)).getAsJsonArray("articleVos").none { it.asJsonObject.get("id").asInt == mine } }
    }

    @Test
    fun myDynamicOpensFromMyProfile() {
        publish(alice, "我的猫")
        val main = home()
        click(main, R.id.tabExplore)
        tap(page(main, 2).findViewById(R.id.my))
        val profile = next(main, MyDetailActivity::class.java)
        // The profile lists Alice's own dynamics, and these open ContentDetailsActivityV2 rather
        // than ContentDetailsActivity.
        val rv = rows(profile.findViewById(R.id.recycler_view), 1)
        tap(item(rv, 0))
        val details = next(profile, ContentDetailsActivityV2::class.java)
        waitUntil { texts(details).contains("我的猫") }
    }

    private fun openQA(main: MainActivity): QAActivity {
        // Tile 4 of the explore grid opens Q&A.
        tap(row(explore(main), 4))
        return next(main, QAActivity::class.java)
    }

    /**
     * Finds a question's id by its exact text in Bob's view of the question list.
     */
    private fun question(text: String): Int = bob.post("questionanswer/getQuestionLst", mapOf("preId" to 0)).getAsJsonArray("questionAndAnswerVos")
        .map { it.asJsonObject.getAsJsonObject("questionRecord") }.first { it.getAsJsonObject("record").get("myContent").asString == text }
        .getAsJsonObject("record").get("id").asInt

    /**
     * The first entry of questionAnswerRecordVos is dropped, so the list holds only the entries
     * after it.
     */
    private fun answers(qid: Int): List<JsonObject> = bob.post("questionanswer/getQuestionInfo", mapOf("questionId" to qid, "preId" to 0))
        .getAsJsonArray("questionAnswerRecordVos").drop(1).map { it.asJsonObject }

    /** Alice opens Bob's question, which Bob has answered himself. */
    private fun openBobsQuestion(): Pair<QADetailsActivity, Int> {
        bob.post("questionanswer/addQuestion", mapOf("content" to "你喜欢什么电影？"))
        val qid = question("你喜欢什么电影？")
        bob.post("questionanswer/addAnswer", mapOf("questionId" to qid, "content" to "我喜欢科幻片"))
        val qa = openQA(home())
        // Opening the question shows Bob's own answer, which the wait below checks.
        tap(item(rows(qa.findViewById(R.id.qa_recycler), 1), 0).findViewById(R.id.ll))
        val d = next(qa, QADetailsActivity::class.java)
        waitUntil { texts(d).contains("答：我喜欢科幻片") }
        return d to qid
    }

    @Test
    fun qaListShowsQuestionsWithTheirHotAnswer() {
        bob.post("questionanswer/addQuestion", mapOf("content" to "你喜欢什么电影？"))
        bob.post("questionanswer/addAnswer", mapOf("questionId" to question("你喜欢什么电影？"), "content" to "我喜欢科幻片"))
        val qa = openQA(home())
        rows(qa.findViewById(R.id.qa_recycler), 1)
        assertTrue(texts(qa).containsAll(listOf("问：你喜欢什么电影？", "答：我喜欢科幻片")))
    }

    @Test
    fun askingAQuestion() {
        val qa = openQA(home())
        click(qa, R.id.release)
        val ask = next(qa, ReleaseQAActivity::class.java)
        click(ask, R.id.release)
        assertEquals("请输入您的问题", toast())
        ask.findViewById<EditText>(R.id.edit).setText("周末去哪玩？")
        click(ask, R.id.release)
        waitUntil { ask.isFinishing }
        assertEquals("发布问题成功", toast())
        waitUntil { texts(qa).contains("问：周末去哪玩？") }
    }

    @Test
    fun answeringLikingAndReportingAnswers() {
        val (d, qid) = openBobsQuestion()
        // An empty answer is refused with a toast before anything is sent.
        click(d, R.id.emotion_send)
        assertEquals("回答问题不能为空", toast())
        d.findViewById<EditText>(R.id.edit_text).setText("星际穿越")
        click(d, R.id.emotion_send)
        waitUntil { toast() == "回答问题成功" }
        assertTrue(answers(qid).any { it.getAsJsonObject("record").get("myContent").asString == "星际穿越" })
        // Bob's answer heads the list, Alice's is its first row: each is liked, reported and quoted in a reply
        val head = d.findViewById<RecyclerView>(R.id.recycler)
        fun record(text: String) = answers(qid).map { it.getAsJsonObject("record") }.first { it.get("myContent").asString == text }
        // Each answer is liked (server likeCount 1), reported (SpeechComplaintActivity opens), and
        // then quoted in a reply whose quoteContent must equal its text.
        fun likeReportQuote(answer: () -> View, quote: Int, text: String) {
            tap(answer().findViewById(R.id.like))
            waitUntil { record(text).get("likeCount").asInt == 1 }
            tap(answer().findViewById(R.id.jb))
            next(d, SpeechComplaintActivity::class.java)
            tap(answer().findViewById(quote))
            d.findViewById<EditText>(R.id.edit_text).setText("同感")
            click(d, R.id.emotion_send)
            waitUntil { answers(qid).any { it.getAsJsonObject("record").get("quoteContent").asString == text } }
        }
        likeReportQuote({ row(head, 0) }, R.id.answer, "我喜欢科幻片")
        likeReportQuote({ item(head, 0) }, R.id.ALL, "星际穿越")
    }

    @Test
    fun chattingAnonymouslyWithAQaUser() {
        val (d, _) = openBobsQuestion()
        // The avatar on the header row opens a user card, and its chat action starts the
        // conversation.
        tap(row(d.findViewById(R.id.recycler), 0).findViewById(R.id.AImage))
        tap(latestDialog().findViewById(R.id.chat))
        val chat = next(d, MessageListActivity::class.java)
        // A chat started from Q&A is flagged anonymous.
        assertEquals(1, chatItem(chat).isAnony)
    }

    @Test
    fun myQuestionsListsAndDeletes() {
        alice.post("questionanswer/addQuestion", mapOf("content" to "周末去哪玩？"))
        val qa = openQA(home())
        click(qa, R.id.go_my)
        val my = next(qa, MyQAActivity::class.java)
        val rv = rows(my.findViewById(R.id.recycler), 1)
        assertTrue(texts(my).contains("问：周末去哪玩？"))
        tap(item(rv, 0).findViewById(R.id.delete))
        // The delete needs a confirmation before it reaches the server. After it, the question
        // list is empty.
        confirm()
        waitUntil { bob.post("questionanswer/getQuestionLst", mapOf("preId" to 0)).getAsJsonArray("questionAndAnswerVos").size() == 0 }
    }

    /** Sets a user's balance on the stand-in (as earlier recharges would have). */
    private fun setBeans(uid: Long, beans: Long) {
        // The balance is set by reflection on the server's private backend and its accounts map,
        // keyed by uid. A uid without an account fails on !!.
        val backend = StandInServer::class.java.getDeclaredField("backend").apply { isAccessible = true }.get(server)
        val accounts = backend.javaClass.getDeclaredField("accounts").apply { isAccessible = true }.get(backend) as Map<*, *>
        accounts[uid]!!.javaClass.getMethod("setBean", Long::class.javaPrimitiveType).invoke(accounts[uid], beans)
    }

    private fun openReward(main: MainActivity = home()): RewardActivity {
        // The reward tile is opened only after the gift list is cached, since the offer sheets
        // choose from it.
        waitUntil { com.solveno.im.ui.user.UserCache.getGift().isNotEmpty() }
        tap(row(explore(main), 1))
        return next(main, RewardActivity::class.java).also { idle() }
    }

    /**
     * Returns each record's thresholdRecord. The default path lists the caller's own offers.
     */
    private fun offers(user: ApiUser, path: String = "threshold/getMyList") =
        user.post(path, mapOf("preId" to 0)).getAsJsonArray("recordVos").map { it.asJsonObject.getAsJsonObject("thresholdRecord") }

    @Test
    fun publishingABountyOffer() {
        setBeans(aliceId, 10)
        val reward = openReward()
        tap(reward.window.decorView.findViewById(R.id.release))
        val sheet = latestDialog()
        assertTrue(visibleTexts(sheet.window!!.decorView).containsAll(listOf("发布悬赏聊天", "发布悬赏")))
        tap(sheet.findViewById(R.id.ok))
        // Pressing ok with no gift chosen is refused with a toast.
        assertEquals("请选择礼物", toast())
        tap(row(sheet.findViewById(R.id.git_recycler_view), 0).findViewById(R.id.gift))
        // The first gift of each of the sheet's two lists is chosen, and that publishes the offer
        // with the content 交个朋友.
        tap(row(sheet.findViewById(R.id.recycler), 0).findViewById(R.id.gift))
        tap(sheet.findViewById(R.id.ok))
        waitUntil { toast() == "发布成功" }
        assertEquals("交个朋友", offers(alice).single().get("content").asString)
    }

    @Test
    fun joiningABountyOpensTheChat() {
        setBeans(bobId, 10)
        bob.post("threshold/addBonusItem", mapOf("giftId" to 1, "content" to "深夜聊天"))
        val reward = openReward()
        val list = rows(reward.window.decorView.findViewById(R.id.recycler), 1)
        tap(item(list, 0).findViewById(R.id.chat))
        // The join sheet is recognised by its leftCount view, since an earlier dialog may still be
        // the latest one.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.leftCount) != null }
        tap(latestDialog().findViewById(R.id.chat))
        val chat = next(reward, MessageListActivity::class.java)
        assertEquals(bobId, chatItem(chat).friendUid)
        // Joining moves Bob's offer to state 1.
        assertEquals(1, offers(bob).single().get("state").asInt)
    }

    @Test
    fun withdrawingMyOfferFromMyList() {
        setBeans(aliceId, 10)
        alice.post("threshold/addBonusItem", mapOf("giftId" to 2, "content" to "一起手游"))
        val reward = openReward()
        // The third tab shows the user's own offers.
        tap(reward.findViewById<ViewGroup>(R.id.roundflow).getChildAt(2)) // the third tab: mine
        val mine = (reward.findViewById<androidx.viewpager.widget.ViewPager>(com.netease.nim.demo.R.id.viewpager).adapter as FragmentPagerAdapter).getItem(2).view!!
        tap(item(rows(mine.findViewById(R.id.recycler), 1), 0).findViewById(R.id.cansal))
        confirm()
        waitUntil { offers(alice).isEmpty() }
        // After the withdrawal the offer is gone and Alice's balance reads 10 again, the amount
        // set before posting.
        assertEquals(10L, alice.post("account/getUserInfo").get("bean").asLong)
    }

    /** Bob took Alice's bounty and wrote replies; Alice opens their chat from her chat list. */
    private fun openBountyChat(replies: Int): MessageListActivity {
        setBeans(aliceId, 10)
        alice.post("threshold/addBonusItem", mapOf("giftId" to 1, "content" to "深夜聊天"))
        bob.befriend(alice)
        // Bob takes Alice's bounty and then writes the requested number of replies in their chat.
        bob.post("threshold/startChatFromBonus", mapOf("itemId" to offers(alice).single().get("id").asInt, "fid" to 0))
        val cid = bob.chatWith(aliceId)
        repeat(replies) { bob.sendText(cid, "回复$it") }
        val main = home()
        val list = main.findViewById<RecyclerView>(R.id.chatList)
        // The chat list must show exactly the one conversation, named Bob, before it is tapped.
        waitUntil { list.adapter?.itemCount == 1 && visibleTexts(list).contains("Bob") }
        tap(list.getChildAt(0).findViewById(R.id.itemLayout))
        return next(main, MessageListActivity::class.java)
    }

    @Test
    fun completingABountyTaskInTheChat() {
        val chat = openBountyChat(replies = 10)
        // With 10 replies, the ok button for completing the task appears.
        waitUntil { chat.findViewById<View>(R.id.ok).visibility == View.VISIBLE }
        click(chat, R.id.ok)
        waitUntil { chat.findViewById<TextView>(R.id.gift_ts).text.toString() == "已经完成了悬赏任务" }
        // Completing the task pays Bob 1 bean.
        assertEquals(1L, bob.post("account/getUserInfo").get("bean").asLong)
    }

    @Test
    fun refusingABountyTaskEndsTheChatUnpaid() {
        val chat = openBountyChat(replies = 2)
        waitUntil { chat.findViewById<View>(R.id.cancel).visibility == View.VISIBLE }
        // With 2 replies, cancel shows but ok stays hidden.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.ok).visibility) // too few replies to pay out
        click(chat, R.id.cancel)
        waitUntil { chat.findViewById<TextView>(R.id.gift_text).text.toString() == "聊天已结束" }
        // Refusing ends the chat and Bob receives nothing.
        assertEquals(0L, bob.post("account/getUserInfo").get("bean").asLong)
    }

    @Test
    fun joiningAThresholdChatTakesItsPrice() {
        bob.post("threshold/addThresholdItem", mapOf("giftId" to 3, "content" to "吐槽工作"))
        val reward = openReward()
        tap(reward.findViewById<ViewGroup>(R.id.roundflow).getChildAt(1)) // the threshold tab
        val page = (reward.findViewById<androidx.viewpager.widget.ViewPager>(com.netease.nim.demo.R.id.viewpager).adapter as FragmentPagerAdapter).getItem(1).view!!
        tap(item(rows(page.findViewById(R.id.recycler), 1), 0).findViewById(R.id.chat))
        val sheet = latestDialog()
        tap(sheet.findViewById(R.id.chat))
        // With no beans the join is refused. The sheet stays open, so the same button is pressed
        // again after beans are set.
        waitUntil { toast() == "无影豆不足，请先充值" }
        setBeans(aliceId, 10)
        tap(sheet.findViewById(R.id.chat))
        val chat = next(reward, MessageListActivity::class.java)
        assertEquals(bobId, chatItem(chat).friendUid)
        // Joining takes the whole price, so Alice goes from 10 to 0.
        assertEquals(0L, alice.post("account/getUserInfo").get("bean").asLong)
    }

    private fun visibleTextView(root: View, text: String): View {
        // Depth-first search that returns the first TextView whose text equals the given text. No
        // match fails on !!.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(root)!!
    }

    private fun png(): ByteArray {
        // Solid-colour 30×20 RGB image encoded as PNG, so the picker has a real file to decode.
        val img = java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 30) for (y in 0 until 20) img.setRGB(x, y, 0x3366CC)
        return ByteArrayOutputStream().also { javax.imageio.ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** The device's picture store: one photo. */
    class Album : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * Only the external images URI answers, with one row: the photo path, image/png, bucket
         * Camera and date 100. Any other URI gets null.
         */
        override fun query(uri: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): android.database.Cursor? =
            if (uri != MediaStore.Images.Media.EXTERNAL_CONTENT_URI) null
            else android.database.MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED)).apply { addRow(arrayOf<Any>(photo, "image/png", "Camera", 100L)) }
        override fun getType(uri: android.net.Uri): String? = null
        /**
         * Insert, delete, update and getType change nothing, since the picker only reads.
         */
        override fun insert(uri: android.net.Uri, v: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0

        /**
         * The test sets the path before registering the provider, and each query reads it.
         */
        companion object { var photo = "" }
    }
}
