/*
 * Forwards a chosen space mode to MessageCenter.toQASeesion for the stored context and friend.
 */
package com.solveno.im.ui.chat

import android.content.Context

internal class CreateQASessionModeHandler(private val context: Context, private val friendId: Long) :
    (Int) -> Unit {

    override fun invoke(spaceMode: Int) {
        MessageCenter.toQASeesion(context, friendId, spaceMode)
    }

}
