/*
 * Same shape as TipActivity with the agreement address; LoginActivity's agreement link opens it
 * through startFrom, which takes any Activity.
 */
package com.solveno.im.ui.login

import android.app.Activity
import android.content.Intent

/**
 * 用户使用协议页面
 */
class UserCheckActivity : H5Activity() {

    companion object {
        const val AGREEMENT_URL = "http://www.app.example/agreement.html"

        fun startFrom(activity: Activity) {
            activity.startActivity(Intent(activity, UserCheckActivity::class.java))
        }
    }

    override fun pageUrl(): String = AGREEMENT_URL
}
