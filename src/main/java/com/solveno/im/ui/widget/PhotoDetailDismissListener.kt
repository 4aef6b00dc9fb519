/*
 * Click handler that only dismisses the given dialog and reports nothing back.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class PhotoDetailDismissListener(private val dialog: Dialog): View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.dismiss()
    }

}
