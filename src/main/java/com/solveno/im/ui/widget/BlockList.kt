package com.solveno.im.ui.widget

/**
 * A blocked user, stored through DataHolder.blockListDao().
 */
data class BlockList(val uid: Long)
