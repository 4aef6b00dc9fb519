package com.solveno.im

/**
 * preMid 起始消息id
 * pageSize 请求数量
 */
data class GetMessagesRequest(
    var cid: Long,
    var preMid: Long,
    val ctype: Int = 1,
    var direction: Int = 1,
    val pageSize: Int = 50
) : BaseRequestModel()
