/*
 * Click handler that asks for confirmation in an AlertDialog before anything is deleted; the
 * callback runs only from the positive button, while the negative button just closes the prompt.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

class PhotoDeleteClickListener(
    private val context: Activity,
    private val callback: (Int) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        AlertDialog.Builder(context)
            .setMessage("确认删除此条内容？")
            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // 0 is the only value this listener ever sends, and only after the user
                    // confirms.
                    callback.invoke(0)
                    dialog.dismiss()
                }
            })
            .setNegativeButton("取消", null).show()

    }
}
