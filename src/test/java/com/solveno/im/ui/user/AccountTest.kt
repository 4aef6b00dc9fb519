/*
 * End-to-end Robolectric tests of the account centre and the settings screens reached from it.
 * Each test starts a server with account A, logs in through the UI and opens UserActivity through
 * the photo-wall tab and the avatar (openUser). It then drives one screen and checks the result in
 * one of three places: on the server through ApiUser calls or the reflected reports list, in Hawk
 * and UserCache, or in Robolectric shadows of toasts, dialogs, started activities and the package
 * manager. Most results arrive after a server reply, so the checks poll with waitUntil instead of
 * asserting at once. restart and pickPicture rebuild the app's state and feed a gallery picture
 * through the crop screen.
 */
package com.solveno.im.ui.user

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk
import com.solveno.im.data.Keys
import com.solveno.im.ApiUser
import com.solveno.im.AppTestSupport.click
import com.solveno.im.AppTestSupport.logIn
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.startServer
import com.solveno.im.AppTestSupport.type
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.layOutAtPhoneSize
import com.solveno.im.apiPost
import com.solveno.im.freshEventBus
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.login.H5Activity
import com.solveno.im.ui.login.LoginActivity
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.ui.widget.InputEditText
import com.solveno.im.visibleTexts
import com.solveno.im.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File

