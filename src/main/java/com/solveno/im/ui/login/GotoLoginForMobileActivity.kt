/*
 * Signs in with a phone number and a second field that can also request a verification code,
 * sending login type 1. A local updateBtnStatus enables the button only when both fields have text
 * and the agreement checkbox is selected. It runs on the checkbox click, in both text watchers and
 * once at setup. After a successful login the token, response and phone number are saved with
 * Hawk. An isFill of 1 routes to GotoFillUserDataActivity, and any other value marks the profile
 * filled and opens MainActivity.
 */
package com.solveno.im.ui.login

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.solveno.im.AccountLogin
import com.solveno.im.R
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.HTTPClient
import com.solveno.im.data.Keys
import com.solveno.im.data.USER_AUTH
import com.solveno.im.data.User
import com.solveno.im.data.mainCompose
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.lockscreen.LockScreenSettingActivity
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.ui.widget.InputEditText
import com.solveno.im.utils.FormatUtils
import com.solveno.im.utils.ToastUtils
import com.orhanobut.hawk.Hawk

class GotoLoginForMobileActivity : BaseActivity() {

    /**
     * Agreement checkbox state, which starts checked; unlike on the password screen, it gates the
     * login button here.
     */
    var checkBoxChecked: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goto_login_for_mobile)

        findViewById<ImageView>(R.id.checkbox)?.isSelected = checkBoxChecked
        // Reads the current view text and flag on every call rather than cached values; for
        // example, a filled phone with an empty second field gives a disabled button.
        fun updateBtnStatus() {
            findViewById<AppCompatButton>(R.id.registerBtn).also {
                it.isEnabled = findViewById<InputEditText>(R.id.editPass).text.length > 0
                        && findViewById<InputEditText>(R.id.editPhone).text.length > 0
                        && checkBoxChecked
            }
        }
        findViewById<ImageView>(R.id.checkbox).setOnClickListener {
            checkBoxChecked = checkBoxChecked.not()
            findViewById<ImageView>(R.id.checkbox)?.isSelected = checkBoxChecked
            updateBtnStatus()
        }

        findViewById<AppCompatTextView>(R.id.loginByPassword).setOnClickListener {
            startActivity(Intent(this, GotoLoginActivity::class.java))
            finish()
        }

        findViewById<InputEditText>(R.id.editPhone).setTextWatcher {
            // Code sending is enabled only while the phone text is a mobile number, and the field
            // is handed the same text to send to.
            findViewById<InputEditText>(R.id.editPass).setVerifyCodeEnable(FormatUtils.isMobileNum(it))
            findViewById<InputEditText>(R.id.editPass).setPhoneNumber(it)
            updateBtnStatus()
        }
        findViewById<InputEditText>(R.id.editPass).setTextWatcher { updateBtnStatus() }
        // Runs once so the button matches the initial field and checkbox state before any input
        // event.
        updateBtnStatus()


        findViewById<AppCompatButton>(R.id.registerBtn).also {
            it.setOnClickListener {
                //登录
                val phone = findViewById<InputEditText>(R.id.editPhone).text
                val pass = findViewById<InputEditText>(R.id.editPass).text
                DialogUtils.showLoading(this@GotoLoginForMobileActivity)
                // Type 1 marks this phone-based login; the password screen sends 2 or 3.
                HTTPClient.create(User::class.java).login(AccountLogin(1, phone, pass))
                    .compose(mainCompose())
                    .subscribe(HTTPCallback({
                        DialogUtils.hideLoading()
                        Hawk.put(USER_AUTH, it.body()?.auth)
                        Hawk.put(Keys.USER_LOGIN_INFO.toString(), it.body())
                        // The phone number typed here is kept along with the login response.
                        Hawk.put(Keys.USER_INFO_PHONE.toString(), phone)
                        LockScreenSettingActivity.resetFlag = true
                        // isFill 1 sends the user to fill in profile data; USER_INFO_FILL is not
                        // written on that path.
                        if (it.body()?.isFill == 1) {
                            startActivity(Intent(this, GotoFillUserDataActivity::class.java))
                        } else {
                            Hawk.put(Keys.USER_INFO_FILL.toString(), true)
                            MainActivity.startFrom(this, true)
                        }
                        // Finishes in both branches, so back does not return to this login screen.
                        finish()
                    }, {
                        DialogUtils.hideLoading()
                        ToastUtils.showTast("登录失败：${it.message}")
                    }))
            }
        }

        findViewById<AppCompatTextView>(R.id.gotoAgreement).setOnClickListener {
            UserCheckActivity.startFrom(this@GotoLoginForMobileActivity)
        }
    }
}
