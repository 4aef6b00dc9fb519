/*
 * Click handler that only dismisses the dialog and leaves any selection unreported.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class SelectSexDismissListener(
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.dismiss()
    }
}
