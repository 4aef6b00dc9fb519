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

    /** Runs the main looper, letting background requests land, until cond holds (10 s at most). */
    fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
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
        activity.findViewById<View>(id).performClick()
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

    /** Logs a seeded user in through the real screens and returns the home screen. */
    fun logIn(phone: String, password: String): MainActivity =
        next(submitPasswordLogin(phone, password), MainActivity::class.java)
}
