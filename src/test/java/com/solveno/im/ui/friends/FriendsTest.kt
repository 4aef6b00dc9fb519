/*
 * Drives the friends screens of the app under Robolectric against a server created for each test.
 * Each test seeds users and relations through ApiUser calls, logs one user in with
 * AppTestSupport.logIn, and walks the UI with click, tap and next. It then checks both what is on
 * screen and what the server reports back. Helpers chain these steps: addFriends and explore open
 * screens from the main activity, and rows and searchBob wait for a text before handing back
 * laid-out rows. friendIds and decode read results back from the server and from pictures.
 */
package com.solveno.im.ui.friends

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solveno.im.ApiUser
import com.solveno.im.AppTestSupport
import com.solveno.im.AppTestSupport.click
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.freshEventBus
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.visibleTexts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.ui.qrcode.DecoderActivity
import com.solveno.im.ui.qrcode.QRCodeUtils
import com.solveno.im.ui.user.BlackListActivity
import com.solveno.im.ui.user.UserActivity
import com.solveno.im.ui.user.UserCache
import java.io.File
import android.content.ClipboardManager
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.orhanobut.hawk.Hawk
import com.solveno.im.data.Keys
import com.solveno.im.ui.main.ExploreFragmentV6
import com.solveno.im.ui.main.MatchingActivity
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.user.InviteFriendActivity
import java.time.Duration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import androidx.core.view.drawToBitmap
import com.solveno.im.layOutAtPhoneSize
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.solveno.im.ui.main.RecommendActivity
import com.solveno.im.tap
import org.robolectric.RuntimeEnvironment

