package com.solveno.im.ui.main

import android.content.DialogInterface

import com.solveno.im.ui.chat.MessageCenter

/**
 * 点击对话框按钮之后删除陌生人会话列表
 */
internal object DeleteStrangerDialogClick3 : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        // Same action as DeleteStrangerDialogClick2; the dialog and button index are ignored.
        MessageCenter.DeleteStrangerChatList()
    }
}
