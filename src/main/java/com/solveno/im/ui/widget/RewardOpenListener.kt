/*
 * Dismisses the dialog, starts RewardActivity, then finishes the host activity, so pressing back
 * from the new screen does not return to it.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import com.solveno.im.ui.main.RewardActivity

class RewardOpenListener(
    private val dialog: Dialog,
    private val context: Activity
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.dismiss()
        context.startActivity(Intent(context, RewardActivity::class.java))
        context.finish()
    }
}
