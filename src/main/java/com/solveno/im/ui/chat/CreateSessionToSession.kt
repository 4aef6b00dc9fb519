/*
 * Opens the friend's session once a space mode has been chosen, passing along the stored send
 * text.
 */
package com.solveno.im.ui.chat

import android.content.Context

internal class CreateSessionToSession(val context: Context, val friendId: Long, val sendContext: String) :
        (Int) -> Unit {
    override fun invoke(it: Int) {
        MessageCenter.toSeesion(context, friendId, it, sendContext)
    }

}
