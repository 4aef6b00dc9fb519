/*
 * Requests chat list items from createTime onward, 100 per page by default.
 */
package com.solveno.im

data class GetChatListRequest(
    val createTime: Long,
    val pageSize: Int = 100
) : BaseRequestModel()
