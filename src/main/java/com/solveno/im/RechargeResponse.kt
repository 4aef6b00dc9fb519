/*
 * Response holding an integer rechargeType and a params string, built on BaseResponseModel.
 */
package com.solveno.im

data class RechargeResponse(
        var rechargeType: Int,
        var params: String
) : BaseResponseModel()
