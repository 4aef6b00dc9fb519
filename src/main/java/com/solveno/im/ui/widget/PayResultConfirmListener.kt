/*
 * On click, invokes the callback with true and then dismisses the dialog, the same steps as
 * PayResultCallbackListener.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class PayResultConfirmListener(
    private val callback: ((Boolean) -> Unit),
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        callback.invoke(true)
        dialog.dismiss()
    }
}
