/*
 * Data class pairing a Message with a ServerMessage; equality covers both fields.
 */
package com.solveno.im.data

import com.solveno.im.data.model.Message
import com.solveno.im.data.pipeline.ServerMessage

data class NewMessageCome(val message: Message, val serverMessage: ServerMessage)
