/*
 * Data class wrapping one Message; equality and hashing follow that message.
 */
package com.solveno.im.data

import com.solveno.im.data.model.Message

data class NewRemindMessageFromChatList(val message: Message)
