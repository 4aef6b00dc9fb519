/*
 * Shows the launch layout for 1.5 s, then the next runnable reads login state once and opens
 * either the home screen or the login screen, finishing itself either way.
 */
package com.solveno.im.ui.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.solveno.im.R
import com.solveno.im.ui.login.LoginActivity
import com.solveno.im.ui.user.UserCache

/**
 * 启动页: 停留片刻后, 已登录进主页面, 否则进登录页. 锁屏检查跳过本页
 */
class SplashActivity : AppCompatActivity() {

    private val handler = Handler(Looper.getMainLooper())

    private val next = Runnable {
        if (UserCache.isLogin()) {
            // MainActivity.startFrom builds its intent without ACTION_MAIN, so the home screen
            // does not send it back here.
            MainActivity.startFrom(this)
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        handler.postDelayed(next, 1500)
    }

    override fun onDestroy() {
        handler.removeCallbacks(next)
        super.onDestroy()
    }
}
