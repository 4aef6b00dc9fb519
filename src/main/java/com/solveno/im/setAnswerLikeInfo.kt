/*
 * Pairs an Int isLike value with an Int answer id as a BaseRequestModel subtype.
 */
package com.solveno.im

data class setAnswerLikeInfo(
    val isLike: Int,
    val answerId: Int

) : BaseRequestModel()
