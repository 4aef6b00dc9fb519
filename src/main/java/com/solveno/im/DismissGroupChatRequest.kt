package com.solveno.im

/**
 * Description : 删除gc
 */
data class DismissGroupChatRequest (var rid: Long): BaseRequestModel()
