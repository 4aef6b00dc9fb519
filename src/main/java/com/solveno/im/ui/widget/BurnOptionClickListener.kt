/*
 * Handles a choice in a burn-option dialog by passing the stored cid and view state to
 * DialogUtils.setCidBurn.
 */
package com.solveno.im.ui.widget

import android.content.DialogInterface
import com.solveno.im.ui.chat.MessageCenter

class BurnOptionClickListener(private val outer: BurnOptionLambda) :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, which: Int) {
        DialogUtils.setCidBurn(
            outer.indexInner, outer.context, outer.textView, outer.chatListItem,
            outer.cid, outer.dialog
        ) {
            // Re-selects the radio button from the cid's current burn index.
            outer.checkRadio(
                MessageCenter.getBurnIndexReal(outer.cid)
            )
        }
    }
}
