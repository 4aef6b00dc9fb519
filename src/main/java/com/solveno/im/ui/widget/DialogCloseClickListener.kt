/*
 * Click listener that dismisses the given dialog on any click of its view.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

internal class DialogCloseClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
