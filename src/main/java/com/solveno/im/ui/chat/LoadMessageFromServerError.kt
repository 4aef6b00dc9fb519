/*
 * If the server load fails, the callback gets the messages already gathered instead of an error.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.model.Message

internal class LoadMessageFromServerError(val callback: (List<Message>) -> Unit, val messageList: List<Message>) :
        (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback.invoke(messageList)
    }
}
