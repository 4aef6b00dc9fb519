/*
 * Confirms a date picker dialog: shows the selected date, formatted by DialogUtils.getDateString,
 * in the text view, passes it to the callback as a String, then closes the dialog.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View
import android.widget.TextView
import top.defaults.view.DateTimePickerView

class SelectDateConfirmListener(private val datetext: TextView, private val dateTimePickerView: DateTimePickerView, private val callback: (String?) -> Unit, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        datetext.text = DialogUtils.getDateString(dateTimePickerView.selectedDate)
        callback(DialogUtils.getDateString(dateTimePickerView.selectedDate).toString())
        dialog.dismiss()
    }
}
