package com.solveno.im.ui.widget

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.utils.ToastUtils

class ClearSessionClickListener(
    private val context: Activity,
    private val cid: Long
) : View.OnClickListener {

    /**
     * Messages for cid are deleted only after the user confirms; cancelling leaves them untouched.
     */
    override fun onClick(view: View) {
        AlertDialog.Builder(context)
            .setMessage("确认清除会话内容？")
            .setPositiveButton("确定") { _, _ ->
                MessageCenter.deleteMessages(cid)
                ToastUtils.showTast("清除会话内容成功")
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
