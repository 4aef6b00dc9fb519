/*
 * On click, opens the head-picture selection dialog on the given activity, then dismisses the
 * dialog passed in.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View

class ChangeScanCodeAvatarClick(private val context: Activity,
                                private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        DialogUtils.showSelectHeadPicDialog(context)
        dialog.dismiss()
    }
}
