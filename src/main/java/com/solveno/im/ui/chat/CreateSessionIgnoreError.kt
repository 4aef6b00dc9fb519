/*
 * Error handler for session creation that drops the throwable silently.
 */
package com.solveno.im.ui.chat

internal object CreateSessionIgnoreError : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
