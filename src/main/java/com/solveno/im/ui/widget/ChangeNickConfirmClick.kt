/*
 * Confirm handler for the nickname dialog: it passes the input's current text, which may be empty,
 * to the callback and only then dismisses the dialog.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View
import android.widget.EditText

class ChangeNickConfirmClick(private val callback: (String) -> Unit,
                             private val input: EditText,
                             private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        callback(input.text.toString())
        dialog.dismiss()
    }
}
