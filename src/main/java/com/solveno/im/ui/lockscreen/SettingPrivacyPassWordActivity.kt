/*
 * Collects a new password twice on a PassWordView and submits it as either the privacy-space
 * password or the SOS password, chosen by the "type" extra. The first completed entry is saved in
 * password, and the second is compared with it. A match is checked against the other stored
 * passwords and then sent to the server. On success the AccountUserInfo cached in Hawk is updated,
 * FindPasswordEvent is posted and the screen finishes. The cancel callback either returns to the
 * first step or closes the screen.
 */
package com.solveno.im.ui.lockscreen

import android.os.Bundle
import android.text.TextUtils

import com.solveno.im.AccountUserInfo
import com.solveno.im.BaseResponseModel
import com.solveno.im.PrivacyCode
import com.solveno.im.R
import com.solveno.im.SOSCode
import com.solveno.im.data.FindPasswordEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.ToastUtils
import com.orhanobut.hawk.Hawk

import org.greenrobot.eventbus.EventBus

import retrofit2.Response

/**
 * 隐私空间密码
 */
class SettingPrivacyPassWordActivity : BaseActivity() {

    /**
     * Holds the first entry. Empty means the view is still on the first step, and both callbacks
     * use that to tell which step is active.
     */
    var password = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_password)
        // This snapshot is read once. The duplicate checks below compare against it, not against
        // what the success handlers later read from Hawk.
        val accountUserInfo = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())
        findViewById<PassWordView>(R.id.password_view).setOnFinishInput(object : OnPasswordInputFinish {
                override fun inputFinish() {
                    // An empty password marks this completion as the first entry. It is stored and
                    // the view is switched to the repeat step.
                    if (TextUtils.isEmpty(password)) {
                        password = findViewById<PassWordView>(R.id.password_view).strPassword
                        findViewById<PassWordView>(R.id.password_view).setTitle("重复密码")
                        findViewById<PassWordView>(R.id.password_view).setCancelText("上一步")
                        // This is the same reset that outfo uses: currentIndex goes to -1, then
                        // change() runs, so the repeat entry starts from a fresh view.
                        findViewById<PassWordView>(R.id.password_view).currentIndex = -1
                        findViewById<PassWordView>(R.id.password_view).change()
                    } else {
                        if (password == findViewById<PassWordView>(R.id.password_view).strPassword) {
                            // Only "1" selects the privacy password. Any other value, including a
                            // missing extra, takes the SOS branch.
                            if (intent.getStringExtra("type") == "1") {
                                // Each rejection returns without clearing password. The next
                                // completed entry is therefore compared with the same first entry
                                // again.
                                if (password == accountUserInfo.sosPwd) {
                                    ToastUtils.showTast("不能和紧急SOS密码相同")
                                    return
                                }
                                if (password == UserCache.getLockScreenPassWord()) {
                                    ToastUtils.showTast("不能和公共空间密码相同")
                                    return
                                }
                                setPrivacyPwd()
                            } else {
                                // The SOS password must differ from both the public-space lock
                                // password and the cached privacy password.
                                if (password == UserCache.getLockScreenPassWord()) {
                                    ToastUtils.showTast("不能和公共空间密码相同")
                                    return
                                }
                                if (password == accountUserInfo.privacyPwd) {
                                    ToastUtils.showTast("不能和隐私空间密码相同")
                                    return
                                }
                                setSosPwd()
                            }
                        } else {
                            // The first entry is kept, so only the repeat has to be retyped. The
                            // "上一步" cancel goes back to the first step.
                            findViewById<PassWordView>(R.id.password_view).setTips("两次密码不一致")
                        }
                    }
                }

                override fun outfo() {
                    // On the repeat step, cancelling clears the first entry and restores the
                    // first-step title, cancel text and tip. On the first step, it closes the
                    // screen.
                    if (!TextUtils.isEmpty(password)) {
                        password = ""
                        findViewById<PassWordView>(R.id.password_view).setTitle("输入密码")
                        findViewById<PassWordView>(R.id.password_view).setCancelText("取消")
                        findViewById<PassWordView>(R.id.password_view).setTips("请输入您想设定的密码")
                        findViewById<PassWordView>(R.id.password_view).currentIndex = -1
                        findViewById<PassWordView>(R.id.password_view).change()
                    } else {
                        finish()
                    }
                }

            })
    }


    /**
     * Success re-reads AccountUserInfo from Hawk, sets privacyPwd and writes it back. It then
     * posts FindPasswordEvent so the verification screen also finishes. The error callback is
     * empty, so this screen stays open.
     */
    fun setPrivacyPwd() {
        userService()
                .setPrivacyPwd(PrivacyCode(password))
                .compose(mainCompose())
                .subscribe(HTTPCallback({ _: Response<BaseResponseModel> ->
                    val accountUserInfo = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())
                    accountUserInfo.privacyPwd = password
                    Hawk.put(Keys.USER_CENTER_INFO.toString(),accountUserInfo)
                    EventBus.getDefault().post(FindPasswordEvent())
                    // Turns the password lock-screen flag on and the other lock-screen flag off
                    // before finishing.
                    UserCache.updatePassWordLockScreenOpen(true)
                    UserCache.updateLockScreenOpen(false)
                    finish()
                }, {
                }))
    }

    /**
     * This follows the same success sequence as setPrivacyPwd but only stores sosPwd. The
     * UserCache lock-screen flags are left unchanged.
     */
    fun setSosPwd() {
        userService()
            .setSosPwd(SOSCode(password))
            .compose(mainCompose())
            .subscribe(HTTPCallback({ _: Response<BaseResponseModel> ->
                val accountUserInfo = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())
                accountUserInfo.sosPwd = password
                Hawk.put(Keys.USER_CENTER_INFO.toString(),accountUserInfo)
                EventBus.getDefault().post(FindPasswordEvent())
                finish()
            }, {
            }))
    }

}
