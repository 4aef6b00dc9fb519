/*
 * Data class wrapping one Long rid; instances with equal rid compare equal.
 */
package com.solveno.im.data

data class QuitGroupChatEvent(val rid:Long)
