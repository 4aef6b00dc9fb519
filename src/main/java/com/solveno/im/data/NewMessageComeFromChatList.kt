/*
 * Data class with the same two fields as NewMessageCome, but a distinct type.
 */
package com.solveno.im.data

import com.solveno.im.data.model.Message
import com.solveno.im.data.pipeline.ServerMessage

data class NewMessageComeFromChatList(val message: Message, val serverMessage: ServerMessage)
