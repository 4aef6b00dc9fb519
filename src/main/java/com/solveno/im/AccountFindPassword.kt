package com.solveno.im

/**
 * 找回密码
 */
data class AccountFindPassword(
        val verificationCode: String,
        val pwd: String,
        val phone: String
) : BaseRequestModel() {
}
