package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.solveno.im.data.db.ChatListItem

/**
 * State of one burn-time option of the message-setting sheet: the option's index, the sheet's
 * label, chat and dialog, and the option buttons, of which checkRadio marks exactly one (an index
 * outside the list clears them all).
 */
class BurnOptionLambda(
    val indexInner: Int,
    val context: Activity,
    val textView: TextView,
    val chatListItem: ChatListItem?,
    val cid: Long,
    val dialog: Dialog,
    private val options: List<View>
) {
    fun checkRadio(index: Int) {
        options.forEachIndexed { i, option -> option.isSelected = i == index }
    }
}
