/*
 * Request model holding a phone number and its verification code together.
 */
package com.solveno.im

data class AccountResetPhoneImage(
        val phone: String,
        val verificationCode: String
) : BaseRequestModel() {
}
