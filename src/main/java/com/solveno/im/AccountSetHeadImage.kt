/*
 * Request model that carries one head image string, headImg, only.
 */
package com.solveno.im

data class AccountSetHeadImage(
        val headImg: String
) : BaseRequestModel() {
}
