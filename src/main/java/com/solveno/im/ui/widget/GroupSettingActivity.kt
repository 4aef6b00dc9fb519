package com.solveno.im.ui.widget

import android.content.Intent
import android.os.Bundle
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.friends.GroupChatActivity

/**
 * Group settings entry of the group menu, started with "cid" (as text): the settings live on the
 * group chat screen of that group.
 */
class GroupSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("cid")?.toLongOrNull()?.let { cid ->
            startActivity(Intent(this, GroupChatActivity::class.java).putExtra(GroupChatActivity.EXTRA_CID, cid))
        }
        finish()
    }
}
