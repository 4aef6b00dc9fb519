package com.solveno.im.ui.widget

import android.os.Bundle
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.user.ComplaintActivity

/**
 * Report entry of the chat menus: started with "cid" (a group, as text) or "uid" (a user); the
 * report itself is filed on the complaint screen for that id.
 */
class ReportActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent.getStringExtra("cid")?.toLongOrNull() ?: intent.getLongExtra("uid", -1L)
        if (id != -1L) {
            ComplaintActivity.open(this, id, "")
        }
        finish()
    }
}
