/*
 * Click handler that only dismisses the given dialog and does nothing else.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class RewardDismissListener(private val dialog: Dialog): View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.dismiss()
    }
}
