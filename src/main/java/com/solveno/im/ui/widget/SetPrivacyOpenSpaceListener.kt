/*
 * Starts ParallelSpaceActivity, then dismisses the optional earlier dialog and the given one,
 * closing both stacked dialogs with a single click.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import com.solveno.im.ui.user.ParallelSpaceActivity

class SetPrivacyOpenSpaceListener(
    private val context: Activity,
    private val fristdialog: Dialog?,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        context.startActivity(
            Intent(
                context,
                ParallelSpaceActivity::class.java
            )
        )
        // A null fristdialog is skipped, and dialog is still dismissed.
        fristdialog?.dismiss()
        dialog.dismiss()
    }

}
