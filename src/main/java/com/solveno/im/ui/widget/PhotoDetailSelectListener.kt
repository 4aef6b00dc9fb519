/*
 * On click, sends 1 to the callback, then dismisses the dialog; the clicked view is ignored.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class PhotoDetailSelectListener(private val callback: (Int) -> Unit, private val dialog: Dialog): View.OnClickListener {
    override fun onClick(p0: View?) {
        callback.invoke(1)
        dialog.dismiss()
    }

}
