/*
 * Request payload with three integers (rechargeType, bean and price), built on BaseRequestModel.
 */
package com.solveno.im

data class RechargeRequest(
    var rechargeType : Int,
    var bean : Int,
    var price : Int
): BaseRequestModel()
