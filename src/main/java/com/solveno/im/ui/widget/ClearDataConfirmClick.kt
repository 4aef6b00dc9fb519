/*
 * Confirm handler for clearing data: it dismisses the dialog, then deletes every stored Message
 * row whose chatId is not 0, then shows the success toast.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View
import com.solveno.im.data.model.Message
import com.solveno.im.data.model.Message_Table
import com.solveno.im.utils.ToastUtils
import com.raizlabs.android.dbflow.sql.language.SQLite

class ClearDataConfirmClick(private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(view: View) {
        dialog.dismiss()
        SQLite.delete(Message::class.java).where(Message_Table.chatId.isNot(0L)).execute()
        // The toast follows the delete call directly and is not conditioned on how many rows were
        // removed.
        ToastUtils.showTast("清空数据成功")
    }
}
