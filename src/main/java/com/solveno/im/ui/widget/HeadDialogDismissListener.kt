/*
 * Reports choice 1 to the callback whenever the dialog is dismissed, whatever caused the
 * dismissal.
 */
package com.solveno.im.ui.widget

import android.content.DialogInterface

class HeadDialogDismissListener(private val callback: (Int) -> Unit)
    : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        callback(1)
    }
}
