/*
 * Hands H5Activity a fixed address through pageUrl; startFrom opens the screen from any activity
 * with a plain explicit intent.
 */
package com.solveno.im.ui.login

import android.app.Activity
import android.content.Intent

/**
 * 充值说明页面
 */
class TipActivity : H5Activity() {

    companion object {
        const val TIP_URL = "http://www.app.example/rechargetip.html"

        fun startFrom(context: Activity) {
            context.startActivity(Intent(context, TipActivity::class.java))
        }
    }

    override fun pageUrl(): String = TIP_URL
}
