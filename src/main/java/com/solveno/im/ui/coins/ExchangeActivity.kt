/*
 * Shows the cached bean balance from UserCache once, when the screen is created, and routes its
 * two buttons: tools opens MyToolsActivity and exchangeCallTime opens the DialogUtils exchange
 * dialog. The balance shown here is not refreshed while the screen stays open.
 */
package com.solveno.im.ui.coins

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView

import com.solveno.im.R
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.DialogUtils

class ExchangeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange)
        findViewById<AppCompatTextView>(R.id.coinsNumber).text = "${UserCache.beans}"
        findViewById<AppCompatImageButton>(R.id.tools).setOnClickListener {
            startActivity(Intent(this, MyToolsActivity::class.java))
        }
        findViewById<AppCompatTextView>(R.id.exchangeCallTime).setOnClickListener {
            DialogUtils.showExchangeDialog(this)
        }
    }

}
