/*
 * Response holding a single reassignable RainBroadcastInfosVoBean field, built on
 * BaseResponseModel.
 */
package com.solveno.im

data class RainBroadCastResponse(
    var rainBroadcastInfosVo: RainBroadcastInfosVoBean) : BaseResponseModel()
