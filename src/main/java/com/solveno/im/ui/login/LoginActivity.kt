/*
 * Entry screen that offers three ways on: phone-code login opens GotoLoginForMobileActivity,
 * password login opens GotoLoginActivity, and the agreement link goes through
 * UserCheckActivity.startFrom. Each tap starts a new screen on top and this one is not finished,
 * so back returns to it.
 */
package com.solveno.im.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.solveno.im.R
import com.solveno.im.ui.BaseActivity

/**
 * 登录入口: 选择手机验证码登录或账号密码登录
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<View>(R.id.loginByPhone).setOnClickListener {
            startActivity(Intent(this, GotoLoginForMobileActivity::class.java))
        }
        findViewById<View>(R.id.loginByPassword).setOnClickListener {
            startActivity(Intent(this, GotoLoginActivity::class.java))
        }
        findViewById<View>(R.id.gotoAgreement).setOnClickListener {
            UserCheckActivity.startFrom(this)
        }
    }
}
