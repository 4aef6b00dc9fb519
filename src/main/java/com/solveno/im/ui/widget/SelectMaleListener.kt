/*
 * Marks the choice as 男: sets the optional text view, sends 1 to the callback and dismisses the
 * dialog.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View
import android.widget.TextView

class SelectMaleListener(
    private val text: TextView?,
    private val callback: (Int) -> Unit,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        text?.text = "男"
        callback(1)
        dialog.dismiss()
    }
}
