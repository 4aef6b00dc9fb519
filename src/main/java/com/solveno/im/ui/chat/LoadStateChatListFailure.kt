/*
 * Ignores any failure of the chat list user info lookup.
 */
package com.solveno.im.ui.chat

object LoadStateChatListFailure : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
