package com.solveno.im.ui.widget.emoji

/**
 * The emoji table of the input panel: smileys and people (U+1F600..U+1F64F) and a few hand signs.
 */
object Objects {
    @JvmField
    val DATA: Array<Emojicon> = ((0x1F600..0x1F64F) + listOf(0x1F44D, 0x1F44E, 0x1F44F, 0x1F44C, 0x1F64F, 0x1F4AA, 0x2764, 0x1F494, 0x1F339, 0x1F381))
        .distinct().map { Emojicon.fromCodePoint(it) }.toTypedArray()
}
