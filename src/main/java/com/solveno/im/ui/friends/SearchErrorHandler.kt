/*
 * Reports a failed load-more search as a toast that includes the exception message.
 */
package com.solveno.im.ui.friends

import com.solveno.im.utils.ToastUtils

/**
 * 加载更多搜索结果失败时处理
 */
object SearchErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        ToastUtils.showTast("搜索失败：${it.message}")
    }
}
