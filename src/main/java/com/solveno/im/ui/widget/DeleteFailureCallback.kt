/*
 * Delete failure handler: it reports status 2 to the callback, then toasts the error message.
 */
package com.solveno.im.ui.widget

import com.solveno.im.utils.ToastUtils

class DeleteFailureCallback(private val callback: (Int) -> Unit) : (Throwable) -> Unit{
    override fun invoke(it: Throwable) {
        callback(2)
        ToastUtils.showTast("删除失败：${it.message}")
    }
}
