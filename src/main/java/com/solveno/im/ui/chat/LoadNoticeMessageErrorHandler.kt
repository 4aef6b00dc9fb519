/*
 * On any error, passes the messages gathered so far to the callback unchanged.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.model.Message

class LoadNoticeMessageErrorHandler(private val callback: (List<Message>) -> Unit, private val messages: MutableList<Message>) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback(messages)
    }
}
