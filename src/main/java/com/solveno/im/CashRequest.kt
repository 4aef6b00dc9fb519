/*
 * Groups the six values sent with a cash request.
 */
package com.solveno.im

/**
 * Every property is var and non-null, so each must be supplied.
 */
data class CashRequest(
        var cashType: Int,
        var cashBean: Int,
        var name: String,
        var cashNo :String,
        var bank: String,
        var subBank: String) : BaseRequestModel()
