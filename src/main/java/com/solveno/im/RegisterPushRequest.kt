package com.solveno.im

/**
 * @Description: 推送
 */
data class RegisterPushRequest(
    val cid: String,
    val platform: String
) : BaseRequestModel()
