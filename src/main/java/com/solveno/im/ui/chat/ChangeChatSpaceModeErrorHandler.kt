/*
 * Turns any throwable into a false result for the waiting callback.
 */
package com.solveno.im.ui.chat

internal class ChangeChatSpaceModeErrorHandler(private val callback: (Boolean) -> Unit) :
    (Throwable) -> Unit {

    override fun invoke(p1: Throwable) {
        callback(false)
    }
}