/** Account centre and settings: A drives the app from the account centre. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var server: StandInServer
    /**
     * Server-side id of A from addUser; tests compare it with ids the server returns and with the
     * state of A's link.
     */
    private var aUid = 0L

    @Before
    fun setUp() {
        server = startServer()
        aUid = server.addUser("13800000001", "passwordA", "Alice")
    }

    @After
    fun tearDown() {
        server.stop()
        freshEventBus()
    }

    /**
     * A new ApiUser for A on every call, signed in with A's original password.
     */
    private fun api() = ApiUser(server, "13800000001", "passwordA")

    /**
     * Asks the server afresh on every call, so a waitUntil loop over profile() sees a value change
     * as soon as the server stores it.
     */
    private fun profile() = api().post("account/getUserInfo")

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Compares only the latest toast, polling until it matches, because the toast appears after
     * the server answers.
     */
    private fun toast(t: String) = waitUntil { ShadowToast.getTextOfLatestToast() == t }

    /**
     * Works only after some dialog has been shown, since it looks up the view in the most recent
     * one.
     */
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Lists the shown texts of the latest dialog in view order, so a test can check the title and
     * the button labels in one assertion.
     */
    private fun dialogTexts() = visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** From the home screen's avatar to the account centre. */
    private fun openUser(main: MainActivity = logIn("13800000001", "passwordA")): UserActivity {
        click(main, R.id.tabPhotoWall)
        click(main, R.id.chatAvatar)
        return next(main, UserActivity::class.java)
    }

    /** The app started again without its cached profile: the home screen fetches it from the server, then the account centre opens. */
    private fun restart(): UserActivity {
        // The profile must come from the server: the cached copy is removed, a new MainActivity is
        // built, and the wait ends only when the key is written again.
        Hawk.delete(Keys.USER_CENTER_INFO.toString())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { Hawk.contains(Keys.USER_CENTER_INFO.toString()) }
        return openUser(main)
    }

    /** What the stand-in server recorded as reports and feedback (test access to its state). */
    private fun reports(): List<JsonObject> {
        // The server keeps reports and feedback in a private list, so it is read by reflection
        // through the fields backend and reports; renaming either field breaks every test that
        // uses this.
        val backend = StandInServer::class.java.getDeclaredField("backend").apply { isAccessible = true }.get(server)
        @Suppress("UNCHECKED_CAST")
        return backend.javaClass.getDeclaredField("reports").apply { isAccessible = true }.get(backend) as List<JsonObject>
    }

    @Test
    fun changingThePasswordLogsInWithTheNewOneOnly() {
        val user = openUser()
        click(user, R.id.passwordLayout)
        val form = next(user, ChangePasswordActivity::class.java)
        type(form, R.id.oldPassword, "passwordA")
        // A five-character password is refused in the form itself, so the toast is asserted at
        // once, with no wait.
        type(form, R.id.newPassword, "short")
        type(form, R.id.confirmPassword, "short")
        click(form, R.id.done)
        assertEquals("密码必须大于8位", ShadowToast.getTextOfLatestToast())
        type(form, R.id.newPassword, "passwordNew")
        type(form, R.id.confirmPassword, "passwordNew")
        click(form, R.id.done)
        toast("修改密码成功")
        // Building an ApiUser with the new password is the check here; nothing is read from it.
        ApiUser(server, "13800000001", "passwordNew")
        // A raw login with the old password must come back with a nonzero status code, that is, it
        // is refused.
        val old = apiPost(server, "", "account/login", mapOf("username" to "13800000001", "pwd" to "passwordA", "loginType" to 2))
        assertNotEquals(0, old.getAsJsonObject("status").get("code").asInt)
    }

    @Test
    fun changingThePhoneLetsTheNewPhoneLogIn() {
        val user = openUser()
        click(user, R.id.phoneLayout)
        val current = next(user, ChangePhoneActivity::class.java)
        click(current, R.id.changePhone)
        val form = next(current, GotoChangePhoneActivity::class.java)
        type(form, R.id.editPhone, "13900000009")
        // Child 1 of the code field is the control that requests an SMS code; the code is then
        // taken from what the server recorded for the new number.
        tap(form.findViewById<InputEditText>(R.id.editPass).getChildAt(1))
        waitUntil { server.lastSmsCode("13900000009") != null }
        type(form, R.id.editPass, server.lastSmsCode("13900000009")!!)
        click(form, R.id.registerBtn)
        toast("更换手机号成功")
        assertEquals("13900000009", UserCache.getUserPhone())
        // The same id under the new number shows the existing account was moved, not a new one
        // created, and that the old password still applies.
        assertEquals(aUid, ApiUser(server, "13900000009", "passwordA").id)
    }

    @Test
    fun loggingOutWipesTheDataClosesTheLinkAndReturnsToLogin() {
        val user = openUser()
        // The link must first be seen up, or the later wait for it to go down would prove nothing.
        waitUntil { server.isLinkUp(aUid) }
        click(user, R.id.quit)
        assertEquals(listOf("确定退出登录吗？", "取消", "退出登录"), dialogTexts())
        // R.id.save is the confirming button, the third text in the list checked above.
        dialogClick(R.id.save)
        next(user, LoginActivity::class.java)
        assertFalse(UserCache.isLogin())
        waitUntil { !server.isLinkUp(aUid) }
    }

    @Test
    fun checkingForAnUpdateSaysTheAppIsCurrentOrOpensTheServedPackage() {
        val user = openUser()
        click(user, R.id.updateAppLayout)
        // The installed version starts out current, so the first tap only toasts.
        toast("当前已是最新版本")
        // an older installed version gets the server's package
        shadowOf(user.packageManager).getInternalMutablePackageInfo(user.packageName).versionName = "1.0.0"
        click(user, R.id.updateAppLayout)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(user).peekNextStartedActivity() != null }
        val view = shadowOf(user).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, view.action)
        assertTrue(view.dataString!!.startsWith(server.apiUrl))
        // The started URL must lie under the server's API address and answer HTTP 200, so the
        // package is really served.
        assertEquals(200, (java.net.URL(view.dataString).openConnection() as java.net.HttpURLConnection).responseCode)
    }

    @Test
    fun theAccountCentreShowsTheServersProfile() {
        // The username is set on the server before login, so the app can only learn it by fetching
        // the profile.
        api().post("account/setUsername", mapOf("username" to "alice01"))
        val main = logIn("13800000001", "passwordA")
        waitUntil { Hawk.contains(Keys.USER_CENTER_INFO.toString()) }
        // Removing the cache after the home screen stored it makes UserActivity open with no
        // cached profile, so it has to fetch one itself.
        Hawk.delete(Keys.USER_CENTER_INFO.toString()) // opened before any profile is cached
        val user = openUser(main)
        waitUntil { text(user, R.id.userWuying) == "alice01" }
        val texts = visibleTexts(user.window.decorView)
        // The username appears with its label prefix, and the remaining texts are the nickname,
        // the phone and two of the default settings.
        assertTrue(texts.containsAll(listOf("Alice", "无影号:alice01", "13800000001", "0", "开启")))
    }

    /** Taps picker on host, picks a gallery picture and crops it; the crop screen's answer goes back to host. */
    private fun pickPicture(host: android.app.Activity, picker: Int) {
        val app = RuntimeEnvironment.getApplication()
        // Camera and audio permissions are granted ahead of the picker so no permission request
        // interrupts it.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val picture = File(app.cacheDir, "gallery.png")
        // A 64x64 PNG in the cache folder plays the picture the gallery returns.
        picture.outputStream().use { android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        click(host, picker)
        dialogClick(R.id.fromGallery)
        // The host's request to the crop screen is peeked before next() takes it, because its
        // intent is needed to deliver the crop result at the end.
        val cropRequest = shadowOf(host).peekNextStartedActivityForResult()
        val crop = next(host, com.solveno.im.ui.widget.SolvenoCorpImageActivity::class.java)
        // The crop screen starts the gallery pick itself; the test answers that request with the
        // file's URI.
        val pick = shadowOf(crop).nextStartedActivityForResult
        shadowOf(crop).receiveResult(pick.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(picture)))
        click(crop, R.id.doneView)
        // The crop screen's result code and data are handed back to the host as if the crop
        // activity had finished.
        shadowOf(host).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    @Test
    fun aNewAvatarFromTheGalleryIsUploadedAndShownAfterARestart() {
        pickPicture(openUser(), R.id.selectPic)
        // The upload is finished once the server's headImg is nonempty; that URL must then be the
        // one cached after a restart.
        waitUntil { profile().get("headImg").asString.isNotEmpty() }
        val url = profile().get("headImg").asString
        restart()
        assertEquals(url, Hawk.get<com.solveno.im.AccountUserInfo>(Keys.USER_CENTER_INFO.toString()).headImg)
    }

    @Test
    fun nicknameGenderAndBirthdayShowAfterARestart() {
        val user = openUser()
        click(user, R.id.userNameLayout)
        val info = next(user, UserInformationActivity::class.java)
        click(info, R.id.userNameRLayout)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.input).setText("Alicia")
        dialogClick(R.id.save)
        waitUntil { text(info, R.id.userName) == "Alicia" }
        click(info, R.id.userSexRLayout)
        // The sex dialog lists a close entry, then the two choices.
        assertEquals(listOf("关闭", "男", "女"), dialogTexts())
        // In this dialog R.id.fromCamera is the first choice after the close entry; the server
        // then stores sex 1.
        dialogClick(R.id.fromCamera)
        waitUntil { text(info, R.id.userSex) == "男" }
        click(info, R.id.userBirthdayRLayout)
        // The date picker is saved with whatever date it shows, so the test reads back the date
        // the server stored instead of fixing one.
        dialogClick(R.id.save)
        waitUntil { profile().get("birthday").asString.isNotEmpty() }
        val birthday = profile().get("birthday").asString
        assertEquals(1, profile().get("sex").asInt)
        val again = restart()
        waitUntil { text(again, R.id.userName) == "Alicia" }
        click(again, R.id.userNameLayout)
        val shown = next(again, UserInformationActivity::class.java)
        assertEquals(listOf("Alicia", "男", birthday), listOf(text(shown, R.id.userName), text(shown, R.id.userSex), text(shown, R.id.userBirth)))
    }

    @Test
    fun aChosenTagShowsAfterARestart() {
        val user = openUser()
        click(user, R.id.userNameLayout)
        val info = next(user, UserInformationActivity::class.java)
        click(info, R.id.labelRLayout)
        val labels = next(info, UserLabelActivity::class.java)
        val grid = labels.findViewById<GridView>(R.id.constellation)
        // The tag grid is filled from a server reply, so the click waits until it has at least one
        // item.
        waitUntil { grid.adapter.count > 0 }
        // A click on position 0 with no view is enough to choose that tag; the server must then
        // hold exactly one label.
        grid.performItemClick(null, 0, 0)
        waitUntil { profile().getAsJsonArray("label").size() == 1 }
        val name = profile().getAsJsonArray("label")[0].asJsonObject.get("name").asString
        val again = restart()
        click(again, R.id.userNameLayout)
        assertEquals(name, text(next(again, UserInformationActivity::class.java), R.id.userLabel))
    }

    /** The phone book as the contacts provider serves it: one entry, Bob. */
    class PhoneBook : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * One row per query: each requested column gets the phone number for NUMBER and the name
         * otherwise. A null projection fails at the !!, so callers must name their columns.
         */
        override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            android.database.MatrixCursor(projection).apply { addRow(projection!!.map { if (it == android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER) "138 0000 0002" else "Bob" }) }
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun addMeSwitchesAndTheContactsUploadReachTheServer() {
        val bUid = server.addUser("13800000002", "passwordB", "Bob")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        // Registering under the ContactsContract authority lets the app's contacts queries reach
        // PhoneBook.
        Robolectric.buildContentProvider(PhoneBook::class.java).create(android.provider.ContactsContract.AUTHORITY)
        val user = openUser()
        // Opening the account centre uploads the phone book; the upload counts as arrived once the
        // server marks B as in A's phones.
        waitUntil { api().post("account/getInfos", mapOf("ids" to listOf(bUid))).getAsJsonArray("accounts")[0].asJsonObject.get("isInPhones").asInt == 1 }
        click(user, R.id.addWay)
        val ways = next(user, UserAddSettingActivity::class.java)
        click(ways, R.id.phoneSwitch)
        // The phone switch turns addmePhone from on to 0 on the server.
        waitUntil { profile().get("addmePhone").asInt == 0 }
        // Bob's search by my phone no longer lists me; by my ID it still does
        fun found(key: String) = ApiUser(server, "13800000002", "passwordB").post("account/search", mapOf("keyword" to key, "preId" to 0))
            .getAsJsonArray("accounts").map { it.asJsonObject.get("id").asLong }
        assertEquals(listOf<Long>(), found("13800000001"))
        assertEquals(listOf(aUid), found(aUid.toString()))
        // who may reach me: the stranger switch goes off and on again
        click(user, R.id.strangerSwitch)
        waitUntil { user.userCenterInfo?.stranger == 0 } // the server's answer has come
        assertEquals(0, profile().get("stranger").asInt)
        click(user, R.id.strangerSwitch)
        waitUntil { profile().get("stranger").asInt == 1 }
        // with the server gone a tap fails, and the switch shows the stored value again
        server.stop()
        click(ways, R.id.idSwitch)
        waitUntil { ways.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.idSwitch).isChecked }
        click(user, R.id.strangerSwitch)
        waitUntil { user.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.strangerSwitch).isChecked }
    }

    /**
     * The file sits in the app's external Pictures folder before the account centre opens, and
     * clearing must delete it.
     */
    @Test
    fun clearingDataEmptiesThePicturesFolder() {
        val pic = File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "cached.jpg")
        pic.writeBytes(ByteArray(10))
        val user = openUser()
        click(user, R.id.clearDataLayout)
        assertEquals(listOf("确定清除缓存数据吗？", "取消", "清除"), dialogTexts())
        dialogClick(R.id.save)
        waitUntil { !pic.exists() }
    }

    @Test
    fun switchingTheIconEnablesExactlyOneLauncherEntry() {
        val user = openUser()
        click(user, R.id.changeLogoLayout)
        val logo = next(user, ChangeLogoActivity::class.java)
        val grid = logo.findViewById<RecyclerView>(R.id.changeLogo)
        // An unlaid RecyclerView has no view holders, so the grid is laid out first or
        // findViewHolderForAdapterPosition returns null.
        layOutAtPhoneSize(grid)
        tap(grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.usedButton))
        click(logo, R.id.done)
        val pm = logo.packageManager
        // Collects the labels of every launcher entry in logoData whose component is explicitly
        // enabled.
        val enabled = ChangeLogoActivity.logoData.filter {
            pm.getComponentEnabledSetting(ComponentName(logo, it.componetName)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        }.map { it.label }
        // Choosing position 1 must enable only the entry labelled 音乐.
        assertEquals(listOf("音乐"), enabled)
        // Every other entry must be explicitly disabled; one left in the default state would fail
        // this check.
        assertTrue(ChangeLogoActivity.logoData.all {
            it.label == "音乐" || pm.getComponentEnabledSetting(ComponentName(logo, it.componetName)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        })
    }

    @Test
    fun feedbackWithAScreenshotReachesTheServer() {
        val user = openUser()
        click(user, R.id.feedbackLayout)
        val form = next(user, FeedBackActivity::class.java)
        val types = form.findViewById<RecyclerView>(R.id.moldList)
        layOutAtPhoneSize(types)
        // The type at position 1 is the one sent as mold.
        tap(types.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.text))
        form.findViewById<EditText>(R.id.descEdit).setText("聊天列表滑动时卡顿")
        pickPicture(form, R.id.addImage)
        // The screenshot counts as uploaded once feedImageList holds one entry; that entry is what
        // the server must store as photo1.
        waitUntil { form.feedImageList.size == 1 }
        click(form, R.id.done)
        toast("提交反馈成功")
        // Exactly one record may exist, with its mold, desc and photo1 fields equal to the chosen
        // type, the text and the uploaded picture.
        assertEquals(listOf("卡顿", "聊天列表滑动时卡顿", form.feedImageList[0]), reports().single().let { r -> listOf("mold", "desc", "photo1").map { r.get(it).asString } })
    }

    @Test
    fun aReportFromTheChatReachesTheServer() {
        val bUid = server.addUser("13800000002", "passwordB", "Bob")
        val main = logIn("13800000001", "passwordA")
        // The report starts from a chat with B found by phone search, so the reported uid must be
        // B's.
        val chat = com.solveno.im.AppTestSupport.openChatBySearch(main, "13800000002")
        click(chat, R.id.jvbao)
        val form = next(chat, ComplaintActivity::class.java)
        val types = form.findViewById<RecyclerView>(R.id.moldList)
        layOutAtPhoneSize(types)
        tap(types.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.text))
        assertTrue("文字" !in visibleTexts(form.window.decorView))
        form.findViewById<EditText>(R.id.descEdit).setText("发广告")
        click(form, R.id.done)
        toast("投诉成功")
        assertEquals(bUid, reports().single().get("badUid").asLong)
    }

    @Test
    fun contactUsOpensTheHelpPage() {
        val user = openUser()
        click(user, R.id.contactMeLayout)
        val page = next(user, H5Activity::class.java)
        assertEquals("http://api.app.example/introduce.html", shadowOf(page.webView!!).lastLoadedUrl)
    }

    @Test
    fun theNotificationModeIsKeptByTheServer() {
        val user = openUser()
        click(user, R.id.notifyLayout)
        val modes = next(user, NotificationSettingActivity::class.java)
        tap(modes.findViewById(3)) // 22点以前接收
        toast("设置成功")
        assertEquals(2, profile().get("notify").asInt)
        // The expected value follows the clock: with mode 2 the check is true before 22:00, so at
        // 21:30 both sides are true and at 22:10 both are false.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) < 22, UserCache.isCurrentNotifyOK())
    }

    @Test
    fun theGlobalBurnDefaultIsKeptByTheServer() {
        val user = openUser()
        click(user, R.id.messageSetting)
        val burn = next(user, MessageSettingActivity::class.java)
        // The option with view id 2 maps to index 1: the server's burn must equal burnList[1], and
        // getBurnIndex must return 1.
        tap(burn.findViewById(2))
        toast("消息保存设置成功")
        assertEquals(UserCache.burnList[1], profile().get("burn").asString)
        assertEquals(1, UserCache.getBurnIndex())
    }

    @Test
    fun aWallpaperTypeFetchesItsPictureFromTheWallpaperService() {
        val user = openUser()
        click(user, R.id.lockLayout)
        val lock = next(user, com.solveno.im.ui.lockscreen.LockScreenSettingActivity::class.java)
        click(lock, R.id.typeRLayout)
        val types = next(lock, TypeSettingActivity::class.java)
        click(types, R.id.switch5)
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        assertEquals(UserCache.getStrType(), text(types, R.id.switch5)) // the radio names the category it fetches
        // The picture is saved in the image loader's save folder, named by typeStr, then
        // DateFormatter.cal(), then .jpg; it counts as fetched once the file exists and is
        // nonempty.
        val saved = File(com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader.saveFolder(),
            UserCache.typeStr + com.stfalcon.chatkit.utils.DateFormatter.cal() + ".jpg")
        waitUntil { saved.exists() && saved.length() > 0 }
    }
}
