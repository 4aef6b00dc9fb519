/*
 * Forwards a chosen space mode, with the fixed say flag, to MessageCenter.toSeesion for one
 * friend.
 */
package com.solveno.im.ui.chat

import android.content.Context

internal class CreateSessionModeWithSayHandler(
    private val context: Context,
    private val friendId: Long,
    private val say: Boolean
) : (Int) -> Unit {

    override fun invoke(spaceMode: Int) {
        MessageCenter.toSeesion(context, friendId, spaceMode, say)
    }

}
