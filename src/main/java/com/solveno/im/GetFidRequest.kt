package com.solveno.im

/**
 * 好友关系
 */
data class GetFidRequest(
    val friendId: Long
) : BaseRequestModel()
