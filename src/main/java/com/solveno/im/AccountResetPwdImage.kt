package com.solveno.im

/**
 * 重置密码
 */

data class AccountResetPwdImage(
        val oldPwd: String,
        val newPwd: String
) : BaseRequestModel() {
}
