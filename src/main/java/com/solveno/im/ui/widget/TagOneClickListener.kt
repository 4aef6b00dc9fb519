/*
 * Click listener that passes tag 1 to the callback and only then dismisses the dialog.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

internal class TagOneClickListener(private val callback: (Int) -> Unit, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(1)
        dialog.dismiss()
    }
}
