/*
 * Error handler for chat list loading that drops the throwable silently.
 */
package com.solveno.im.ui.chat

internal object LoadChatListIgnoreError : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
