/*
 * Pairs a read-only Long fid with a FreindVo in a BaseResponseModel subclass.
 */
package com.solveno.im

data class GetFidResponse(val fid: Long, val friendVo: FreindVo) : BaseResponseModel()
