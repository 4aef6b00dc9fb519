/*
 * Receives a failed read-mark call for a stranger chat and takes no action.
 */
package com.solveno.im.ui.chat

internal object DeleteStrangerChatListErrorHandler : (Throwable) -> Unit {

    override fun invoke(p1: Throwable) {
    }


}
