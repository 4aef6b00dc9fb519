/*
 * Click handler that only dismisses the given dialog; no logout request is sent.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class QuitDialogDismissListener(private val dialog: Dialog): View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.dismiss()
    }
}
