/*
 * Closes the given dialog when the attached view is clicked.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
