/*
 * Click listener that passes tag 2 to the callback and only then dismisses the dialog.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

internal class TagTwoClickListener(private val callback: (Int) -> Unit, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(2)
        dialog.dismiss()
    }
}
