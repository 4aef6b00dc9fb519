/*
 * Click listener that only dismisses the dialog it was built with, ignoring the clicked view.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View

/**
 * 关闭对话框点击监听器
 */
internal class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
