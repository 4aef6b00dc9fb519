/*
 * Takes sync errors and does nothing with them, so failures pass silently.
 */
package com.solveno.im.ui.main

/**
 * 聊天列表同步失败处理器
 * 处理同步数据失败时的错误回调
 */
internal object ChatListSyncErrorHandler : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // 同步失败时忽略错误
    }

}
