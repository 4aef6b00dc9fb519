package com.solveno.im

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.solveno.im.ui.login.GotoLoginActivity
import com.solveno.im.ui.login.LoginActivity
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.ui.main.SplashActivity
import com.solveno.im.ui.widget.InputEditText
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.util.concurrent.TimeUnit

/**
 * Shared by the start/login/home tests: a fresh stand-in server per test and the real screens
 * driven from the launcher start.
 */
object AppTestSupport {

    fun startServer(): StandInServer = StandInServer.start().also { it.pointAppHere() }

    /** Runs the main looper, letting background requests land, until cond holds (20 s at most). */
    fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits for `from` to start the next screen, checks it is `cls` and brings it up. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        waitUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
        assertEquals(cls.name, intent!!.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<InputEditText>(id).editView!!.setText(text)
    }

    fun click(activity: Activity, id: Int) {
        tap(activity.findViewById(id))
    }

    /** From the splash screen to the login entry. */
    fun openLogin(): LoginActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        return next(splash, LoginActivity::class.java)
    }

    /** Fills the account/password form and presses login. */
    fun submitPasswordLogin(name: String, password: String): GotoLoginActivity {
        val login = openLogin()
        click(login, R.id.loginByPassword)
        val form = next(login, GotoLoginActivity::class.java)
        type(form, R.id.editName, name)
        type(form, R.id.editPass, password)
        click(form, R.id.loginBtn)
        return form
    }

    /** From the home screen: searches a user by phone on the add-friends screen and taps the chat button of the result. */
    fun openChatBySearch(main: Activity, phone: String): com.solveno.im.ui.chat.MessageListActivity {
        com.solveno.im.ui.friends.AddFriendsActivity.startFrom(main)
        val add = next(main, com.solveno.im.ui.friends.AddFriendsActivity::class.java)
        add.findViewById<android.widget.EditText>(R.id.search).setText(phone)
        val rows = add.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewFriendsFromSearch)
        waitUntil { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.friendChatItem).performClick()
        return next(add, com.solveno.im.ui.chat.MessageListActivity::class.java)
    }

    /** Presses the code button inside the form's code field and reads the SMS the server sent. */
    fun smsCode(server: StandInServer, form: Activity, phone: String): String {
        tap(form.findViewById<InputEditText>(R.id.editPass).getChildAt(1))
        waitUntil { server.lastSmsCode(phone) != null }
        return server.lastSmsCode(phone)!!
    }

    /** From the splash screen: a new phone logs in by SMS code and reaches the profile screen. */
    fun signUpByPhone(server: StandInServer, phone: String): com.solveno.im.ui.login.GotoFillUserDataActivity {
        val login = openLogin()
        click(login, R.id.loginByPhone)
        val form = next(login, com.solveno.im.ui.login.GotoLoginForMobileActivity::class.java)
        type(form, R.id.editPhone, phone)
        type(form, R.id.editPass, smsCode(server, form, phone))
        click(form, R.id.registerBtn)
        return next(form, com.solveno.im.ui.login.GotoFillUserDataActivity::class.java)
    }

    /** Logs a seeded user in through the real screens and returns the home screen. */
    fun logIn(phone: String, password: String): MainActivity =
        next(submitPasswordLogin(phone, password), MainActivity::class.java)
}

/** Another user acting through the stand-in server's HTTP API (as the app would post it). */
class ApiUser(private val server: StandInServer, phone: String, password: String) {
    val auth: String
    val id: Long

    init {
        val r = post("account/login", mapOf("username" to phone, "pwd" to password, "loginType" to 2))
        auth = r.get("auth").asString
        id = r.get("id").asLong
    }

    fun post(path: String, body: Map<String, Any?> = emptyMap()): com.google.gson.JsonObject {
        val r = apiPost(server, if (path == "account/login") "" else auth, path, body)
        check(r.getAsJsonObject("status").get("code").asInt == 0) { "$path: $r" }
        return r
    }

    /** Uploads a small picture and makes it the user's avatar. */
    fun setAvatar() {
        val img = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(img, "png", it) }.toByteArray()
        val form = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("type", "photo")
            .addFormDataPart("file", "a.png", okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/png"), png)).build()
        val answer = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(server.apiUrl + "file/upload").post(form).build()).execute().body()!!.string()
        post("account/setHeadImg", mapOf("headImg" to com.google.gson.JsonParser.parseString(answer).asJsonObject.get("url").asString))
    }

    /** The one-to-one chat id with the user. */
    fun chatWith(uid: Long): Long = post("friends/getFid", mapOf("friendId" to uid)).get("fid").asLong

    fun sendText(cid: Long, text: String) =
        post("message/send/", mapOf("cid" to cid.toString(), "proto" to 1, "ctype" to 1, "content" to "{\"txt\":\"$text\"}"))

    /** Becomes friends with the other API user (request and acceptance). */
    fun befriend(other: ApiUser) {
        post("friends/add", mapOf("friendId" to other.id, "way" to 1))
        other.post("friends/agree", mapOf("friendId" to id, "isAgree" to 1))
    }
}

