/*
 * Opens a chat session with the user shown in a location row, passing that user's id and the row
 * view's context to MessageCenter.createSession.
 */
package com.solveno.im.ui.friends

import android.view.View
import com.solveno.im.LocationFriendModel
import com.solveno.im.ui.chat.MessageCenter

internal class LocationChatVHCreateSessionClickListener(
    private val holder: AddFriendsActivity.LocationChatVH,
    private val friendModel: LocationFriendModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        MessageCenter.createSession(holder.itemView.context, friendModel.id)
    }
}
