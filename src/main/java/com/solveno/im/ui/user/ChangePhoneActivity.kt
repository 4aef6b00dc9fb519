/*
 * Shows the user's current phone number and opens the screen that changes it.
 */
package com.solveno.im.ui.user

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.solveno.im.R
import com.solveno.im.ui.BaseActivity

class ChangePhoneActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)
        findViewById<AppCompatButton>(R.id.changePhone).setOnClickListener {
            startActivity(Intent(this, GotoChangePhoneActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // The number is read in `onResume` rather than `onCreate`, so it is refreshed after the
        // user comes back from the phone-change screen.
        findViewById<AppCompatTextView>(R.id.phone).text = UserCache.getUserPhone()
    }
}
