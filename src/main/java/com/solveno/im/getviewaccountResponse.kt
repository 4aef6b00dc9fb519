/*
 * Holds two mutable Int counts in a BaseResponseModel subtype, so both can be reassigned after
 * construction.
 */
package com.solveno.im

data class getviewaccountResponse(
    var viewCount: Int,
    var giftCount: Int

) : BaseResponseModel()
