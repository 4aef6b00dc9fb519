/*
 * Dismisses the given dialog on click and does nothing else.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class LockDialogCancelClickListener(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
