/*
 * Accepts the sent agree message and does nothing with it.
 */
package com.solveno.im.ui.chat

import com.solveno.im.data.model.Message

object SendAgreeMessageSuccess : (Message) -> Unit {
    override fun invoke(it: Message) {
    }
}
