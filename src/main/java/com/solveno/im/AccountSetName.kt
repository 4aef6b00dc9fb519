/*
 * Request model that carries a single username string and nothing else.
 */
package com.solveno.im

data class AccountSetName(
        val username: String// 用户名
) : BaseRequestModel() {
}