/** Posts body (with a head carrying auth) to the stand-in API, as the app would; returns the JSON answer. */
fun apiPost(server: StandInServer, auth: String, path: String, body: Map<String, Any?>): com.google.gson.JsonObject {
    val gson = com.google.gson.Gson()
    val conn = java.net.URL(server.apiUrl + path).openConnection() as java.net.HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.outputStream.use { it.write(gson.toJson(body + ("head" to mapOf("auth" to auth))).toByteArray()) }
    return gson.fromJson(conn.inputStream.reader().readText(), com.google.gson.JsonObject::class.java)
}

/** Lays the view tree out at phone size (1080 x 1920 px), as the screen would. */
fun layOutAtPhoneSize(v: View) {
    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    v.layout(0, 0, 1080, 1920)
}

/** Lays out the window that holds v as a phone of w360dp-h760dp would: a dialog or popup at its own size within that. */
fun layOutWindowAtPhoneSize(v: View) {
    val root = v.rootView
    val phone = root.resources.displayMetrics.density.let { intArrayOf((360 * it).toInt(), (760 * it).toInt()) }
    fun spec(size: Int?, max: Int) = when (size) {
        null, android.view.ViewGroup.LayoutParams.MATCH_PARENT -> View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY)
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT -> View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST)
        else -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
    }
    root.measure(spec(root.layoutParams?.width, phone[0]), spec(root.layoutParams?.height, phone[1]))
    root.layout(0, 0, root.measuredWidth, root.measuredHeight)
}

/**
 * Taps v as a user would: gives the screen a second to settle (page turns and the like land), lays its window
 * out at phone size, scrolls v into view and checks first that v is on it, shown with a size and not cut off.
 */
fun tap(v: View) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    val root = v.rootView
    fun settle(w: View) { w.computeScroll(); (w as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).forEach { settle(g.getChildAt(it)) } } }
    layOutWindowAtPhoneSize(root)
    settle(root)
    layOutWindowAtPhoneSize(root)
    v.requestRectangleOnScreen(android.graphics.Rect(0, 0, v.width, v.height), true) // scrolled to, as a user would
    val r = android.graphics.Rect(0, 0, v.width, v.height)
    var c = v
    while (c !== root && c.visibility == View.VISIBLE && !r.isEmpty) {
        val p = c.parent as? View ?: break
        r.offset(c.left - p.scrollX, c.top - p.scrollY)
        if (!r.intersect(0, 0, p.width, p.height)) r.setEmpty()
        c = p
    }
    val name = v.resources.runCatching { getResourceEntryName(v.id) }.getOrDefault(v.toString())
    org.junit.Assert.assertTrue("$name is not on the phone's screen with a size", c === root && root.visibility == View.VISIBLE && !r.isEmpty)
    v.performClick()
}

/** Lays out the view tree at phone size and returns the texts the user can see, in screen order. */
fun visibleTexts(root: View): List<String> {
    layOutAtPhoneSize(root)
    fun walk(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is android.widget.TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
        else -> emptyList()
    }
    return walk(root)
}

/**
 * A new default EventBus for the test: the old one keeps the previous test's screens registered, and
 * its main-thread poster stays marked busy when Robolectric drops the main looper's queue between
 * tests, so events posted from background threads would never reach main-thread subscribers.
 */
fun freshEventBus() {
    org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
}

/** The texts the open chat's message list shows. */
fun chatTexts(chat: Activity): List<String> = visibleTexts(chat.findViewById(R.id.messagesList))

/**
 * Sends the whole app to the background and brings one screen back, as the system does: create it before
 * the first screen starts, so it knows every resumed screen (the driven screens are never paused otherwise).
 */
class AppSwitcher {
    private val resumed = LinkedHashSet<Activity>()
    private val app = org.robolectric.RuntimeEnvironment.getApplication()
    private val processes = shadowOf(app.getSystemService(android.app.ActivityManager::class.java))

    init {
        app.registerActivityLifecycleCallbacks(object : android.app.Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(a: Activity) { resumed.add(a) }
            override fun onActivityPaused(a: Activity) { resumed.remove(a) }
            override fun onActivityCreated(a: Activity, b: android.os.Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: android.os.Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
    }

    private fun process(importance: Int) = processes.setProcesses(listOf(android.app.ActivityManager.RunningAppProcessInfo(
        app.packageName, android.os.Process.myPid(), null).also { it.importance = importance }))

    fun toBackground() {
        resumed.toList().forEach { androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(it) }
        process(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    fun toForeground(screen: Activity) {
        process(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
