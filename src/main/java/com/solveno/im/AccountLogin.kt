package com.solveno.im

/**
 * 账户登录
 */
data class AccountLogin(
        val loginType: Int,
        val username: String,
        val pwd: String
) : BaseRequestModel() {
}
