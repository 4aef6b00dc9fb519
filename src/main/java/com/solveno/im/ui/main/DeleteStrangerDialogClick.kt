/*
 * Deletes the stranger chat list from any button of the dialog, because the argument which is
 * ignored.
 */
package com.solveno.im.ui.main

import android.content.DialogInterface

import com.solveno.im.ui.chat.MessageCenter

/**
 * 点击对话框按钮之后删除陌生人会话列表
 */
internal object DeleteStrangerDialogClick : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        MessageCenter.DeleteStrangerChatList()
    }
}
