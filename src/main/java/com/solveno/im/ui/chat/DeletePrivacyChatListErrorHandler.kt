/*
 * Receives a failed privacy-chat deletion call and takes no action.
 */
package com.solveno.im.ui.chat

internal object DeletePrivacyChatListErrorHandler : (Throwable) -> Unit {

    override fun invoke(p1: Throwable) {
    }


}
