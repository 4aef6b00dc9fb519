/*
 * Verifies an SMS code for the cached account phone before opening SettingPrivacyPassWordActivity
 * with the same "type" extra. The screen registers with EventBus in onCreate and unregisters in
 * onDestroy. While registered, a FindPasswordEvent posted after a successful save closes it. Both
 * screens therefore close together, and backing out of the password screen returns here.
 */
package com.solveno.im.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.solveno.im.AccountResetPhoneImage
import com.solveno.im.AccountUserInfo
import com.solveno.im.R
import com.solveno.im.data.FindPasswordEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.lockscreen.SettingPrivacyPassWordActivity
import com.solveno.im.ui.widget.InputEditText
import com.solveno.im.utils.ToastUtils
import com.solveno.im.utils.ViewUtils
import com.orhanobut.hawk.Hawk

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChangePrivacyPasswordActivity : BaseActivity() {
    /**
     * Holds the incoming "type" and forwards it unchanged to the password screen. "1" means the
     * privacy password and anything else means SOS.
     */
    var stringExtra = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_chang_privacy_password)
        // Throws if the "type" extra is absent, because of !!.
        stringExtra = intent.getStringExtra("type")!!
        if (stringExtra == "1") {
            findViewById<AppCompatTextView>(R.id.title_tv).text = "修改隐私空间密码"
        } else findViewById<AppCompatTextView>(R.id.title_tv).text = "修改紧急SOS密码"
        val accountUserInfo = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())
        // The phone field is filled from the cached account and disabled, and the verification
        // code is requested for that same number.
        findViewById<InputEditText>(R.id.editPhone).editView?.setText(accountUserInfo.phone)
        findViewById<InputEditText>(R.id.editPhone).editView?.isEnabled = false
        findViewById<InputEditText>(R.id.editPass).setVerifyCodeEnable(true)
        findViewById<InputEditText>(R.id.editPass).setPhoneNumber(accountUserInfo.phone)
        findViewById<AppCompatButton>(R.id.nextStep).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The code must be exactly 6 characters. For example, "12345" shows the toast and
                // sends nothing.
                if (!TextUtils.isEmpty(findViewById<InputEditText>(R.id.editPass).text) && findViewById<InputEditText>(R.id.editPass).text.length == 6) {
                    verification(findViewById<InputEditText>(R.id.editPhone).text, findViewById<InputEditText>(R.id.editPass).text)
                } else ToastUtils.showLongTast("请正确输入验证码")

            }
        })

        // The callback passes its flag straight to nextStep.isEnabled, so the button follows the
        // check over both fields.
        ViewUtils.editCheckEmpty({ f -> findViewById<AppCompatButton>(R.id.nextStep).isEnabled = f },
            findViewById(R.id.editPhone),
            findViewById(R.id.editPass)
        )
    }

    fun verification(phone: String, verificationCode: String) {
        userService()
            .checkVerificationCode(AccountResetPhoneImage(phone, verificationCode))
            .compose(mainCompose())
            .subscribe(HTTPCallback({
                // This screen is not finished here. It stays underneath until FindPasswordEvent
                // arrives.
                startActivity(Intent(this,SettingPrivacyPassWordActivity::class.java).putExtra("type",stringExtra))
            }, {
                // On failure the error message is shown and the user stays here to retry.
                ToastUtils.showTast(it.message)
            }))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Delivered on the main thread because finish() is a UI call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FindPasswordEvent) {
        this.finish()
    }
}
