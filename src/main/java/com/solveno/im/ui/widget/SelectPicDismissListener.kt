/*
 * Click handler that only dismisses the picture source dialog; no cropper is started.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class SelectPicDismissListener(private val dialog: Dialog): View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.dismiss()
    }
}
