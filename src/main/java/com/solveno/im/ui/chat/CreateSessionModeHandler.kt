/*
 * Forwards a chosen space mode to MessageCenter.toSeesion for the stored context and friend.
 */
package com.solveno.im.ui.chat

import android.content.Context

internal class CreateSessionModeHandler(private val context: Context, private val friendId: Long) :
    (Int) -> Unit {

    override fun invoke(spaceMode: Int) {
        MessageCenter.toSeesion(context, friendId, spaceMode)
    }

}
