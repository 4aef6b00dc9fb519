package com.solveno.im.ui.widget

import android.os.Bundle
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.login.TipActivity

/**
 * Web page shown from the recharge sheet ("state" = "webby": the recharge tips), which the tip
 * screen shows.
 */
class WindowWebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TipActivity.startFrom(this)
        finish()
    }
}
