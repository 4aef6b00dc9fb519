/*
 * Reports tag 1 to the callback whenever the dialog is dismissed, however dismissal happens.
 */
package com.solveno.im.ui.widget

import android.content.DialogInterface

internal class TagDismissListener(private val callback: (Int) -> Unit) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface) {
        callback(1)
    }
}
