/*
 * Finds the current user among the room's users and writes that user's nick to R.id.noteNick.
 */
package com.solveno.im.ui.widget

import android.view.View
import android.widget.TextView
import com.solveno.im.R
import com.solveno.im.data.model.RoomInfo
import com.solveno.im.ui.user.UserCache

internal class UpdateMyNickHandler(private val rootView: View) : (RoomInfo) -> Unit {
    override fun invoke(roomInfoInner: RoomInfo) {
        val users = roomInfoInner.users.users
        users.forEach {
            // If no entry matches, the text stays unchanged. If several entries share the uid, the
            // last one wins.
            if (it.uid == UserCache.getUserId().toLong()) {
                rootView.findViewById<TextView>(R.id.noteNick).text = it.nick
            }
        }
    }
}