/** Friends and finding people: Alice drives the app, Bob acts through the API unless he is the one logged in. */
@RunWith(RobolectricTestRunner::class)
class FriendsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server and a renewed
     * event bus. freshEventBus runs right after the server starts and before any user is added.
     */
    private val server = AppTestSupport.startServer().also { freshEventBus() }
    /**
     * Alice and Bob exist in every test with the same password. Their ids are kept for comparing
     * with server replies and for typing into the search box.
     */
    private val aliceId = server.addUser("13800000001", "pass1234", "Alice")
    private val bobId = server.addUser("13800000002", "pass1234", "Bob")

    @After
    fun tearDown() = server.stop()

    /**
     * Every seeded user shares the password pass1234, so a phone alone picks the API user. Each
     * call builds a new ApiUser.
     */
    private fun api(phone: String) = ApiUser(server, phone, "pass1234")

    /**
     * Lists the ids of the user's relations of the given ship in one request of up to 100 entries,
     * starting from an empty preFid. The tests read ship 4 on the receiver after a request, ship 2
     * after accepting and ship 3 after blocking, so an empty list means there is no relation of
     * that kind.
     */
    private fun friendIds(user: ApiUser, ship: Int) =
        user.post("friends/list", mapOf("ship" to ship, "preFid" to "", "pageSize" to 100)).getAsJsonArray("friends").map { it.asJsonObject.get("id").asLong }

    /** The add-friends screen from the photo-wall tab's search bar. */
    private fun addFriends(main: MainActivity): AddFriendsActivity {
        // The search bar lives on the photo-wall tab, so that tab is selected before its mask is
        // clicked.
        click(main, R.id.tabPhotoWall)
        click(main, R.id.searchFriendMask)
        return next(main, AddFriendsActivity::class.java)
    }

    /**
     * Waits until the text is shown somewhere in the list, then returns every child row currently
     * attached, not only the one holding the text. Callers pick the row they need by index or by
     * its texts.
     */
    private fun rows(list: RecyclerView, text: String): List<View> {
        waitUntil { visibleTexts(list).contains(text) }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Alice types Bob's ID into the search box. */
    private fun searchBob(add: AddFriendsActivity): View {
        // Setting the text is enough to start the search; no button is pressed, and the first row
        // is taken once Bob appears in the results.
        add.findViewById<android.widget.EditText>(R.id.search).setText(bobId.toString())
        return rows(add.findViewById(R.id.recyclerViewFriendsFromSearch), "Bob")[0]
    }

    // ---- contacts tab ----

    @Test
    fun contactsTabCountsARequestThatArrivesAndListsFriendsByLetter() {
        // Bob is the one logged in here. Chen befriends him through the API before login, and
        // Alice's request later arrives while the contacts tab is open.
        val chen = server.addUser("13800000003", "pass1234", "陈晨")
        api("13800000003").befriend(api("13800000002"))
        val main = AppTestSupport.logIn("13800000002", "pass1234")
        click(main, R.id.tabFriends)
        val list = main.findViewById<RecyclerView>(R.id.friendList)
        // The test waits for Bob's link as well as the row, so the request sent next arrives after
        // the app is connected.
        waitUntil { visibleTexts(list).contains("陈晨") && server.isLinkUp(bobId) }
        // a Chinese name goes under the first letter of its pinyin
        assertEquals(listOf("C", "陈晨", "u$chen", "发消息"), visibleTexts(list))
        // Alice's request comes through the API while Bob watches the contacts tab, whose header
        // then counts it.
        api("13800000001").post("friends/add", mapOf("friendId" to bobId, "way" to 2))
        waitUntil { visibleTexts(list).contains("1个好友请求") }
    }

    // ---- search, request, answer ----

    @Test
    fun searchByIdFindsTheUser() {
        (3..13).forEach { server.addUser("138000000%02d".format(it), "pass1234", "Pal$it") }
        // Eleven extra users, Pal3 to Pal13, were added with phones padded by %02d (3 becomes 03,
        // 13 stays 13), so a nick search for Pal matches eleven users.
        val add = addFriends(AppTestSupport.logIn("13800000001", "pass1234"))
        val row = searchBob(add)
        // A result row shows the id prefixed with u, then the nick, then both an add action and a
        // chat action.
        assertEquals(listOf("u$bobId", "Bob", "加好友", "聊天"), visibleTexts(row))
        // eleven nick matches: a page of ten with "more", which brings the eleventh
        add.findViewById<android.widget.EditText>(R.id.search).setText("Pal")
        val list = add.findViewById<RecyclerView>(R.id.recyclerViewFriendsFromSearch)
        // The first page stops at ten items, and the more view is visible while further results
        // remain.
        waitUntil { list.adapter?.itemCount == 10 && add.findViewById<View>(R.id.moreFromSearch).visibility == View.VISIBLE }
        click(add, R.id.moreFromSearch)
        waitUntil { list.adapter?.itemCount == 11 }
        // After the eleventh item arrives no further page is offered, so the more view is gone.
        assertEquals(View.GONE, add.findViewById<View>(R.id.moreFromSearch).visibility)
    }

    @Test
    fun addButtonOnAResultSendsTheRequest() {
        val add = addFriends(AppTestSupport.logIn("13800000001", "pass1234"))
        // On a search result, friendListItemBtn is the add button; tapping it sends the request.
        tap(searchBob(add).findViewById(R.id.friendListItemBtn))
        waitUntil { ShadowToast.getTextOfLatestToast() == "发送好友请求成功" }
        // The request shows on Bob's side as ship 4, holding only Alice's id.
        assertEquals(listOf(aliceId), friendIds(api("13800000002"), 4))
    }

    @Test
    fun acceptingARequestMakesBothFriends() {
        // Alice's request is placed before Bob logs in, so his add-friends screen lists it from
        // the start.
        api("13800000001").post("friends/add", mapOf("friendId" to bobId, "way" to 2))
        val main = AppTestSupport.logIn("13800000002", "pass1234")
        val add = addFriends(main)
        val request = rows(add.findViewById(R.id.recyclerViewFriendsFromAdd), "Alice")[0]
        // An incoming request row offers agree, refuse and chat actions. Here friendListItemBtn is
        // the agree button.
        assertEquals(listOf("Alice", "u$aliceId", "同意", "拒绝", "去聊天"), visibleTexts(request))
        tap(request.findViewById(R.id.friendListItemBtn))
        waitUntil { ShadowToast.getTextOfLatestToast() == "添加好友成功" }
        // The answered request leaves the request list.
        waitUntil { "Alice" !in visibleTexts(add.findViewById(R.id.recyclerViewFriendsFromAdd)) }
        assertEquals(listOf(bobId), friendIds(api("13800000001"), 2))
        // Alice gets Bob's agree text in their chat
        val alice = api("13800000001")
        // The chat id comes from chatWith. The wait ends when the conversation holds exactly one
        // message.
        waitUntil { alice.post("message/list", mapOf("cid" to alice.chatWith(bobId), "direction" to -1)).getAsJsonArray("messages").size() == 1 }
        // Closing the add screen returns to the main activity, so its contacts tab can be checked
        // for Alice.
        add.finish()
        val list = main.findViewById<RecyclerView>(R.id.friendList)
        click(main, R.id.tabFriends)
        waitUntil { visibleTexts(list).contains("Alice") }
    }

    @Test
    fun decliningARequestLeavesBothStrangers() {
        api("13800000001").post("friends/add", mapOf("friendId" to bobId, "way" to 2))
        val add = addFriends(AppTestSupport.logIn("13800000002", "pass1234"))
        // disAgressView is the refuse button of the request row.
        tap(rows(add.findViewById(R.id.recyclerViewFriendsFromAdd), "Alice")[0].findViewById(R.id.disAgressView))
        waitUntil { ShadowToast.getTextOfLatestToast() == "已拒绝" }
        // Neither side gets a relation: Bob has no pending request and Alice has no friend.
        assertTrue(friendIds(api("13800000002"), 4).isEmpty() && friendIds(api("13800000001"), 2).isEmpty())
    }

    // ---- nearby ----

    @Test
    fun nearbyListsUsersWithAPositionClosestFirst() {
        server.addUser("13800000003", "pass1234", "Carol")
        // The positions make Bob the nearer user. From the simulated 116.39, 39.91, Bob is 0.01
        // degrees of longitude away at the same latitude. Carol is 0.11 degrees of longitude and
        // 0.01 of latitude away, so the list must put Bob first.
        api("13800000003").post("account/setGeo", mapOf("longitude" to 116.50, "latitude" to 39.90))
        api("13800000002").post("account/setGeo", mapOf("longitude" to 116.40, "latitude" to 39.91))
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        // Waits until UserCache.isShowNear() is true before the add screen is opened.
        waitUntil { UserCache.isShowNear() }
        // Location permissions are granted before the add screen is opened, so it finds them
        // already in place.
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val add = addFriends(main)
        // Idling the main looper lets the new screen run its posted start-up work before a
        // position is simulated.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(add.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { longitude = 116.39; latitude = 39.91 })
        // A further half second of looper time lets the simulated position reach the screen and
        // its nearby query start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val list = add.findViewById<RecyclerView>(R.id.recyclerViewFromLocation)
        waitUntil { visibleTexts(list).contains("Carol") }
        // Filtering to the two names checks only their order and ignores any other text in the
        // rows.
        assertEquals(listOf("Bob", "Carol"), visibleTexts(list).filter { it == "Bob" || it == "Carol" })
        // The first row is the nearest user, Bob; its button sends him a request.
        list.getChildAt(0).findViewById<View>(R.id.friendListItemBtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "发送好友请求成功" }
        waitUntil { friendIds(api("13800000002"), 4) == listOf(aliceId) }
    }

    // ---- QR code ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scanningAPictureOfBobsCodeOpensHisProfile() {
        val add = addFriends(AppTestSupport.logIn("13800000001", "pass1234"))
        var path: String? = null
        // Draws a QR code for Bob's id into a picture file and hands back its path through the
        // callback. The test waits for the path before scanning.
        QRCodeUtils.getQRCode("id=$bobId&date=1", null) { _, p -> path = p }
        waitUntil { path != null }
        click(add, R.id.scan)
        val scan = next(add, DecoderActivity::class.java)
        // the gallery/camera chooser; the picked picture comes back as its result
        val pick = shadowOf(scan).nextStartedActivity
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(path!!))))
        val profile = next(scan, FriendDetailActivityV2::class.java)
        // The profile text starts with Bob, which shows the scanned id was resolved to his user.
        waitUntil { visibleTexts(profile.window.decorView).any { it.startsWith("Bob") } }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun myCodeFromThePlusMenuCarriesMyId() {
        api("13800000001").setAvatar() // the code is drawn round the avatar
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        click(main, R.id.tabPhotoWall)
        click(main, R.id.addFriend)
        // The plus button opens a popup window. Its QR entry is taken from the application's
        // latest popup.
        tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.qr_layout))
        next(main, UserActivity::class.java)
        // The code is shown in a dialog over UserActivity, so both views come from the latest
        // dialog.
        val code = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.qrCode)
        val save = ShadowDialog.getLatestDialog().findViewById<View>(R.id.save)
        waitUntil { shadowOf(save).onClickListener != null && code.drawable is BitmapDrawable } // once the code is drawn
        // the code as the dialog shows it at phone size scans, and 保存 saves it
        layOutAtPhoneSize(ShadowDialog.getLatestDialog().window!!.decorView)
        // Only the prefix up to the & is checked, so whatever follows in the code's text is not
        // compared.
        assertTrue(decode(code.drawToBitmap()).startsWith("id=$aliceId&"))
        tap(save)
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("已保存至：") == true }
        // The toast carries the saved file's path after 已保存至：. Removing that prefix gives a path
        // that is decoded back into a bitmap and scanned.
        val text = decode(BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast().removePrefix("已保存至：")))
        assertTrue(text, text.startsWith("id=$aliceId&"))
    }

    // ---- profile, delete, block, blacklist ----

    /** Alice and Bob are friends; Alice opens Bob's profile from her contacts tab. */
    private fun bobsProfile(): FriendDetailActivityV2 {
        // Bob befriends Alice through the API before she logs in, so her contacts tab lists him.
        api("13800000002").befriend(api("13800000001"))
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        click(main, R.id.tabFriends)
        val list = main.findViewById<RecyclerView>(R.id.friendList)
        // rows returns every attached row, letter headers included. The row holding Bob is
        // therefore chosen by its text before its item layout is clicked.
        rows(list, "Bob").first { visibleTexts(it).contains("Bob") }.findViewById<View>(R.id.itemLayout).performClick()
        return next(main, FriendDetailActivityV2::class.java)
    }

    @Test
    fun profileShowsPhotosTagsAndDynamics() {
        val bob = api("13800000002")
        // The two photo names give the profile's pager two pages, which the last wait checks.
        bob.post("account/saveMyPhotos", mapOf("myPhotos" to listOf("p1.png", "p2.png")))
        bob.post("tag/add", mapOf("id" to 3))
        bob.post("article/set", mapOf("content" to "at the sea", "media" to listOf<String>(), "mediaType" to 0, "isAnony" to 0))
        val profile = bobsProfile()
        // The tag's label and the dynamic's text must both be visible on Bob's profile.
        waitUntil { visibleTexts(profile.window.decorView).containsAll(listOf("旅行", "at the sea")) }
        waitUntil { profile.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).adapter?.count == 2 }
    }

    /** Opens the profile's menu and confirms the item. */
    private fun menu(profile: FriendDetailActivityV2, item: Int) {
        click(profile, R.id.more)
        tap(ShadowDialog.getLatestDialog().findViewById(item))
        // The menu item opens a confirming AlertDialog, which is now the latest dialog, so its
        // positive button confirms the action.
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
    }

    @Test
    fun deletingAFriendFromTheProfileMenu() {
        val profile = bobsProfile()
        menu(profile, R.id.deleteFriend)
        // Both the server and the app's local FriendManager must drop Bob. The second wait lets
        // the app catch up after the server has changed.
        waitUntil { friendIds(api("13800000001"), 2).isEmpty() }
        waitUntil { !FriendManager.isMyAllFriend(bobId) }
    }

    @Test
    fun blockingFromTheProfileMenu() {
        menu(bobsProfile(), R.id.block)
        // After blocking, Bob is the only id in Alice's ship-3 list.
        waitUntil { friendIds(api("13800000001"), 3) == listOf(bobId) }
    }

    @Test
    fun blacklistShowsTheBlockedUserAndUnblocks() {
        // Bob is blacklisted through the API, with isBlack set to 1, before login, so the
        // blacklist screen loads with him.
        api("13800000001").post("friends/black", mapOf("friendId" to bobId, "isBlack" to 1))
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        click(main, R.id.tabPhotoWall)
        click(main, R.id.chatAvatar)
        val user = next(main, UserActivity::class.java)
        click(user, R.id.lockList)
        val black = next(user, BlackListActivity::class.java)
        tap(rows(black.findViewById(R.id.list), "Bob")[0].findViewById(R.id.unlockView))
        waitUntil { ShadowToast.getTextOfLatestToast() == "解封成功" }
        // With the only entry unblocked, the empty view is shown.
        assertEquals(View.VISIBLE, black.findViewById<View>(R.id.emptyView).visibility)
        assertTrue(friendIds(api("13800000001"), 3).isEmpty())
    }

    // ---- from the explore tab ----

    /** Alice's explore tab, once the home screen has her profile. */
    private fun explore(main: MainActivity): View {
        // The test waits for Alice's profile to be stored under USER_CENTER_INFO in Hawk before
        // switching to the explore tab.
        waitUntil { Hawk.contains(Keys.USER_CENTER_INFO.toString()) }
        click(main, R.id.tabExplore)
        // The explore content is the first ExploreFragmentV6 in the activity's fragment manager.
        // requireView fails the test if its view doesn't exist yet.
        return main.supportFragmentManager.fragments.first { it is ExploreFragmentV6 }.requireView()
    }

    private fun openTile(main: MainActivity, title: String) {
        val grid = explore(main).findViewById<RecyclerView>(R.id.friendList)
        // Each tile is found by its title text and clicked as a whole row.
        rows(grid, title).first { visibleTexts(it).contains(title) }.performClick()
    }

    @Test
    fun recommendationsPutTheUserWithASharedTagFirst() {
        server.addUser("13800000003", "pass1234", "Carol")
        // Alice and Bob share tag 3 while Carol has tag 5, so Bob is expected as the first
        // recommendation.
        api("13800000001").post("tag/add", mapOf("id" to 3))
        api("13800000002").post("tag/add", mapOf("id" to 3))
        api("13800000003").post("tag/add", mapOf("id" to 5))
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        next(main, RecommendActivity::class.java).finish() // the system's pick pops up first
        openTile(main, "好友推荐")
        val matching = next(main, MatchingActivity::class.java)
        val first = rows(matching.findViewById(R.id.rv), "Bob")[0]
        // The first card shows Bob's name and, in its body, the label of the shared tag.
        assertEquals(listOf("Bob", "旅行"), listOf(R.id.matching_name, R.id.body).map { first.findViewById<TextView>(it).text.toString() })
        // saying hi opens the chat with the match reason ready to send; the finger lifts half a pixel from where it went down
        val list = matching.findViewById<RecyclerView>(R.id.rv)
        // The card's drawing rect is moved into the list's coordinates, so the touch events land
        // on the card's centre.
        val card = android.graphics.Rect().also { first.findViewById<View>(R.id.item).getDrawingRect(it); list.offsetDescendantRectToMyCoords(first.findViewById(R.id.item), it) }
        // Dispatching the events through the list, rather than calling performClick, sends the tap
        // through the list's own touch handling.
        for ((action, dx) in listOf(android.view.MotionEvent.ACTION_DOWN to 0f, android.view.MotionEvent.ACTION_UP to 0.5f))
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, card.exactCenterX() + dx, card.exactCenterY(), 0))
        // Idling the looper lets the tap's result, a dialog, appear before its send button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle()
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.send))
        val chat = next(matching, MessageListActivity::class.java)
        // The input holds the reason in quotes followed by 。, ready to send but not yet sent.
        assertEquals("\"共同标签:旅行\"。", chat.findViewById<android.widget.EditText>(R.id.edit_text).text.toString())
    }

    @Test
    fun theSystemsRecommendedUserPopsUpAndOpensAChat() {
        api("13800000001").post("tag/add", mapOf("id" to 3))
        api("13800000002").post("tag/add", mapOf("id" to 3))
        // After login the app starts RecommendActivity by itself. Because they share a tag, Bob is
        // the user shown.
        val card = next(AppTestSupport.logIn("13800000001", "pass1234"), RecommendActivity::class.java)
        assertEquals("Bob", card.findViewById<TextView>(R.id.name).text.toString())
        click(card, R.id.consultation)
        val chat = next(card, MessageListActivity::class.java)
        // The chat receives a serialized ChatListItem under chatItem, and its friendUid is Bob.
        assertEquals(bobId, (chat.intent.getSerializableExtra("chatItem") as com.solveno.im.data.db.ChatListItem).friendUid)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun inviteScreenCopiesTheCodeAndSavesAPosterWhoseCodeScans() {
        val main = AppTestSupport.logIn("13800000001", "pass1234")
        openTile(main, "邀请码")
        val invite = next(main, InviteFriendActivity::class.java)
        click(invite, R.id.copy)
        val clip = invite.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        // The copied invite code is Alice's id written in base 36. For example, id 36 would copy
        // as 10 and id 100 as 2s.
        assertEquals(aliceId.toString(36), clip)
        assertEquals("已复制至剪切板", ShadowToast.getTextOfLatestToast())
        // The poster's code is ready once its image view holds a bitmap. The screen is then laid
        // out at phone size so the saved poster has a real size.
        waitUntil { invite.findViewById<ImageView>(R.id.downloadScan2).drawable is BitmapDrawable }
        layOutAtPhoneSize(invite.window.decorView)
        click(invite, R.id.saveScanCode)
        waitUntil { ShadowToast.getTextOfLatestToast().startsWith("已保存至：") }
        // The QR text read from the saved poster must equal the activity's qrCodeUrl in full.
        assertEquals(invite.qrCodeUrl, decode(BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast().removePrefix("已保存至："))))
    }

    /** The text of the QR code in a picture. */
    private fun decode(bmp: Bitmap): String {
        // getPixels fills a row-major ARGB array for the whole picture, with a stride equal to the
        // width. A 300 by 300 bitmap gives 90000 ints.
        val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // ZXing turns the pixels into luminance, binarizes them with HybridBinarizer and reads one
        // QR code. decode throws if no code is found, which fails the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, pixels)))).text
    }

    private fun homepage(main: MainActivity): MyDetailActivity {
        // The my button on the explore tab opens Alice's own homepage.
        tap(explore(main).findViewById(R.id.my))
        return next(main, MyDetailActivity::class.java)
    }

    /**
     * This is the homepage's photo pager; its adapter count is the number of saved photos.
     */
    private fun photoPager(a: android.app.Activity) = a.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager)

    @Test
    fun homepageShowsMyPhotosAndDynamics() {
        val alice = api("13800000001")
        alice.post("account/saveMyPhotos", mapOf("myPhotos" to listOf("p1.png", "p2.png")))
        alice.post("article/set", mapOf("content" to "my day", "media" to listOf<String>(), "mediaType" to 0, "isAnony" to 0))
        val home = homepage(AppTestSupport.logIn("13800000001", "pass1234"))
        // The homepage must show both saved photos in its pager and the text of Alice's dynamic.
        waitUntil { photoPager(home).adapter?.count == 2 && visibleTexts(home.window.decorView).contains("my day") }
    }

    @Test
    fun photoWallNeedsAPhotoThenSavesTheAddedOnes() {
        val home = homepage(AppTestSupport.logIn("13800000001", "pass1234"))
        val strip = home.findViewById<RecyclerView>(R.id.top_recyclerview)
        // The strip is ready once it holds two items. The second item is tapped to open the upload
        // screen.
        waitUntil { strip.adapter?.itemCount == 2 }
        // visibleTexts is called only for its side effect of laying the screen out, so the strip's
        // children exist for getChildAt.
        visibleTexts(home.window.decorView)
        tap(strip.getChildAt(1))
        val upload = next(home, FriendDetailTopImageUploadActivity::class.java)
        click(upload, R.id.save)
        // Saving before any photo is picked is refused with a toast saying more than one picture
        // is needed.
        assertEquals("图片必须大于1张", ShadowToast.getTextOfLatestToast())
        val grid = upload.findViewById<RecyclerView>(R.id.recycler)
        visibleTexts(upload.window.decorView)
        tap(grid.getChildAt(0))
        // Tapping the first grid cell starts the photo picker for a result, which the test answers
        // directly.
        val pick = shadowOf(upload).nextStartedActivityForResult
        // Two temporary files, each holding one byte, give the paths that are returned as picked
        // photos.
        val photos = (1..2).map { File.createTempFile("wall", ".png").apply { writeBytes(byteArrayOf(it.toByte())) }.path }
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, ArrayList(photos.map { Photo(it) })))
        // Save is pressed only after the grid's data at position 1 has changed following the
        // result.
        waitUntil { (grid.adapter as BaseQuickAdapter<*, *>).data[1] != "" }
        click(upload, R.id.save)
        // The upload screen closes, and the homepage pager shows two photos.
        waitUntil { upload.isFinishing && photoPager(home).adapter?.count == 2 }
        // The server keeps exactly the two added photos.
        assertEquals(2, api("13800000001").post("account/getUserInfo").getAsJsonArray("myPhotos").size())
    }
}
