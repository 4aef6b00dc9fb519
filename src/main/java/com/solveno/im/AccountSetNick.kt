/*
 * Request model that carries a single nick string and nothing else.
 */
package com.solveno.im

data class AccountSetNick(
        val nick: String
) : BaseRequestModel() {
}
