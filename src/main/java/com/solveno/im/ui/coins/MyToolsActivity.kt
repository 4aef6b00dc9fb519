/*
 * Lists the user's tools by showing the value of UserCache.getVOIPTime once on creation.
 * exchangeCallTime opens the same DialogUtils exchange dialog that ExchangeActivity uses, and dial
 * starts DialActivity.
 */
package com.solveno.im.ui.coins

import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView

import com.solveno.im.R
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.DialActivity
import com.solveno.im.ui.widget.DialogUtils

class MyToolsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_tools)
        findViewById<AppCompatTextView>(R.id.exchangeCallTime).setOnClickListener {
            DialogUtils.showExchangeDialog(this)
        }
        findViewById<AppCompatTextView>(R.id.dial).setOnClickListener { DialActivity.startFrom(this) }
        findViewById<AppCompatTextView>(R.id.myTools).text = "${UserCache.getVOIPTime()}"
    }
}
