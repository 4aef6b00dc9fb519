package com.solveno.im.ui.widget.emoji

/**
 * One emoji of the input panel, held as the string it inserts into the text.
 */
class Emojicon(val emoji: String) {
    companion object {
        @JvmStatic
        fun fromCodePoint(codePoint: Int) = Emojicon(String(Character.toChars(codePoint)))
    }
}
