/*
 * Tests the login flows under Robolectric against a local test server that is started before and
 * stopped after every test. Tests go through the AppTestSupport helpers for the common steps and
 * then check the app's Hawk storage, its toasts, the activities it started and what the server
 * recorded. Sign-up and password reset take their SMS codes from the server.
 */
package com.solveno.im.ui.login

import com.orhanobut.hawk.Hawk
import com.solveno.im.AppTestSupport
import com.solveno.im.AppTestSupport.click
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.type
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.data.USER_AUTH
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.ui.widget.InputEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Assigned in start, so each test uses a new server.
     */
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = AppTestSupport.startServer()
    }

    @After
    fun stop() {
        server.stop()
    }

    // Password login, and what SolvenoApplication.onCreate started: the TCP link logs in, push registration reaches the server
    @Test
    fun accountAndPasswordOpenTheHomeScreen() {
        val uid = server.addUser("13800000001", "password123", "Alice")
        AppTestSupport.logIn("13800000001", "password123")
        // A non-empty USER_AUTH in Hawk shows that the login's auth value was stored.
        assertTrue(Hawk.get(USER_AUTH, "").isNotEmpty())
        waitUntil { server.isLinkUp(uid) }
        // The test waits because the push id shows up on the server only after some delay.
        waitUntil { server.pushId(uid).isNotEmpty() }
    }

    @Test
    fun wrongPasswordStaysOnTheFormWithAToast() {
        server.addUser("13800000001", "password123", "Alice")
        val form = AppTestSupport.submitPasswordLogin("13800000001", "wrongpass99")
        // Only the toast's prefix is compared, so any detail after it may vary.
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("登录失败") == true }
        // After the failure no activity was started from the form and no auth was stored.
        assertEquals(null, org.robolectric.Shadows.shadowOf(form).nextStartedActivity)
        assertEquals("", Hawk.get(USER_AUTH, ""))
        // The password field is still masked.
        assertTrue(form.findViewById<InputEditText>(R.id.editPass).editView!!.transformationMethod is android.text.method.PasswordTransformationMethod)
    }

    // A new phone number logs in by SMS code, fills the profile, reaches home
    @Test
    fun newPhoneLogsInBySmsCodeAndCompletesTheProfile() {
        val fill = AppTestSupport.signUpByPhone(server, "13900000002")
        type(fill, R.id.editNick, "Bob")
        type(fill, R.id.editPass, "newpass1234")
        click(fill, R.id.userSex)
        // The sex picker is a dialog, and its fromGallery view picks the value that is asserted
        // next.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.fromGallery).performClick()
        assertEquals("女", fill.findViewById<android.widget.TextView>(R.id.userSex).text.toString())
        click(fill, R.id.doneBtn)
        next(fill, MainActivity::class.java)
        // the password chosen on the profile screen now logs in, as a woman (sex 2)
        Hawk.deleteAll()
        AppTestSupport.logIn("13900000002", "newpass1234")
        assertEquals(2, com.solveno.im.ApiUser(server, "13900000002", "newpass1234").post("account/getUserInfo").get("sex").asInt)
    }

    @Test
    fun forgottenPasswordIsResetBySmsCode() {
        server.addUser("13800000003", "oldpass1234", "Carol")
        val login = AppTestSupport.openLogin()
        click(login, R.id.loginByPassword)
        val form = next(login, GotoLoginActivity::class.java)
        click(form, R.id.forgetPassword)
        val find = next(form, GotoFindPasswordActivity::class.java)
        type(find, R.id.editPhone, "13800000003")
        type(find, R.id.editPass, AppTestSupport.smsCode(server, find, "13800000003"))
        click(find, R.id.nextStep)
        val confirm = next(find, GotoConfirmPasswordActivity::class.java)
        type(confirm, R.id.newPassword, "newpass5678")
        type(confirm, R.id.confirmPass, "newpass5678")
        click(confirm, R.id.doneBtn)
        waitUntil { ShadowToast.getTextOfLatestToast() == "设置密码成功" }
        // The find screen finishes once the new password is accepted.
        assertTrue(find.isFinishing)
        // Logging in with the new password shows that the reset reached the server.
        AppTestSupport.logIn("13800000003", "newpass5678")
    }
}
