/*
 * On click, reports true to the supplied callback, then dismisses the dialog, so the callback runs
 * while it is still open.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class PayResultCallbackListener(
    private val callback: ((Boolean) -> Unit),
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        callback.invoke(true)
        dialog.dismiss()
    }
}
