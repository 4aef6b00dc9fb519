/*
 * Data class wrapping one Message; value-based equality follows that message.
 */
package com.solveno.im.data

import com.solveno.im.data.model.Message

data class UpdateGiftMessage(val message: Message)
