/*
 * On click, reports option 1 to the callback, then dismisses the dialog;
 * PrivacySecondOptionListener sends 2 instead.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class PrivacyFirstOptionListener(
    private val callback: (Int) -> Unit,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        callback.invoke(1)
        dialog.dismiss()
    }
}
