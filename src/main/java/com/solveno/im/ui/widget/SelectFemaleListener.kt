/*
 * Marks the choice as 女: sets the optional text view, sends 2 to the callback and dismisses the
 * dialog.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View
import android.widget.TextView

class SelectFemaleListener(
    private val text: TextView?,
    private val callback: (Int) -> Unit,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // A null text view is skipped, but the callback still receives 2.
        text?.text = "女"
        callback(2)
        dialog.dismiss()
    }
}
