/*
 * Dismisses the dialog when the top-to-bottom finish layout reports that it finished.
 */
package com.solveno.im.ui.widget

import android.app.Dialog

internal class UserDialogFinishListener(private val dialog: Dialog) : TopToBottomFinishLayout.OnFinishListener {
    override fun onFinish() {
        dialog.dismiss()
    }
}
