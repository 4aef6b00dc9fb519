/*
 * Handles account-and-password sign-in. The login button's enabled state follows a
 * ViewUtils.editCheckEmpty callback over the name and password inputs. A tap validates the form,
 * picks a login type from the name's format and posts it through the User API. On success the auth
 * token, the full login response and a profile-fill flag are saved with Hawk, the lock-screen
 * reset flag is set and MainActivity replaces this screen. On failure the loading dialog is
 * dismissed and the error is shown in a toast.
 */
package com.solveno.im.ui.login

import android.content.Intent
import android.graphics.Paint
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
import com.solveno.im.utils.ViewUtils
import com.orhanobut.hawk.Hawk

// 登录， 走流程
class GotoLoginActivity : BaseActivity() {

    /**
     * Agreement checkbox state, which starts checked; in this class it is read only to update the
     * checkbox view.
     */
    var checkBoxChecked: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goto_login)

        findViewById<AppCompatTextView>(R.id.forgetPassword).apply {
            // 设置下划线
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
        }

        //切换登录方式
        findViewById<AppCompatTextView>(R.id.loginByPhone).setOnClickListener {
            startActivity(Intent(this, GotoLoginForMobileActivity::class.java))
            // Finishing here means the two login screens replace each other instead of stacking on
            // the back stack.
            finish()
        }

        // 点击忘记密码 转跳到忘记密码界面
        findViewById<AppCompatTextView>(R.id.forgetPassword).setOnClickListener {
            startActivity(Intent(this, GotoFindPasswordActivity::class.java))
        }

        // 登录按钮 按下事件
        findViewById<AppCompatButton>(R.id.loginBtn).also {
            // editCheckAndToast returns a Boolean; takeIf keeps only true, so the login block is
            // skipped when any field fails its check.
            it.setOnClickListener {
                //表单校验
                ViewUtils.editCheckAndToast(
                    findViewById<InputEditText>(R.id.editName) to ViewUtils.CHECK_FOR_JUST_EMPTY,
                    findViewById<InputEditText>(R.id.editPass) to ViewUtils.CHECK_FOR_PASSWORD
                ).takeIf { it }?.run {
                    //登录
                    val name = findViewById<InputEditText>(R.id.editName).text
                    val pass = findViewById<InputEditText>(R.id.editPass).text
                    // A name that is a mobile number is sent as type 2, anything else as type 3;
                    // for example, a username containing letters goes as 3.
                    val type = if (FormatUtils.isMobileNum(name)) 2 else 3
                    DialogUtils.showLoading(this@GotoLoginActivity)
                    HTTPClient.create(User::class.java).login(AccountLogin(type, name, pass))
                        .compose(mainCompose())
                        .subscribe(HTTPCallback({
                            DialogUtils.hideLoading()
                            Hawk.put(USER_AUTH, it.body()?.auth)
                            Hawk.put(Keys.USER_LOGIN_INFO.toString(), it.body())
                            // Stored as the inverse of isFill == 1: isFill 1 saves false, while
                            // any other value or a null body saves true.
                            Hawk.put(Keys.USER_INFO_FILL.toString(), it.body()?.isFill != 1)
                            LockScreenSettingActivity.resetFlag = true
                            MainActivity.startFrom(this@GotoLoginActivity, true)
                            // Removes the login screen once MainActivity has been started, so back
                            // does not return here.
                            finish()
                        }, {
                            // The loading dialog is hidden on the error path too, so a failed
                            // request never leaves the screen blocked.
                            DialogUtils.hideLoading()
                            ToastUtils.showTast("登录失败：${it.message}")
                        }))
                }
            }
        }

        // checkBox 是否勾选使用同意
        findViewById<ImageView>(R.id.checkbox)?.isSelected = checkBoxChecked
        findViewById<ImageView>(R.id.checkbox).setOnClickListener {
            checkBoxChecked = checkBoxChecked.not()
            findViewById<ImageView>(R.id.checkbox)?.isSelected = checkBoxChecked
        }

        // 点击跳转到使用协议界面
        findViewById<AppCompatTextView>(R.id.gotoAgreement).setOnClickListener {
            UserCheckActivity.startFrom(this@GotoLoginActivity)
        }


        // The callback's Boolean is written straight to the login button's isEnabled, keeping the
        // button in step with the two inputs.
        ViewUtils.editCheckEmpty(
            {
                findViewById<AppCompatButton>(R.id.loginBtn).isEnabled = it
            },
            findViewById(R.id.editName),
            findViewById(R.id.editPass)
        )
    }
}
