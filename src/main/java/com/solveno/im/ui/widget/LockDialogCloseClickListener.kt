/*
 * Like the cancel listener, it only dismisses the given dialog on click.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class LockDialogCloseClickListener(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
