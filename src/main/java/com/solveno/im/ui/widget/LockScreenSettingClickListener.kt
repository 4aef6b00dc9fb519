/*
 * Click handler that opens LockScreenSettingActivity from the given activity, then dismisses the
 * dialog the clicked view belongs to.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import com.solveno.im.ui.lockscreen.LockScreenSettingActivity

class LockScreenSettingClickListener(
    private val context: Activity,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        context.startActivity(Intent(context, LockScreenSettingActivity::class.java))
        dialog.dismiss()
    }
}
