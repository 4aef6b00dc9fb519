/*
 * Click handler that closes the date dialog without reporting any date.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class SelectDateDismissListener(private val dialog: Dialog): View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.dismiss()
    }
}
