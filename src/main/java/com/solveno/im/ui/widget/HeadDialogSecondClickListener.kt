/*
 * Like the first-choice listener, but passes 2 to the callback before dismissing the dialog.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class HeadDialogSecondClickListener (private val callback: (Int) -> Unit, private val dialog: Dialog)
    : View.OnClickListener {
    override fun onClick(v: View) {
        callback(2)
        dialog.dismiss()
    }
}
