/*
 * Closes the nickname dialog passed in when clicked, and does nothing else.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

class ChangeNickCancelClick(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
