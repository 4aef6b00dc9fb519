package com.solveno.im

/**
 * 设置用户信息
 */
data class AccountSetUserInfo(
        val pwd: String,
        val nick: String,
        val sex: Int,
        val birthday: String,
        val headImg: String,
        var invitation: String
) : BaseRequestModel() {
}
