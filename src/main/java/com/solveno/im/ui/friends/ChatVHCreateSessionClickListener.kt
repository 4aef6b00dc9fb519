/*
 * Opens a chat session with the row's friend by passing its id and the row view's context to
 * MessageCenter.createSession.
 */
package com.solveno.im.ui.friends

import android.view.View
import com.solveno.im.FriendModel
import com.solveno.im.ui.chat.MessageCenter

internal class ChatVHCreateSessionClickListener(
    private val holder: AddFriendsActivity.ChatVH,
    private val friendModel: FriendModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        MessageCenter.createSession(holder.itemView.context, friendModel.id)
    }
}
