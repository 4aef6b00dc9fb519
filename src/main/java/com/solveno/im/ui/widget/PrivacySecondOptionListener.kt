/*
 * On click, reports option 2 to the callback, then dismisses the dialog, mirroring
 * PrivacyFirstOptionListener, which sends 1.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class PrivacySecondOptionListener(
    private val callback: (Int) -> Unit,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        callback.invoke(2)
        dialog.dismiss()
    }
}
