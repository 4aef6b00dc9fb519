package com.solveno.im

/**
 * 根据用户id集合批量获取用户基本信息
 */
data class GetInfosRequest(val ids: List<Long>) : BaseRequestModel()
