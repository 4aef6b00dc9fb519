package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

/**
 * This listener only closes the given dialog and ignores the clicked view.
 */
class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
