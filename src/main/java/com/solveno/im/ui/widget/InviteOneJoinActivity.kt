package com.solveno.im.ui.widget

import android.os.Bundle
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.friends.SelectFriendsActivity

/**
 * "Invite into a group" entry of the chat menus, started with "cid" (as text) and "isgroup": for
 * a friend's id it starts a new group with that friend, for a group's id it picks friends to add
 * to that group.
 */
class InviteOneJoinActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent.getStringExtra("cid")?.toLongOrNull()
        if (id != null) {
            if (FriendManager.isMyFriend(id)) {
                SelectFriendsActivity.startFrom(this, -1L, id)
            } else if (intent.getBooleanExtra("isgroup", false)) {
                SelectFriendsActivity.startFrom(this, id)
            }
        }
        finish()
    }
}
