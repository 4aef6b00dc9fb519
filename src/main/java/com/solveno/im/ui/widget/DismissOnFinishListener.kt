/*
 * Closes the given dialog when the TopToBottomFinishLayout reports that it has finished.
 */
package com.solveno.im.ui.widget

import android.app.Dialog

class DismissOnFinishListener(private val dialog: Dialog) :
    TopToBottomFinishLayout.OnFinishListener {
    override fun onFinish() {
        dialog.dismiss()
    }

}
