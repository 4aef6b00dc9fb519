/*
 * Receives a failure from the session request and takes no action.
 */
package com.solveno.im.ui.chat

internal object CreateSessionFromServerErrorHandler : (Throwable) -> Unit {

    override fun invoke(p1: Throwable) {
    }
}
