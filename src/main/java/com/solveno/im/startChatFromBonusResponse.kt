/*
 * Holds a mutable Int canUse value and a reason string in a BaseResponseModel subtype.
 */
package com.solveno.im

data class startChatFromBonusResponse(
    var canUse:Int,
    var reason:String
): BaseResponseModel()
