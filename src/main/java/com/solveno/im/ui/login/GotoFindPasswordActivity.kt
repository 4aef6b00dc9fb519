package com.solveno.im.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.solveno.im.AccountResetPhoneImage
import com.solveno.im.R
import com.solveno.im.data.FindPasswordEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.ui.widget.InputEditText
import com.solveno.im.utils.FormatUtils
import com.solveno.im.utils.ToastUtils
import com.solveno.im.utils.ViewUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 找回密码第一步: 手机号 + 短信验证码, 校验通过后到设置新密码页面 (CODE, PHONE)
 */
class GotoFindPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Closed by the FindPasswordEvent that the confirm screen posts after the reset.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_chang_privacy_password)
        findViewById<AppCompatTextView>(R.id.title_tv).text = "找回密码"

        findViewById<InputEditText>(R.id.editPhone).setTextWatcher {
            findViewById<InputEditText>(R.id.editPass).setVerifyCodeEnable(FormatUtils.isMobileNum(it))
            findViewById<InputEditText>(R.id.editPass).setPhoneNumber(it)
        }

        findViewById<AppCompatButton>(R.id.nextStep).setOnClickListener {
            if (ViewUtils.editCheckAndToast(findViewById<InputEditText>(R.id.editPhone) to ViewUtils.CHECK_FOR_MOBILE)) {
                val phone = findViewById<InputEditText>(R.id.editPhone).text
                val code = findViewById<InputEditText>(R.id.editPass).text
                DialogUtils.showLoading(this)
                userService().checkVerificationCode(AccountResetPhoneImage(phone, code))
                    .compose(mainCompose())
                    .subscribe(HTTPCallback({
                        DialogUtils.hideLoading()
                        startActivity(
                            Intent(this, GotoConfirmPasswordActivity::class.java)
                                .putExtra("CODE", code)
                                .putExtra("PHONE", phone)
                        )
                    }, {
                        DialogUtils.hideLoading()
                        ToastUtils.showTast("验证码错误：${it.message}")
                    }))
            }
        }

        ViewUtils.editCheckEmpty(
            { findViewById<AppCompatButton>(R.id.nextStep).isEnabled = it },
            findViewById(R.id.editPhone),
            findViewById(R.id.editPass)
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FindPasswordEvent) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
