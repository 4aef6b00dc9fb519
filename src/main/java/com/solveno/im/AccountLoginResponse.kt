package com.solveno.im

/**
 * 账户登录
 */
data class AccountLoginResponse(
        var id: Int?,
        var auth: String?,
        var isFill: Int?,
        var nick: String?,
        var headImg: String?,
        val username: String?,
        val yunxin: String?
) : BaseResponseModel() {
}
